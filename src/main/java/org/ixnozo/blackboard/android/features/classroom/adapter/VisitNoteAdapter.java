/*
 * RecyclerView adapter listing visit notes by date: a tap opens the detail screen, and a long
 * press offers deletion. A long press records the note in selectedNote and toggles one shared
 * DeletePopup. The popup's delete action calls showDeleteDialog, which asks for confirmation and
 * then calls VisitNoteFacade to remove the note. On success it posts DELETE_VISIT_NOTE_SUCCESS
 * with classId, removes the note from the list, clears the selection, closes the popup and
 * refreshes. The context must be an Activity for the popup and detail screen, and a
 * FragmentActivity for the dialog.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.rx.RxBusUtils;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.VisitNoteFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.visit.VisitNoteItem;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.activity.HomeVisitDetailActivity;
import org.ixnozo.blackboard.android.features.growth.support.DeletePopup;
import org.ixnozo.blackboard.android.mvvm.BindingViewHolder;
import org.ixnozo.blackboard.android.utils.DateUtils;

public class VisitNoteAdapter extends RecyclerView.Adapter<BindingViewHolder> {

    private Context context;
    private List<VisitNoteItem> notes;
    private String classId;
    private DeletePopup menuPopup;
    /**
     * Note last long-pressed. Set in the row's long-click handler, read by showDeleteDialog, and
     * cleared after a successful delete.
     */
    private VisitNoteItem selectedNote;

    public VisitNoteAdapter(Context context, List<VisitNoteItem> notes, String classId) {
        this.context = context;
        this.notes = notes;
        this.classId = classId;
        // Built once per adapter, so all rows share one popup.
        initMenu();
    }

    /**
     * Does nothing when the popup is not showing.
     */
    public void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    private void initMenu() {
        // A context that is not an Activity throws ClassCastException here, while the adapter is
        // being constructed.
        menuPopup = new DeletePopup((Activity) context);
        menuPopup.setOnDeleteClickListener(new DeleteNoteClickListener(this));
    }

    final void showDeleteDialog(View v) {
        // With no note selected, the delete click shows no dialog.
        if (selectedNote != null) {
            ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(context)
                    .setTitle(R.string.dialog_prompt))
                    .setMessage(R.string.delete_remarks_prompt)
                    .addButton(R.string.confirm, dialog -> {
                        // The request is made only from the confirm button and uses the note
                        // selected at that moment.
                        VisitNoteFacade.getInstance().removeVisitNote(selectedNote.getNoteId()).subscribe(new ValueListener.ValueListenerBase() {
                            @Override
                            public void onValue(Object result) {
                                BooleanResponse response = (BooleanResponse) result;
                                // On an unsuccessful response nothing changes: the note, the popup
                                // and the selection stay as they were, and no toast is shown.
                                if (response.isSuccessful()) {
                                    // Posted before the local removal, with this adapter's classId
                                    // as the payload.
                                    RxBusUtils.postEvent("DELETE_VISIT_NOTE_SUCCESS", (Object) classId);
                                    // Removes by equals from the list passed in by the caller,
                                    // changing that list in place.
                                    notes.remove(selectedNote);
                                    selectedNote = null;
                                    menuPopup.dismiss();
                                    // Full refresh, since the removed note's position is not
                                    // tracked.
                                    notifyDataSetChanged();
                                    ToastUtils.show(R.string.common_delete_success);
                                }
                            }
                        });
                    }, null)
                    .addButton(R.string.cancel, dialog -> {
                        // Cancel only closes the dialog; the popup and selectedNote are left as
                        // they were.
                        dialog.dismiss();
                    }, null)
                    .show(((FragmentActivity) context).getSupportFragmentManager(), "delete_remark_dialog");
        }
    }

    public void setNotes(List<VisitNoteItem> notes) {
        // Replaces the list reference, so later deletes change this new list.
        this.notes = notes;
        notifyDataSetChanged();
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_visit_note, viewGroup, false);
        return new VisitNoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder bindViewHolder, int i) {
        bindViewHolder.bind(notes.get(i));
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return notes == null ? 0 : notes.size();
    }

    class VisitNoteViewHolder extends BindingViewHolder<VisitNoteItem> {

        private TextView dateText;
        private RelativeLayout itemLayout;

        public VisitNoteViewHolder(View itemView) {
            super(itemView);

            dateText = itemView.findViewById(R.id.tv_date);
            itemLayout = itemView.findViewById(R.id.bg_item);
        }

        @Override
        public void bind(VisitNoteItem item) {
            // Shows only the day, formatted by DateUtils with the pattern yyyy-MM-dd.
            dateText.setText(DateUtils.formatWithPattern(item.getDate(), "yyyy-MM-dd"));
            itemLayout.setOnClickListener(new VisitNoteItemClickListener(this, item));
            // Long press toggles the delete menu for this note
            itemLayout.setOnLongClickListener(v -> {
                // The selection is set before toggling, so even a long press that closes the popup
                // changes selectedNote.
                selectedNote = item;
                if (!menuPopup.isShowing()) {
                    menuPopup.showAt(v);
                } else {
                    menuPopup.dismiss();
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            });
        }

        final void onItemClick(VisitNoteItem item, View v) {
            // Needs an Activity context, and passes the adapter's classId along with the note.
            HomeVisitDetailActivity.start((Activity) context, item, classId);
        }
    }
}
