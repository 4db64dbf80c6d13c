/*
 * Fans events from a Source out to four kinds of listener: value and error callbacks, Observer
 * objects and ValueListener subscribers. subscribeSource gives the source an internal Subscriber
 * that applies the filters and delivers events to those lists in a fixed order. After an error or
 * completion it clears every list. A hot instance subscribes its source once, in the constructor,
 * while a cold one subscribes again on each subscribe call. dispose runs the task queue, clears
 * the lists and detaches the instance from its parent. observeOn and map build child instances
 * that forward from this one and share its queue.
 */
package com.ixravel.core.observable;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 特定主体类的可观察类
 *
 * @param <T> 主体类
 */
public class Observable<T> {

    /**
     * 一个任务队列，{@link #dispose()}时将执行其中的任务
     */
    private TaskQueue disposables = new TaskQueue();

    /**
     * For an instance made by {@link #observeOn()} or {@link #map}: removes its forwarding listener
     * from the instance it was made from. The task queue is shared with that instance and its other
     * derived instances, so this runs on this instance's {@link #dispose()} only.
     */
    private Action detach;

    /**
     * Kept so that a cold instance can subscribe the source again on each subscribe call.
     */
    private final Source<T> source;

    /**
     * 订阅回调列表，在{@link #dispose()}时将被清空
     */
    private final List<ValueListener<T>> subscribers = new ArrayList<>();
    private final List<Callback<T>> valueCallbacks = new ArrayList<>();
    /**
     * Consulted before any delivery; a false result from any filter drops the value.
     */
    private final List<com.ixravel.commons.Mapper<T, Boolean>> filters = new ArrayList<>();
    private final List<Callback<Throwable>> errorCallbacks = new ArrayList<>();
    private final List<Observer<T>> observers = new ArrayList<>();

    /**
     * 为{@code true}时，每次{@link #subscribe(ValueListener)}时才订阅数据源；否则在创建时订阅
     */
    private boolean cold;

    /**
     * 实例化
     *
     * @param source 数据源主体
     * @param cold   是否冷订阅
     */
    private Observable(Source<T> source, boolean cold) {

        this.source = source;

        this.cold = cold;
        // When hot, the source runs now, before any listener can be added, so values it emits
        // synchronously here reach no one.
        if (!cold) {

            subscribeSource(source);
        }
    }

