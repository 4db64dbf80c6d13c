/*
 * A bottom sheet with a wheel that picks a Relationship, excluding OTHER and SELF. One list backs
 * both the wheel adapter and getSelectedRelationship, so wheel positions map straight to list
 * entries. Neither button dismisses the dialog; each only calls the OnRelationshipChosenListener,
 * if one is set. showDialog docks the sheet at the bottom and sets it to full display width after
 * showing.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.TosAdapterView;
import com.common.module.view.TosGallery;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Relationship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.WheelTextView;
import org.ixnozo.blackboard.android.ui.widget.WheelView;

public class RelationshipPickerDialog extends Dialog implements View.OnClickListener {

	private TextView cancelView;
	private TextView confirmView;
	private TextView titleView;
	private WheelView relationWheel;
	private RelationshipAdapter relationAdapter;

	private ArrayList<Relationship> relationships = new ArrayList<>(Arrays.asList(Relationship.values()));
	private OnRelationshipChosenListener choiceListener;

	public RelationshipPickerDialog(Context context) {
		super(context, R.style.generalDialogStyle);

		// context is set before initView, because the adapter built there reads it to convert the
		// item height and create rows.
		this.context = context;
		removeExcludedPlates();

		initView(context);
	}

	private void removeExcludedPlates() {
		relationships.remove(Relationship.OTHER);
		relationships.remove(Relationship.SELF);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

        // The layout and the year_wv wheel id come from a shared picker layout. Only the title
        // text is set here.
        int res = R.layout.dialog_subject_set;
		View view = inflater.inflate(res, null);
		setContentView(view);

		relationWheel = (WheelView) view.findViewById(R.id.year_wv);
		cancelView = (TextView) view.findViewById(R.id.btn_cancel);
		confirmView = (TextView) view.findViewById(R.id.btn_confirm);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		titleView.setText(context.getString(R.string.choose_identity));

		relationAdapter = new RelationshipAdapter(relationships);
		relationWheel.setScrollCycle(false);
		relationWheel.setUnselectedAlpha(0.5f);
		relationWheel.setAdapter(relationAdapter);
		relationWheel.setOnItemSelectedListener(itemSelectedListener);

		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	private TosAdapterView.OnItemSelectedListener itemSelectedListener = new TosAdapterView.OnItemSelectedListener() {

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
		}

		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			// The selected row is enlarged to 20 and recoloured. Its direct neighbours are reset
			// to 17 so the previous selection shrinks back.
			WheelTextView item = (WheelTextView) view;
			item.setTextSize(20);
			item.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));

			// The view's tag is read as the child index inside the parent. For example, at index 0
			// only child 1 is reset, and at the last index only the child before it.
			int vPosition = Integer.parseInt(view.getTag().toString());
			if (vPosition < parent.getChildCount() - 1) {
				((WheelTextView) parent.getChildAt(vPosition + 1)).setTextSize(17);
			}
			if (vPosition > 0) {
				((WheelTextView) parent.getChildAt(vPosition - 1)).setTextSize(17);
			}
		}
	};

    @Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (choiceListener != null) choiceListener.onCancel();
			break;
		case R.id.btn_confirm:
			if (choiceListener != null) choiceListener.onConfirm();
			break;
		default:
			break;
		}
	}

	public void showDialog() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogAnimStyle);
		show();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}

	public void setOnChoiceListener(OnRelationshipChosenListener choiceListener) {
		this.choiceListener = choiceListener;
	}

	/**
	 * Wheel adapter over the shared relationship list. It shows each entry's description in a
	 * centred WheelTextView row of fixed height.
	 */
	private class RelationshipAdapter extends BaseAdapter {

		List<Relationship> items = null;
		/**
		 * The value starts as 40 dp, and the constructor replaces it with the same height in
		 * pixels.
		 */
		int itemHeight = 40;

		public RelationshipAdapter(List<Relationship> items) {
			itemHeight = DensityUtils.dpToPx(context, itemHeight);
			this.items = items;
		}

		@Override
		public Object getItem(int position) {
			// This returns a newly built row view, not the Relationship. Callers that want the
			// value should use getSelectedRelationship.
			return getViewAt(position);
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public View getViewAt(int index) {
			return getView(index, null, null);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			WheelTextView tv = null;
			// New rows get size 17 and the neighbour colour. Recycled rows keep whatever size and
			// colour they last had, and only their text is replaced.
			if (view == null) {
				tv = new WheelTextView(context);
				tv.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
				tv.setTextSize(17);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color));

				view = tv;
			} else {
				tv = (WheelTextView) view;
			}

			tv.setText(items.get(position).getDesc());

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private Context context;

    /**
     * This indexes the filtered list directly, so it depends on the adapter and the list staying
     * the same object.
     */
    public Relationship getSelectedRelationship() {
		return relationships.get(relationWheel.getSelectedItemPosition());
	}

    public interface OnRelationshipChosenListener {
        void onCancel();
		void onConfirm();
	}
}
