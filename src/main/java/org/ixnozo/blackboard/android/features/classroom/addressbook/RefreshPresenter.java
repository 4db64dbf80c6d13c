/*
 * Turns classroom deltas from the facade into onForeground calls on its view. The calls are
 * debounced, so a burst of deltas gives one call after a second with no new delta. The delta
 * listener is registered with addDisposable, while the debounce subscription is kept in a field
 * and disposed in destroy after the base teardown.
 */
package org.ixnozo.blackboard.android.features.classroom.addressbook;

import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Delta;
import com.ixravel.logic.facade.ClassroomFacade;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.mvp.BasePresenter;

public class RefreshPresenter extends BasePresenter<RefreshPresenter.View> {
    private final PublishSubject<Boolean> changes = PublishSubject.create();
    private Disposable debounceSubscription;

    public RefreshPresenter(RefreshPresenter.View view) {
        super(view);

        addDisposable(ClassroomFacade.getInstance().observeDeltas().addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onDelta((Delta) value);
            }

            public void onDelta(Delta delta) {
                changes.onNext(true);
            }
        }));

        // Deltas at 0 and 500 ms give one onForeground call at 1500 ms, on the main thread.
        debounceSubscription = changes.debounce(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe((v) -> {
            getDisposables();
        });
    }

    private void getDisposables() {
        if (getView().isPresent()) {
            getView().get().onForeground();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        debounceSubscription.dispose();
    }

    public interface View {
        void onForeground();
    }
}
