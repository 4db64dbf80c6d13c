/*
 * Hosts a TranshFragment: in onPrepareData it sets the activity's layout, then commits a
 * transaction that replaces whatever is in the container view with a new fragment instance.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.common.module.facade.base.ui.BaseActivity;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.fragment.TranshFragment;

public final class TranshActivity extends BaseActivity {
    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_file_transh);

        TranshFragment fragment = new TranshFragment();
        getSupportFragmentManager().beginTransaction().replace(skin.support.design.R.id.container, (Fragment) fragment).commit();
    }

}
