/*
 * Shows the class tab: onCreateView inflates the layout, sets the tab title through
 * StringHelper.getStringWithEnv and places a ClassSubFragment in the classSubFragment container.
 * onCreate subscribes to the "REFRESH_TAB_DATA" RxBus subject and hands the subscription to
 * addDisposable. A value of 1 on that subject makes the child refetch through onStateFetched.
 * Activity results that reach this fragment are passed on to the child.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.module.rx.RxBusUtils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassSubFragment;
import org.ixnozo.blackboard.android.features.main.fragment.BaseMainFragment;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 班级列表页
 */
public class ClassListFragment extends BaseMainFragment {
	private ClassSubFragment subFragment;

	/**
	 * The empty Bundle means getArguments() returns an object rather than null for this fragment.
	 */
	public static ClassListFragment newInstance() {
		ClassListFragment fragment = new ClassListFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addDisposable(RxBusUtils.getOrCreateSubject(this, "REFRESH_TAB_DATA", Integer.class)
				.subscribe(integer -> {
					// Only the value 1 triggers a refresh, and other integers are ignored.
					// subFragment is assigned in onCreateView, so this handler relies on the view
					// having been created before an event arrives.
					if (integer == 1) {
						subFragment.onStateFetched();
					}
				}));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_* attributes are not resolved against
		// the container.
		View v = inflater.inflate(R.layout.class_list_activity, null);
		TextView content = (TextView) v.findViewById(R.id.text);
		content.setText(StringHelper.getStringWithEnv(R.string.tab_class, context));
		// A child fragment already held by the child fragment manager is reused; otherwise a new
		// one is made and added, and the field points at it.
		subFragment = (ClassSubFragment) getChildFragmentManager().findFragmentById(R.id.classSubFragment);
		if (subFragment == null) {
			subFragment = ClassSubFragment.newInstance();
			getChildFragmentManager().beginTransaction()
					.add(R.id.classSubFragment, subFragment)
					.commit();
		}
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check covers a result that arrives before onCreateView has assigned the child.
		if (subFragment != null) {
			subFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
