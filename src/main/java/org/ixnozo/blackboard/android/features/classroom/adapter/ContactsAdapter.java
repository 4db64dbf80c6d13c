/*
 * RecyclerView adapter that shows contacts with name, number and a checkbox icon, and reports row
 * taps to an OnContactSelectListener. The adapter keeps no selection state of its own. The check
 * icon shows whether the contact's number is in selectedNumbers, a list the caller passes in
 * through setContacts. Each bind attaches a new ContactItemClickListener holding that row's
 * contact.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.module.skin.SkinResources;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.Contacts;
import org.ixnozo.blackboard.android.mvvm.BindingViewHolder;

public class ContactsAdapter extends RecyclerView.Adapter<BindingViewHolder> {
    
    private Context context;
    private List<Contacts> contacts;
    /**
     * Starts empty so rows can bind before setContacts is called. Numbers are matched with
     * List.contains, which uses equals on getNumber.
     */
    private List<String> selectedNumbers = new ArrayList<>();
    private OnContactSelectListener selectListener;

    public ContactsAdapter(Context context, List<Contacts> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setContacts(List<Contacts> contacts, List<String> selectedNumbers) {
        this.selectedNumbers = selectedNumbers;
        this.contacts = contacts;
        // Full refresh, because both the items and the selected numbers may have changed, so every
        // visible row rebinds its check icon.
        notifyDataSetChanged();
    }
    
    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, viewGroup, false);
        // Returned as a BindingViewHolder; onBindViewHolder depends on its bind taking a Contacts.
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder bindViewHolder, int i) {
        bindViewHolder.bind(contacts.get(i));
    }

    
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null contacts list, possible through the constructor or setContacts, shows as an empty
        // list.
        return contacts == null ? 0 :
                contacts.size();
    }

    public void setOnContactSelectListener(OnContactSelectListener listener) {
        this.selectListener = listener;
    }

    class ContactViewHolder extends BindingViewHolder<Contacts> {
        private LinearLayout contentLayout;
        private TextView nameText;
        private TextView numberText;
        private ImageView checkBox;

        ContactViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.iv_check);
            nameText = itemView.findViewById(R.id.tvName);
            numberText = itemView.findViewById(R.id.tvNumber);
            contentLayout = itemView.findViewById(R.id.ll_content);
        }

        @Override
        public void bind(Contacts contact) {
            nameText.setText(contact.getName());
            numberText.setText(contact.getNumber());
            checkBox.setBackground(selectedNumbers.contains(contact.getNumber()) ? SkinResources.getInstance().getDrawable2(R.drawable.icon_24px_checkbox_select) : SkinResources.getInstance().getDrawable2(R.drawable.icon_24px_checkbox));
            // A new listener on each bind keeps the captured contact matched to whatever the
            // recycled row now shows.
            contentLayout.setOnClickListener(new ContactItemClickListener(this, contact));
        }

        final void onContactClick(Contacts contact, View v) {
            // setOnContactSelectListener must be called before any row is tapped, since the
            // listener is used without a null check.
            selectListener.onContactSelected(contact);
        }
    }

    public interface OnContactSelectListener {
        void onContactSelected(Contacts contact);
    }
}
