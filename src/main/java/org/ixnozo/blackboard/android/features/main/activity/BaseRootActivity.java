/*
 * Hosts one root fragment in R.id.content: a subclass names its fragment class and factory, and an
 * existing fragment of that class is reused before a new one is built.
 */
package org.ixnozo.blackboard.android.features.main.activity;

import android.os.Bundle;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.base.ui.BaseFragment;

import org.ixnozo.blackboard.android.R;

public abstract class BaseRootActivity<T extends BaseFragment> extends BaseActivity {

	private T rootFragment;
	private Class<T> fragmentClass;
	
	@Override
	public void onPrepareData(Bundle savedInstanceState) {
		super.onPrepareData(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		fragmentClass = getFragmentClass();
		initRootFragment();
		
		loadRootFragment(R.id.content, rootFragment, false, false);
	}
	
	private void initRootFragment() {
		// Reuses a fragment of the same class already held by the fragment manager, as after
		// recreation; only when none is found is createRootFragment called.
		rootFragment = (T)findFragment(fragmentClass);
		if (rootFragment == null) {
			rootFragment = createRootFragment();
		}
	}
	
	protected abstract Class<T> getFragmentClass();
	public abstract T createRootFragment();

	public T onForeground() {
		return rootFragment;
	}

}
