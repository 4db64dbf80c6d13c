package com.ixravel.core.observable;

public interface ValueListener<T> {

    /**
     * 当订阅某个参数时，将调用该方法
     *
     * @param seller 参数
     */
    void onValue(T seller);

    /**
     * 当订阅某个参数后，抛出异常时，将调用该方法
     *
     * @param e 由业务类主动抛出的异常，或者系统抛出的异常
     */
    void onError(Throwable e);

    /**
     * 当订阅某个参数后，数据全部传输完毕时，将调用该方法
     */
    void onComplete();

    /**
     * Only onValue is required; errors and completion are ignored.
     */
    abstract class ValueListenerBase<T> implements ValueListener<T> {

        @Override
        public abstract void onValue(T val);

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Only onComplete is required; values and errors are ignored.
     */
    abstract class CompletionListener<T> implements ValueListener<T> {
        @Override
        public void onValue(T val) {
        }

        @Override
        public void onError(Throwable e) {
        }
    }

    /**
     * Same as ValueListenerBase: only onValue is required.
     */
    abstract class Base<T> extends ValueListenerBase<T> {
    }

    /**
     * Same as ValueListenerBase: only onValue is required.
     */
    abstract class Simple<T> extends ValueListenerBase<T> {
    }
}
