/*
 * Adapter for a RecyclerView of template groups, each shown as a TextView titled with the group's
 * tag. The item whose tag equals the selected group's tag is drawn as selected. Taps arrive
 * through TemplateItemClickListener, which calls onItemClick. onItemClick reads the group stored
 * on the item view and hands it to the listener. The adapter never changes the selection by
 * itself: to move the highlight, a caller must pass the group to setSelectedGroup, which redraws
 * every row.
 */
package org.ixnozo.blackboard.android.features.message.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixravel.logic.model.template.TemplateGroup;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.mvvm.BindingViewHolder;

public class TemplateGroupAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<TemplateGroup> groups;
	private TemplateSelectionListener listener;
	/**
	 * Replaced in the constructor by the first group when the list is non-empty.
	 */
	private TemplateGroup selectedGroup = new TemplateGroup();

	public interface TemplateSelectionListener {
		public void onTemplateSelected(TemplateGroup group);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((BindingViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createItemViewHolder(viewGroup, viewType);
	}

	public TemplateGroupAdapter(Context context, List<TemplateGroup> groups) {
		super();
		this.context = context;
		this.groups = groups;
		if (groups != null && !groups.isEmpty()) {
			this.selectedGroup = groups.get(0);
		}
	}

	/**
	 * Notifies a full data change, because both the old row and the new row need their selected
	 * state rebound.
	 */
	public void setSelectedGroup(TemplateGroup group) {
		this.selectedGroup = group;
		this.notifyDataSetChanged();
	}

	public void setTemplateSelectedListener(TemplateSelectionListener listener) {
		this.listener = listener;
	}

	public void setGroups(List<TemplateGroup> groups) {
		this.groups = groups;
		this.notifyDataSetChanged();

	}

	public BindingViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.template_item, viewGroup, false);
		// One listener is made per created view. Because bind resets the view's tag, a recycled
		// view reports the group it currently shows.
		view.setOnClickListener(new TemplateItemClickListener(this, view));
		return new TemplateViewHolder(view);
	}

	  /**
	   * The tag was set in bind, so a view that has not been bound yet would pass a null group.
	   */
	  final void onItemClick(View itemView, View viewClicked){
		if (listener != null) {
			listener
					.onTemplateSelected((TemplateGroup) itemView.getTag());
		}
	}

	public void bindItem(BindingViewHolder holder, int position) {
		holder.bind(groups.get(position));
	}

	@Override
	public int getItemCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, so there is a single view type.
		return 0;
	}

	class TemplateViewHolder extends BindingViewHolder<TemplateGroup> {
		private TextView titleView;

		public TemplateViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView;
		}

		@Override
		public void bind(TemplateGroup item) {

			// The item's tag must be non-null, because equals is called on it.
			titleView.setSelected(item.getTag().equals(
					selectedGroup.getTag()));
			titleView.setText(item.getTag());
			itemView.setTag(item);
		}

	}
}
