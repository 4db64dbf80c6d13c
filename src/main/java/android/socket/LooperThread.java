/*
 * A thread that starts itself on construction, runs an Android Looper and exposes a Handler. post
 * and postDelayed block callers until run has created that Handler, then queue the Runnable, so
 * tasks run one at a time on this thread in posting order. Access to handler and looper goes
 * through lock, and the notifyAll in run wakes every waiter.
 */
package android.socket;

import android.os.Handler;
import android.os.Looper;

import com.ixravel.commons.Logger2;

public class LooperThread extends Thread {
	public volatile Handler handler = null;
	private Looper looper;
	private final Object lock = new Object();

	public LooperThread(String name)
	{
		this.setName(name);
		// Starting here lets callers post right after construction; they wait until run has the
		// Handler ready.
		start();
	}

	public void clearPending() {
		if (handler == null) {
			synchronized (lock) {
				if (handler == null) {
					try {
						lock.wait();
					} catch (Throwable e) {
						Logger2.logException(e);
					}
				}
			}
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void post(Runnable r)
	{
		postDelayed(r, 0);
	}

	public void postDelayed(Runnable r, long delayMillis)
	{
		if (handler == null) {
			synchronized (lock) {
				if (handler == null) {
					try {
						lock.wait();
					} catch (Throwable e) {
						Logger2.logException(e);
					}
				}
			}
		}
		if (handler != null) {
			if (delayMillis <= 0) {
				handler.post(r);
			} else {
				handler.postDelayed(r, delayMillis);
			}
		}
	}

	@Override
	public void run(){
		Looper.prepare();

		synchronized (lock) {
			handler = new Handler();
			looper = Looper.myLooper();
			lock.notifyAll();
		}

		Looper.loop();
	}
	
	public Looper getLooper() {
		if (!isAlive()) {
			return null;
		}
		// If the thread has been started, wait until the looper has been created.
		synchronized (lock) {
			while (isAlive() && looper == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return looper;
	}
	
	public boolean quit()
	{
		Looper looper = getLooper();
		if (looper != null) {
			looper.quit();
			return true;
		}
		
		return false;
	}
}
