/*
 * Feeds a list widget with one row per user, showing an avatar and a name. getView inflates the
 * row layout only when no recycled view is passed in. It caches the avatar and name views in a
 * holder stored as the view's tag, then fills them from the user at that position. The list given
 * to the constructor is kept by reference and read on every call.
 */
package org.ixnozo.blackboard.android.ui.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.User;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

public class PersonnelAdapter extends BaseAdapter {

	private Context context = null;
	private List<User> users = null;

	private int itemHeight = 0;

	public PersonnelAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
		itemHeight = (ScreenUtils.getScreenWidth(context) / 2 + 100) / 3;

	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is the row count.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay tied to the list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = users.get(position);
		ViewHolder holder = null;
		// Inflating only on a null convertView lets the list recycle rows; a reused view already
		// carries the holder set in its tag when it was first created.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_personnel_list, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatarm_iv);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips binding, so a recycled row keeps showing the user it last displayed.
		if (user != null) {
			ImageLoaderUtils.loadAvatar(context,user.getAvatar(),holder.avatar);
			// The real name wins when non-empty; an empty real name falls back to the display
			// name.
			holder.name.setText(StringUtils.isNotEmpty(user.getRealname()) ? user.getRealname() : user.getDisplayName());
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView name;
	}
}
