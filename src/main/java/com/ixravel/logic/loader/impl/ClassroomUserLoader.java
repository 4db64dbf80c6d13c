/*
 * Loads the users of one classroom for a given list of ids. load first emits users already held by
 * ClassroomUserFacade, then asks ClassroomFacade to fetch any ids that were not found. Separately,
 * a subscription made in the constructor filters each users update down to the requested ids and
 * pushes the result to the most recent load subscriber through the shared callback field. That
 * subscription is released when the lifecycle owner reports ON_DESTROY, so updates stop after the
 * owner is destroyed.
 */
package com.ixravel.logic.loader.impl;

import com.ixravel.CommonUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.lifecircle.LifeCycleOwner;
import com.ixravel.core.lifecircle.Lifecycle;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.loader.ListLoader;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

public class ClassroomUserLoader implements ListLoader<User> {
    private final List<String> userIds;
    private final String classroomId;
    /**
     * Stays null until the Observable from load is subscribed; each new subscription overwrites
     * it, so only the newest subscriber receives pushed updates.
     */
    private Subscriber<List<User>> callback;

    public ClassroomUserLoader(LifeCycleOwner lifeCycleOwner, List<String> userIds, String classroomId) {
        this.userIds = userIds;
        this.classroomId = classroomId;

        // Subscribes as soon as the object is built; the returned Action is kept so the destroy
        // handler can run it.
        Action subscription = ClassroomUserFacade.getInstance().observeUsers().subscribe(
                new UserFilter(userIds, new ValueListener.ValueListenerBase<List<User>>() {
                    @Override
                    public void onValue(List<User> value) {
                        // Filtered updates that arrive before any load subscription are dropped,
                        // not buffered.
                        if(callback!=null){
                            callback.onNext(value);
                        }
                    }
                })
        );

        //取消监听
        lifeCycleOwner.getLifeCycle()
                .addObserver((source, event) -> {
                    // All other lifecycle events are ignored; only destroy ends the subscription.
                    if (event == Lifecycle.LifecycleState.ON_DESTROY) {
                        subscription.run();
                    }
                });
    }

    @Override
    public Observable<List<User>> load() {
        return Observable.<List<User>>
                create((subscriber, subscription) -> {
                    //每次订阅都会更新上最新的订阅者
                    callback = subscriber;
                    // The lookup and the fetch request run as a task on the data store's executor,
                    // not inside the subscribe call itself.
                    AppConfig.instance.dataStore().execute(() -> {
                        List<User> data = new ArrayList<>();
                        List<String> needFetchIds = new ArrayList<>();

                        // Cached users keep the order of userIds. For example, with ids [a, b, c]
                        // where only b is missing, [a, c] is emitted and a fetch is sent for [b].
                        for (String userId : userIds) {
                            User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(userId, classroomId);
                            if (user != null) {
                                data.add(user);
                            } else {
                                needFetchIds.add(userId);
                            }
                        }

                        //把内存里的数据先通知出去
                        subscriber.onNext(data);
                        // The in-memory list has already been emitted, even if empty; a fetch is
                        // sent only when at least one id was missing, and this code does not wait
                        // for its result.
                        if (!needFetchIds.isEmpty()) {
                            UsersInClassroomRequest request = new UsersInClassroomRequest(classroomId, needFetchIds);
                            ClassroomFacade.getInstance().fetchUsersInClassroom(request);
                        }
                    });
                }).observeOn();
    }


    /**
     * Passes on only the users whose id is in userIds, keeping the order of the incoming list.
     */
    private static class UserFilter extends ValueListener.ValueListenerBase<List<User>> {
        private final List<String> userIds;
        private final ValueListener<List<User>> callback;

        public UserFilter(List<String> userIds, ValueListener<List<User>> callback) {
            this.userIds = CommonUtils.checkNotNull(userIds);
            this.callback = CommonUtils.checkNotNull(callback);
        }

        @Override
        public void onValue(List<User> value) {
            // A new list is built on each update, so the incoming list is never changed.
            List<User> results = new ArrayList<>();
            for (User user : value) {
                // contains scans userIds linearly, so each update costs about (users in update) ×
                // (requested ids) comparisons.
                if (userIds.contains(user.getId())) {
                    results.add(user);
                }
            }
            // Empty results are suppressed. For example, an update with users [x, y] against ids
            // [a] forwards nothing.
            if (!results.isEmpty()) {
                callback.onValue(results);
            }
        }
    }
}
