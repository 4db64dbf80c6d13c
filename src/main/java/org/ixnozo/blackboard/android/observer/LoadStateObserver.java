/*
 * Turns stream events into an integer load state on a LiveData: every item posts 0, and an error
 * posts 5 before any item has arrived but 0 afterwards. Values go through setValue, so events must
 * arrive on the main thread.
 */
package org.ixnozo.blackboard.android.observer;

import androidx.lifecycle.MutableLiveData;

import com.ixravel.core.observable.Observable;

public class LoadStateObserver<T> implements Observable.Observer<T> {

    private boolean firstLoad = true;

    private MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();

    @Override
    public void onSubscribe() {
        //no op
    }

    @Override
    public void onNext(T t) {
        // Flips once and never resets, so any later error reports 0.
        if (firstLoad) {
            firstLoad = false;
        }
        stateLiveData.setValue(0);
    }

    @Override
    public void onError(Throwable throwable) {
        // state 5 is only reported while no item has arrived yet
        if (firstLoad) {
            stateLiveData.setValue(5);
        } else {
            stateLiveData.setValue(0);
        }
    }

    @Override
    public void onStart() {
        //no op
    }

    public MutableLiveData<Integer> getStateLiveData() {
        if (stateLiveData == null) {
            stateLiveData = new MutableLiveData<>();
        }
        return stateLiveData;
    }
}
