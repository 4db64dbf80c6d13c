/*
 * Application base class that stores itself as a static singleton, installs MultiDex, and in
 * onCreate sets up shared UI defaults and a crash listener; a static helper lets callers block
 * until the router and global config are ready.
 */
package com.common.module;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.common.module.view.refresh.CustomFooter;
import com.common.module.view.refresh.CustomHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ui.shapeutils.AppContextHolder;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.component.CrashHandler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import me.yokeyword.fragmentation.Fragmentation;

public class BaseApplication extends Application {
    public static BaseApplication instance;
    public static int initState = -1;
    public static Application gContext;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Blocks the caller until a pool task sees ARouter initialised and AppConfig.instance set,
     * then returns true; returns false if the wait is interrupted or the task fails.
     */
    public static boolean waitForRouterInit() {
        boolean r = false;
        try {
            // The cast holds because AppExecutors hands out a ThreadPoolExecutor; get() waits with
            // no timeout.
            r = ((ExecutorService) AppExecutors.getExecutor()).submit(() -> {
                ARouter router = null;
                // 轮询直到路由与全局配置都已初始化
                while (router == null || AppConfig.instance == null) {
                    try {
                        router = ARouter.getInstance();
                    } catch (InitException e) {
                        // ARouter throws InitException until its init has run, so the task retries
                        // every 200 ms.
                        Thread.sleep(200L);
                    }
                }
                return true;
            }).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return r;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load; the singleton is also set this early.
        MultiDex.install(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppContextHolder.setApplication(this);

        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new CustomHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new CustomFooter(context));

        initFragmentation();

        installExceptionHandler();
    }

    private void installExceptionHandler() {
        CrashHandler.install(new ExceptionHandler());
    }

    private void initFragmentation() {
        Fragmentation.builder()
                .stackViewMode(Fragmentation.NONE)
                .debug(Log.isLoggable("Fragmentation", Log.DEBUG))
                .handleException(e -> {
                    Logger2.logStackTrace(e);
                })
                .install();
    }

}
