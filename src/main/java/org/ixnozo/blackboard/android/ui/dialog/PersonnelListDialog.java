/*
 * A dialog listing users through a PersonnelAdapter, under a title that starts with the user
 * count. The constructor inflates the list and sets the default title. The four-argument
 * constructor then replaces that title with the given text. showAtBottom shows the dialog docked
 * at the bottom at full screen width. Only the close button is wired, and it dismisses the dialog.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.User;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.dialog.adapter.PersonnelAdapter;
import org.ixnozo.blackboard.android.utils.SpanUtils;

public class PersonnelListDialog extends Dialog implements View.OnClickListener {

	private List<User> users;
	private PersonnelAdapter pa;
	private Context context;
	private View contentView;
	private ListView listView;

	public PersonnelListDialog(Context context, int theme, List<User> users) {
		super(context, theme);
		this.context = context;
		this.users = users;

		initList();
		// A null text selects the default string resource. The four-argument constructor calls
		// updateHeader again afterwards, so its text replaces this title.
		updateHeader(null);
	}

	public PersonnelListDialog(Context context, int theme, List<User> users, String text) {
		this(context, theme, users);
		updateHeader(text);
	}

	private void initList() {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_personnel_list, null);
		this.setContentView(contentView);
		listView = (ListView) contentView.findViewById(R.id.lv_member);
		pa = new PersonnelAdapter(context, users);
		listView.setAdapter(pa);

		contentView.findViewById(R.id.btn_dialog_close).setOnClickListener(this);
	}

    private void updateHeader(String text) {
		TextView tv = (TextView) contentView.findViewById(R.id.tv_title);
		// The count is padded with spaces and drawn in the number typeface, and the text follows
		// it. For example, three users and a null text give " 3 " followed by the default string.
		// A null user list counts as 0.
		tv.setText(new SpanUtils().append(" " + (users == null ? 0 : users.size()) + " ")
            .setTypeface(AndroidUtilities.getNumberTypeFace())
            .append(text == null ? context.getString(R.string.points_like_the_growth_of) : text).create());
    }

	@Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);
		switch (v.getId()) {
		case R.id.btn_dialog_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * The window is shown first and only then given position and width. The context must be an
	 * Activity, or the cast below throws.
	 */
	public void showAtBottom() {
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			show();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0; // 新位置X坐标
			lp.y = 0; // 新位置Y坐标
			Activity activity = (Activity) context;
			Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			// Multiplying by 1.0 keeps the width equal to the full display width.
			lp.width = (int) (d.getWidth() * 1.0); // 宽度
			window.setAttributes(lp);
		}
	}
}
