/*
 * Every provider handed out wraps the one store given to the constructor, so a view model class
 * asked for from any activity or fragment resolves to the same instance; both providerOf overloads
 * reduce the host to its Application.
 */
package org.ixnozo.blackboard.android.mvvm;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/** Holds the app-wide ViewModelStore and hands out providers over it (AndroidViewModel-aware). */
public class ViewModelStoreRegistry {

    private final ViewModelStore store;

    public ViewModelStoreRegistry(ViewModelStore store) {
        this.store = store;
    }

    public ViewModelStore getViewModelStore() {
        return store;
    }

    public ViewModelProvider providerOf(Activity host) {
        return provider(host.getApplication());
    }

    public ViewModelProvider providerOf(Fragment host) {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        return provider(host.requireActivity().getApplication());
    }

    private ViewModelProvider provider(Application application) {
        // A new provider per call is cheap because the instances live in the store, not in the
        // provider.
        return new ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(application));
    }
}
