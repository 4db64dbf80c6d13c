package org.ixnozo.blackboard.android.observer;

import androidx.lifecycle.s;

import com.ixravel.core.observable.Observable;

/**
 * Turns an observed stream into load states on a LiveData: 0 once data or a later error arrives, 5
 * for an error before any item.
 */
public class LoadStateObserver<T> implements Observable.Observer<T> {

    private boolean firstLoad = true;

    private s<Integer> stateLiveData = new s<>();

    @Override
    public void onStart() {
        //no op
    }

    @Override
    public void onNext(T t) {
        // Only cleared, never set back, so one observer tracks a single first load.
        if (firstLoad) {
            firstLoad = false;
        }
        stateLiveData.b(0);
    }

    @Override
    public void onError2(Throwable throwable) {
        // state 5 is only reported while no item has arrived yet
        if (firstLoad) {
            stateLiveData.b(5);
        } else {
            stateLiveData.b(0);
        }
    }

    @Override
    public void onComplete2() {
        //no op
    }

    /**
     * The field is initialised at construction, so the null branch only matters if something
     * clears it.
     */
    public s<Integer> getStateLiveData() {
        if (stateLiveData == null) {
            stateLiveData = new s<>();
        }
        return stateLiveData;
    }
}
