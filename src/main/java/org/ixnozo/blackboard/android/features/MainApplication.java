/*
 * Application subclass that runs startup tasks, exposes itself through static accessors, shares
 * one ViewModelStore and serves resources through a FontScaleResources wrapper. attachBaseContext
 * fills the static context fields before onCreate starts the initializer with MainInitTask; the
 * Action that start returns is kept and run in onTerminate.
 */
package org.ixnozo.blackboard.android.features;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelProvider;

import com.common.module.BaseApplication;
import com.common.module.facade.base.ui.delegate.FontScaleResources;
import com.common.module.support.init.AppInitializer;
import com.common.module.support.init.InitConfig;
import com.ixravel.core.observable.Action;

import org.ixnozo.blackboard.android.features.main.init.MainInitTask;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.mvvm.ViewModelFactory;
import org.ixnozo.blackboard.android.mvvm.ViewModelStoreRegistry;

public class MainApplication extends BaseApplication implements IConstant, ViewModelFactory {

    private Action appComponent;

    public static final Handler mainHandler= new Handler(Looper.getMainLooper());

    public static Context context;

    public static Context appContext;

    private FontScaleResources resourcesWrapper;

    /**
     * Built around one ViewModelStore; getViewModelStore and both createViewModel overloads all go
     * through this one registry.
     */
    private ViewModelStoreRegistry viewModelStores= new ViewModelStoreRegistry(new ViewModelStore());

    /**
     * Each of these static accessors returns the same inherited instance field.
     */
    public static BaseApplication installExceptionHandler() {
        return instance;
    }

    public static BaseApplication getAppInstance() {
        return instance;
    }

    public static BaseApplication getContext() {
        return instance;
    }

    public static BaseApplication getAppContext() {
        return instance;
    }

    public static BaseApplication getApplication() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, before onCreate, so code reading these static fields during startup already
        // sees the application.
        context = this;
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = AppInitializer.with(this).addTask(new MainInitTask(this))
                .start(new InitConfig().build());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Guards against start having returned null or onCreate never having assigned the field.
        if (appComponent != null) {
            appComponent.run();
        }
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStores.getViewModelStore();
    }

    @Override
    public ViewModelProvider createViewModel(Activity host) {
        return viewModelStores.providerOf(host);
    }

    @Override
    public ViewModelProvider createViewModel(Fragment host) {
        return viewModelStores.providerOf(host);
    }

    @Override
    public synchronized Resources getResources() {
        // Built lazily once; synchronized so concurrent first calls create a single wrapper.
        if (resourcesWrapper==null){
            // The supplier calls super.getResources, so the wrapper reads the base resources
            // instead of re-entering this override.
            resourcesWrapper= new FontScaleResources(()-> super.getResources());
        }
        return resourcesWrapper.getResources();
    }
}
