/*
 * Registers two disposables with a presenter whose view is a plain object, then calls destroy. It
 * checks that both disposables were ended and that the view is no longer present.
 */
package org.ixnozo.blackboard.android.mvp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import org.junit.Test;

/** A destroyed presenter ends its subscriptions and no longer reaches its view. */
public class BasePresenterTest {

    @Test
    public void destroyEndsSubscriptionsAndLetsTheViewGo() {
        BasePresenter<Object> presenter = new BasePresenter<>(new Object());
        // Disposables.empty() starts out undisposed, so isDisposed being true afterwards shows
        // that destroy disposed it.
        Disposable rx = Disposables.empty();
        boolean[] unsubscribed = {false};
        presenter.addDisposable(rx);
        // Registers a callback that sets a flag when run; the one-element array lets the lambda
        // change it.
        presenter.addDisposable(() -> unsubscribed[0] = true);
        assertTrue(presenter.getView().isPresent());

        presenter.destroy();

        assertTrue(rx.isDisposed());
        assertTrue(unsubscribed[0]);
        assertFalse(presenter.getView().isPresent());
    }
}
