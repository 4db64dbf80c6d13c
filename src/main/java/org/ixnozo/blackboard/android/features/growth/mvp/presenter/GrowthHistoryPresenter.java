package org.ixnozo.blackboard.android.features.growth.mvp.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.s;

import com.common.module.AppExecutors;
import com.ixravel.commons.Logger2;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.request.growth.GrowthGetListRequest;
import com.ixravel.logic.http.response.growth.GrowthHistoryResponse;
import com.ixravel.logic.model.growth.GrowthRecordComment;
import com.ixravel.logic.present.CommentBundle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class GrowthHistoryPresenter {
    private GrowthGetListRequest.RequestMode requestMode = GrowthGetListRequest.RequestMode.GROWTH_QUERY;
    private s<GrowthHistoryResponse> historyResponse = new s<>();
    private s<GrowthHistoryResponse> pagedResponse = new s<>();
    private s<Boolean> hasRecords = new s<>();
    private s<List<GrowthRecordComment>> comments = new s<>();
    private s<List<CommentBundle.UserMessage>> rewards = new s<>();
    private s<Throwable> errorData = new s<>();

    private Disposable subscription;
    private Action subscriptionHandle;

    public GrowthHistoryPresenter() {
        historyResponse.b((GrowthHistoryResponse) null);
        hasRecords.b(false);
        subscriptionHandle = GrowthRecordFacade.getInstance().getEvents().observe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleCommentBundle((CommentBundle) value);
            }

            public void handleCommentBundle(CommentBundle commentBundle) {
                if (commentBundle != null) {
                    if (commentBundle.getCount() > 0 && requestMode.equals(GrowthGetListRequest.RequestMode.GROWTH_QUERY)) {
                        hasRecords.b(true);
                    }

                    List<GrowthRecordComment> growthComments = commentBundle.getGrowthComments();
                    if (growthComments != null && !growthComments.isEmpty()) {
                        comments.b(growthComments);
                    }

                    List<CommentBundle.UserMessage> drafts = commentBundle.getDrafts();
                    if (drafts != null && !drafts.isEmpty()) {
                        rewards.b(drafts);
                    }
                }
            }
        });
    }

    public void prefetchHistory() {
        subscription = Observable.create((ObservableEmitter<GrowthHistoryResponse> emitter) -> emitter.onNext(GrowthRecordFacade.getInstance().getCachedHistory()))
                .subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(history -> {
                    if (historyResponse.a() == null && history != null) {
                        historyResponse.b(history);
                    }
                }, Logger2::logStackTrace);
    }

    public void requestHistory(GrowthGetListRequest request, final boolean paged) {
        requestMode = request.getModel();

        GrowthRecordFacade.getInstance().getGrowthRecords(request).observe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleResponse((GrowthHistoryResponse) value);
            }

            public void handleResponse(GrowthHistoryResponse response) {
                if (paged) {
                    pagedResponse.b(response);
                } else {
                    historyResponse.b(response);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                errorData.b(throwable);
            }
        });
    }

    public void release() {
        if (subscription != null) {
            subscription.dispose();
        }

        if (subscriptionHandle != null) {
            subscriptionHandle.run();
        }
    }

    public LiveData<GrowthHistoryResponse> getHistoryResponse() {
        return historyResponse;
    }

    public LiveData<GrowthHistoryResponse> getPagedResponse() {
        return pagedResponse;
    }

    public LiveData<Boolean> getHasRecords() {
        return hasRecords;
    }

    public LiveData<List<GrowthRecordComment>> getComments() {
        return comments;
    }

    public LiveData<List<CommentBundle.UserMessage>> getRewards() {
        return rewards;
    }

    public LiveData<Throwable> getErrorData() {
        return errorData;
    }
}
