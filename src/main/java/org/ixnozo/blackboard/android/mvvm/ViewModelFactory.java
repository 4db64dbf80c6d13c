package org.ixnozo.blackboard.android.mvvm;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/**
 * The application as the owner of one app-wide ViewModelStore: view models got through
 * createViewModel are shared by every screen.
 */
public interface ViewModelFactory extends IAppModelProvider {

    ViewModelStore getViewModelStore();

    ViewModelProvider createViewModel(Activity host);

    @Override
    ViewModelProvider createViewModel(Fragment host);
}
