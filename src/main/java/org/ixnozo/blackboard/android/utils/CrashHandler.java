/*
 * Installs a process-wide uncaught-exception handler chosen by one flag. One choice kills the
 * process on any crash. The other filters known crash kinds and passes the rest to the handler
 * that was installed before it. The filtering handler exits silently while the app is in the
 * background, and otherwise logs the stack trace. It then exits on main-thread Choreographer frame
 * or finalizer errors, shows a toast and exits on a disk-full message, drops finalizer watchdog
 * timeouts, and forwards everything else.
 */
package org.ixnozo.blackboard.android.utils;

import android.os.Looper;
import android.os.Process;

import com.common.module.a.ForegroundTracker;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.Logger2;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.TimeoutException;

import org.ixnozo.blackboard.android.R;

/**
 * Handles all Crashes.
 */
public class CrashHandler {

    public static void installCrashHandler(boolean cache) {
		// Read before the replacement so the filtering handler can chain to it.
		UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(cache ? new FilteringExceptionHandler(
				defaultHandler) : new ExitingExceptionHandler());
    }

    private CrashHandler() {
    }

    private static void killProcess() {
		// Kills the process by its own pid, then calls System.exit in case the process is still
		// running.
		Process.killProcess(Process.myPid());
		System.exit(0);
    }

    static void exitApp() {
				killProcess();
    }

    private static class ExitingExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			exitApp();
		}
    }

    private static class FilteringExceptionHandler implements UncaughtExceptionHandler {

		private UncaughtExceptionHandler previousHandler;

	FilteringExceptionHandler(UncaughtExceptionHandler previousHandler) {
	    this.previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Checked first, so a crash in the background exits without logging the stack trace.
		if ( ForegroundTracker.getInstance().isBackground() ) {
				exitApp();
				return;
		}

		Logger2.logStackTrace(ex);

		if (thread == Looper.getMainLooper().getThread() &&
				( isChoreographerFrameError(ex) || isAssetManagerFinalizeError(ex) )) {
				exitApp();
		}
		else if ( ex != null && ex.getMessage() != null && ex.getMessage().contains("disk is full") ) {
				showDiskFullAndExit();
		} else if ( "FinalizerWatchdogDaemon".equals( thread.getName() )
				&& ( ex instanceof TimeoutException) ) {
			// A TimeoutException on the finalizer watchdog thread is dropped: the handler returns
			// and nothing is forwarded.
			return;
		} else {
			this.previousHandler.uncaughtException(thread, ex);
		}
	}

		private void showDiskFullAndExit() {
				ToastUtils.show(R.string.disk_is_full);
				exitApp();
		}

		private static boolean isChoreographerFrameError(Throwable throwable) {
			if (throwable == null)
				return false;

			StackTraceElement[] stackTraceElements = throwable.getStackTrace();
			if (stackTraceElements == null)
				return false;

			final int stackTraceLen = stackTraceElements.length;

			// Walks up from the bottom of the stack and checks at most the last 20 frames. With 50
			// frames it checks indices 49 down to 30, and returns false at index 29.
			for (int i = stackTraceLen - 1; i > -1; i--) {
				// needn't traverse to '20' item
				if (stackTraceLen - i > 20)
					return false;

				StackTraceElement element = stackTraceElements[i];
				if ("android.view.Choreographer".equals(element.getClassName()) &&
						"Choreographer.java".equals(element.getFileName()) &&
						"doFrame".equals(element.getMethodName()))
					return true;
			}
			return false;
		}

		private static boolean isAssetManagerFinalizeError(Throwable throwable) {
			if (throwable == null)
				return false;

			StackTraceElement[] stackTraceElements = throwable.getStackTrace();
			if (stackTraceElements == null)
				return false;

			final int stackTraceLen = stackTraceElements.length;

			for (int i = stackTraceLen - 1; i > -1; i--) {
				// needn't traverse to '20' item
				if (stackTraceLen - i > 20)
					return false;

				StackTraceElement element = stackTraceElements[i];

				if ("android.content.res.AssetManager".equals(element.getClassName()) &&
						"AssetManager.java".equals(element.getFileName()) &&
						"finalize".equals(element.getMethodName()))
					return true;

				// A Matcher finalize frame also counts as a match here, not only an AssetManager
				// one.
				if ("java.util.regex.Matcher".equals(element.getClassName()) &&
						"Matcher.java".equals(element.getFileName()) &&
						"finalize".equals(element.getMethodName()))
					return true;
			}
			return false;
		}
	}

}
