package org.ixnozo.blackboard.android.mvvm;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/** The application as the source of the app-wide view models, asked from a fragment. */
public interface IAppModelProvider {

    ViewModelProvider createViewModel(Fragment host);
}
