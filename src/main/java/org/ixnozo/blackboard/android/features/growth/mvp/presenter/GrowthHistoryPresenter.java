/*
 * Exposes growth-history data to a view as LiveData: the full history, a paged page, whether
 * records exist, comment and reward lists, and errors. The constructor subscribes to the
 * GrowthRecordFacade event stream and fills the comment, reward and record flags from each
 * CommentBundle. prefetchHistory loads the facade's cached history off the main thread, and
 * requestHistory fetches from the facade and routes the reply by its paged flag. requestMode is
 * shared state: requestHistory writes it and the event listener reads it. release disposes the
 * prefetch and runs the handle returned by the event subscription.
 */
package org.ixnozo.blackboard.android.features.growth.mvp.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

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
    /**
     * Starts as GROWTH_QUERY, so events arriving before any requestHistory call can still set
     * hasRecords.
     */
    private GrowthGetListRequest.RequestMode requestMode = GrowthGetListRequest.RequestMode.GROWTH_QUERY;
    private MutableLiveData<GrowthHistoryResponse> historyResponse = new MutableLiveData<>();
    private MutableLiveData<GrowthHistoryResponse> pagedResponse = new MutableLiveData<>();
    private MutableLiveData<Boolean> hasRecords = new MutableLiveData<>();
    private MutableLiveData<List<GrowthRecordComment>> comments = new MutableLiveData<>();
    private MutableLiveData<List<CommentBundle.UserMessage>> rewards = new MutableLiveData<>();
    private MutableLiveData<Throwable> errorData = new MutableLiveData<>();

    private Disposable subscription;
    private Action subscriptionHandle;

    public GrowthHistoryPresenter() {
        // An explicit null start lets prefetchHistory tell that no history has been set yet.
        historyResponse.setValue((GrowthHistoryResponse) null);
        hasRecords.setValue(false);
        subscriptionHandle = GrowthRecordFacade.getInstance().getEvents().subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleCommentBundle((CommentBundle) value);
            }

            public void handleCommentBundle(CommentBundle commentBundle) {
                if (commentBundle != null) {
                    // The flag is only ever raised here, never lowered back to false. A bundle
                    // with a positive count sets it only while the last request used GROWTH_QUERY
                    // mode.
                    if (commentBundle.getCount() > 0 && requestMode.equals(GrowthGetListRequest.RequestMode.GROWTH_QUERY)) {
                        hasRecords.setValue(true);
                    }

                    List<GrowthRecordComment> growthComments = commentBundle.getGrowthComments();
                    // Null or empty lists are skipped, so observers keep the previous comments
                    // rather than seeing them cleared. Drafts below follow the same rule.
                    if (growthComments != null && !growthComments.isEmpty()) {
                        comments.setValue(growthComments);
                    }

                    List<CommentBundle.UserMessage> drafts = commentBundle.getDrafts();
                    if (drafts != null && !drafts.isEmpty()) {
                        rewards.setValue(drafts);
                    }
                }
            }
        });
    }

    public void prefetchHistory() {
        // Reads the cache on AppExecutors' scheduler and hands the result to the main thread,
        // where LiveData.setValue may be called.
        subscription = Observable.create((ObservableEmitter<GrowthHistoryResponse> emitter) -> emitter.onNext(GrowthRecordFacade.getInstance().getCachedHistory()))
                .subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(history -> {
                    // Cached data is applied only when nothing is set yet, so it never overwrites
                    // a reply that requestHistory already delivered.
                    if (historyResponse.getValue() == null && history != null) {
                        historyResponse.setValue(history);
                    }
                }, Logger2::logStackTrace);
    }

    public void requestHistory(GrowthGetListRequest request, final boolean paged) {
        // Stored before the request so the event listener judges later bundles by this request's
        // mode.
        requestMode = request.getModel();

        GrowthRecordFacade.getInstance().getGrowthRecords(request).subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleResponse((GrowthHistoryResponse) value);
            }

            public void handleResponse(GrowthHistoryResponse response) {
                // Paged replies go to their own LiveData, so observers of the full history are
                // never handed a single page.
                if (paged) {
                    pagedResponse.setValue(response);
                } else {
                    historyResponse.setValue(response);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // super.onError runs first, then the error is published for the view.
                errorData.setValue(throwable);
            }
        });
    }

    public void release() {
        if (subscription != null) {
            subscription.dispose();
        }

        if (subscriptionHandle != null) {
            // Runs the Action returned by the facade's event subscribe call in the constructor.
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