    private void subscribeSource(Source<T> source) {
        // The queue passed here is this instance's queue at that moment; observeOn and map replace
        // the field afterwards, so their sources receive the child's own fresh queue.
        source.subscribe(new Subscriber<T>() {

            @Override
            public void onNext(T t) {
                synchronized (filters) {
                    for (com.ixravel.commons.Mapper<T, Boolean> filter : filters) {
                        // The first filter that returns false drops the value for every listener,
                        // and no later filter runs.
                        if (!filter.apply(t)) {
                            return;
                        }
                    }
                }

                //{@link #addValueCallback} 回调
                synchronized (valueCallbacks) {
                    for (Callback<T> callback : valueCallbacks) {
                        callback.execute(t);
                    }
                }

                //{@link #addObserver(Observer)} 回调
                synchronized (observers) {
                    for (Observer<T> observer : observers) {
                        observer.onNext(t);
                    }
                }

                //{@link #subscribe} 回调
                synchronized (subscribers) {
                    // Subscribers are iterated over a copy so that an Action returned by subscribe
                    // can remove its listener during delivery without a
                    // ConcurrentModificationException.
                    for (ValueListener<T> listener : new ArrayList<>(subscribers)) {
                        listener.onValue(t);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

                //{@link #addErrorCallback} 回调
                synchronized (errorCallbacks) {
                    for (Callback<Throwable> callback : errorCallbacks) {
                        callback.execute(e);
                    }
                }

                //{@link #addObserver(Observer)} 回调
                synchronized (observers) {
                    for (Observer<T> observer : observers) {
                        observer.onError(e);
                    }
                }

                //{@link #subscribe} 回调
                synchronized (subscribers) {
                    for (ValueListener<T> listener : new ArrayList<>(subscribers)) {
                        listener.onError(e);
                    }
                }

                // After an error every list is emptied, so no later event reaches the current
                // listeners.
                clearAll();
            }

            @Override
            public void onComplete() {

                //{@link #addObserver(Observer)} 回调
                synchronized (observers) {
                    for (Observer<T> observer : observers) {
                        // Observers learn of completion through onStart, the same call they get
                        // from dispose.
                        observer.onStart();
                    }
                }

                synchronized (subscribers) {
                    for (ValueListener<T> listener : new ArrayList<>(subscribers)) {
                        listener.onComplete();
                    }
                }

                clearAll();
            }
        }, disposables);
    }

    /**
     * 取消所有与观察者/订阅者有关的订阅与回调
     */
    private void clearAll() {

        //取消订阅
        synchronized (subscribers) {
            // Each list is cleared under its own lock; the source subscription and the task queue
            // are left untouched.
            subscribers.clear();
        }

        //取消回调
        synchronized (valueCallbacks) {
            valueCallbacks.clear();
        }
        synchronized (errorCallbacks) {
            errorCallbacks.clear();
        }

        //移除观察者
        synchronized (observers) {
            observers.clear();
        }

        //移除过滤器
        synchronized (filters) {
            filters.clear();
        }
    }

    /**
     * 执行任务队列中的任务，并取消所有订阅与回调
     */
    public void dispose() {

        // Tasks queued by addObserver run first: each observer gets onStart, then clearAll runs
        // once for each observer that was added.
        disposables.complete();

        clearAll();

        // detach is set only on instances built by observeOn or map.
        if (detach != null) {
            detach.run();
        }
    }

    /**
     * 添加观察者
     *
     * @param observer 观察者
     */
    public Observable<T> addObserver(Observer<T> observer) {

        // onSubscribe is called before the observer joins the list, so no value can reach it from
        // inside that call.
        observer.onSubscribe();

        synchronized (observers) {
            observers.add(observer);
        }

        // Two tasks are queued for each observer: onStart on dispose, then a full clearAll.
        disposables.add(ActionTask.of(observer));

        disposables.add(() -> clearAll());

        return this;
    }

    /**
     * 添加针对被监听值的回调
     *
     * @param val {@link Callback}
     */
    public Observable<T> addValueCallback(Callback<T> val) {
        synchronized (valueCallbacks) {
            valueCallbacks.add(val);
        }

        return this;
    }

    /**
     * Subscribes the listener and gives back this instance, e.g. to be returned or disposed.
     */
    public Observable<T> addValueCallback(ValueListener<T> listener) {
        // Unlike the Callback overload, this adds a subscriber. It therefore triggers a cold
        // source, and the Action that could remove it is discarded here.
        subscribe(listener);
        return this;
    }

    /**
     * 添加针对错误的回调
     *
     * @param error {@link Callback}
     */
    public Observable<T> addErrorCallback(Callback<Throwable> error) {
        synchronized (errorCallbacks) {
            errorCallbacks.add(error);
        }

        return this;
    }

    /**
     * 经由调度器转发事件
     *
     * @return {@link Observable}
     */
    public Observable<T> observeOn() {
        final Observable<T> that = this;
        final Action[] detach = new Action[1];
        // create here is hot, so this lambda runs inside create: forward is subscribed to this
        // instance and detach[0] is filled before it is read below.
        Observable<T> observable = Observable.create((subscriber, disposables) -> {
            ValueListener<T> forward = new ValueListener<T>() {
            @Override
            public void onValue(T obj) {
                // Each event is re-posted through AppConfig.instance.dataStore(), so the child's
                // listeners run wherever that object runs posted tasks, not on the emitting
                // thread.
                AppConfig.instance.dataStore().post(() -> subscriber.onNext(obj));
            }

            @Override
            public void onError(Throwable throwable) {
                AppConfig.instance.dataStore().post(() -> subscriber.onError(throwable));
            }

            @Override
            public void onComplete() {
                AppConfig.instance.dataStore().post(CompleteRunnable.of(subscriber));
            }
            };
            // If this instance is cold, this call subscribes its source again.
            that.subscribe(forward);
            detach[0] = () -> {
                synchronized (that.subscribers) {
                    that.subscribers.remove(forward);
                }
            };
        });
        // The child shares this instance's queue, so disposing either one runs the same tasks;
        // only the child's dispose also runs the detach.
        observable.disposables = disposables;
        observable.detach = detach[0];
        return observable;
    }

    /**
     * 将T对象映射为U对象
     *
     * @param mapper 映射类
     * @param <U>    被映射值
     */
    public <U> Observable<U> map(Mapper<T, U> mapper) {
        final Observable<T> that = this;
        final Action[] detach = new Action[1];
        Observable<U> observable = Observable.create((subscriber, disposables) -> {
            ValueListener<T> forward = new ValueListener<T>() {
            @Override
            public void onValue(T obj) {
                // The mapper runs synchronously on the emitting thread; an exception it throws
                // propagates to whoever called onNext.
                subscriber.onNext(mapper.map(obj));
            }

            @Override
            public void onError(Throwable throwable) {
                subscriber.onError(throwable);
            }

            @Override
            public void onComplete() {
                subscriber.onComplete();
            }
            };
            that.subscribe(forward);
            detach[0] = () -> {
                synchronized (that.subscribers) {
                    that.subscribers.remove(forward);
                }
            };
        });
        observable.disposables = disposables;
        observable.detach = detach[0];
        return observable;
    }

    public Action subscribe(ValueListener<T> listener) {
        synchronized (subscribers) {
            // The listener is added before a cold source is subscribed, so values that the source
            // emits synchronously still reach it.
            subscribers.add(listener);
        }

        if (cold) {
            // A cold source is subscribed once per call, and every run feeds the same lists: after
            // two subscribe calls the source runs twice, and each listener receives the values of
            // both runs.
            subscribeSource(source);
        }

        return () -> {
            synchronized (subscribers) {
                subscribers.remove(listener);
                // Removing the last subscriber disposes the whole instance, including its
                // observers and the shared queue. dispose runs while the subscribers lock is held,
                // and clearAll re-enters that lock on the same thread.
                if (subscribers.isEmpty()) {
                    dispose();
                }
            }
        };
    }

    /** Same as {@link #subscribe}. */
    public Action addListener(ValueListener<T> listener) {
        return subscribe(listener);
    }

    /** Same as {@link #subscribe}. */
    public Action a(ValueListener<T> listener) {
        return subscribe(listener);
    }

    /** Same as {@link #subscribe}. */
    public Action observe(ValueListener<T> listener) {
        return subscribe(listener);
    }

    /** Same as {@link #subscribe}. */
    public Action listen(ValueListener<T> listener) {
        return subscribe(listener);
    }

    /** Same as {@link #subscribe}. */
    public Action subscribeValue(ValueListener<T> listener) {
        return subscribe(listener);
    }

    /** Same as {@link #addObserver}, e.g. a loading dialog shown while the request runs. */
    public Observable<T> withLoading(Observer<T> observer) {
        return addObserver(observer);
    }

    /** Same as {@link #addObserver}. */
    public Observable<T> withCallback(Observer<T> observer) {
        return addObserver(observer);
    }

    /** Same as {@link #addObserver}. */
    public Observable<T> setLoadingCallback(Observer<T> observer) {
        return addObserver(observer);
    }

    /** Same as {@link #addObserver}. */
    public Observable<T> with(Observer<T> observer) {
        return addObserver(observer);
    }

    /**
     * 只发出完成事件的{@link Observable}
     *
     * @return 空{@link Observable}
     */
    public static <T> Observable<T> empty() {
        // Cold, so nothing happens until subscribe. Each subscribe executes a task on the data
        // store that posts CompleteTask, which completes the fan-out and clears every list.
        return create((subscriber, disposables) -> AppConfig.instance.dataStore().execute(() -> AppConfig.instance.dataStore().post(CompleteTask.of(subscriber)))
                , true);
    }

    /**
     * 只发出错误的{@link Observable}
     *
     * @param throwable 错误
     * @return 错误{@link Observable}
     */
    public static <T> Observable<T> error(Throwable throwable) {
        // Follows the same pattern as empty, but each subscribe delivers the given throwable as
        // onError.
        return create((subscriber, disposables) -> AppConfig.instance.dataStore().execute(() ->
                        AppConfig.instance.dataStore().post(() -> subscriber.onError(throwable))
                ), true);
    }

    /**
     * 空实现的观察者
     */
    public static class EmptyObserver<T> implements Observer<T> {

        /**
         * A no-op observer; subclasses override only the callbacks they need.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onSubscribe() {

        }

        @Override
        public void onNext(T val) {

        }

        @Override
        public void onError(Throwable throwable) {

        }
    }

    public interface Observer<T> {

        /**
         * 数据源完成或{@link Observable#dispose()}时回调
         */
        void onStart();

        /**
         * 添加观察者时立即回调
         */
        void onSubscribe();

        /**
         * 在{@link Source}中获得到数据后立即回调
         */
        void onNext(T t);

        /**
         * 在{@link Source}中出现错误后立即回调
         */
        void onError(Throwable throwable);
    }

    /**
     * 映射接口，用于将T映射为新的U对象
     *
     * @param <T> 源对象类型
     * @param <U> 映射结果类型
     */
    public interface Mapper<T, U> {
        /**
         * 映射
         *
         * @param t 将被被映射的对象
         * @return 被映射的对象
         */
        U map(T t);
    }

    public static <T> Observable<T> create(Source<T> source) {
        // The one-argument form creates a hot instance, whose source runs at once.
        return create(source, false);
    }

    /**
     * 创建{@link Observable}
     *
     * @param source 数据源
     * @param cold   是否冷订阅
     * @param <T>    被监听的值的类型
     */
    public static <T> Observable<T> create(Source<T> source, boolean cold) {
        return new Observable<>(source, cold);
    }
}
