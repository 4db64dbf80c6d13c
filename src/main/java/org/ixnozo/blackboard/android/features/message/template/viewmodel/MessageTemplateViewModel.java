/*
 * Loads message templates from one of several facades and publishes them through two LiveData
 * fields that the UI observes. Each load method subscribes to one facade request. On success it
 * writes the response into templateResponse and clears loadingState; on failure it clears
 * loadingState and, except in loadTemplatesById, leaves the previous templateResponse in place.
 * Every subscription's Action goes into one PresenterHolder so that cancelRequests can release
 * them all together. All loads write the same templateResponse, so when two overlap, whichever
 * callback runs last decides the published value.
 */
package org.ixnozo.blackboard.android.features.message.template.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.common.module.a.PresenterHolder;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.ValueListener.ValueListenerBase;
import com.ixravel.logic.facade.ClassroomMessageFacade;
import com.ixravel.logic.facade.HomeworkRepository;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.facade.PunchCardFacade;
import com.ixravel.logic.facade.TopicMessageManager;
import com.ixravel.logic.http.response.MessageTemplateResponse;

import java.util.ArrayList;

/**
 * 消息模板
 */
public final class MessageTemplateViewModel {
    /**
     * Nothing in this class sets it to true; each load callback sets it to false once its request
     * finishes, on success or on error.
     */
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    /**
     * Shared by every load method; it holds the last successful response, or an empty one after a
     * failed loadTemplatesById.
     */
    private final MutableLiveData<MessageTemplateResponse> templateResponse = new MutableLiveData<>();

    /**
     * Collects the Action of each subscription made here so that cancelRequests can hand them all
     * to release at once.
     */
    private final PresenterHolder requests = new PresenterHolder();

    /**
     * Returns the MutableLiveData itself, so callers can observe it and also write to it, for
     * example to set loading to true before a load.
     */
    public final MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public final MutableLiveData<MessageTemplateResponse> getTemplateResponse() {
        return templateResponse;
    }

    /**
     * Templates come from PunchCardFacade.loadTemplates. setValue must run on the main thread, so
     * this listener and the ones below must be called there.
     */
    public final void loadMyTemplates() {
        Action action = PunchCardFacade.getInstance().loadTemplates().subscribe(new ValueListenerBase<MessageTemplateResponse>() {
            @Override
            public void onValue(MessageTemplateResponse response) {
                templateResponse.setValue(response);
                loadingState.setValue(false);
            }

            @Override
            public void onError(Throwable t) {
                // The error goes to the base listener's handling first; then the loading flag is
                // cleared so the UI stops waiting.
                super.onError(t);
                loadingState.setValue(false);
            }
        });
        requests.addPresenters(action);
    }

    /**
     * School templates come from MessageFacade's notice-template request, with the same success
     * and error handling as loadMyTemplates.
     */
    public final void loadSchoolTemplates() {
        Action action = MessageFacade.getInstance().fetchNoticeTemplates().subscribe(new ValueListenerBase<MessageTemplateResponse>() {
            @Override
            public void onValue(MessageTemplateResponse response) {
                templateResponse.setValue(response);
                loadingState.setValue(false);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                loadingState.setValue(false);
            }
        });
        requests.addPresenters(action);
    }


    /**
     * Class templates use MessageFacade.fetchMessageTemplates; an error leaves templateResponse
     * unchanged.
     */
    public final void loadClassTemplates() {
        Action action = MessageFacade.getInstance().fetchMessageTemplates().subscribe(new ValueListenerBase<MessageTemplateResponse>() {
            @Override
            public void onValue(MessageTemplateResponse response) {
                templateResponse.setValue(response);
                loadingState.setValue(false);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                loadingState.setValue(false);
            }
        });
        requests.addPresenters(action);
    }

    /**
     * Group templates come from ClassroomMessageFacade; the handling matches the other loads.
     */
    public final void loadGroupTemplates() {
        Action action = ClassroomMessageFacade.getInstance().fetchMessageTemplates().subscribe(new ValueListenerBase<MessageTemplateResponse>() {
            @Override
            public void onValue(MessageTemplateResponse response) {
                templateResponse.setValue(response);
                loadingState.setValue(false);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                loadingState.setValue(false);
            }
        });
        requests.addPresenters(action);
    }

    /**
     * Personal templates come from TopicMessageManager; the handling matches the other loads.
     */
    public final void loadPersonalTemplates() {
        Action action = TopicMessageManager.getInstance().fetchMessageTemplates().subscribe(new ValueListenerBase<MessageTemplateResponse>() {
            @Override
            public void onValue(MessageTemplateResponse response) {
                templateResponse.setValue(response);
                loadingState.setValue(false);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                loadingState.setValue(false);
            }
        });
        requests.addPresenters(action);
    }

    /**
     * classId is passed unchanged to HomeworkRepository. This is the only load whose error path
     * also writes templateResponse, so observers never keep data from an earlier load after this
     * one fails.
     */
    public final void loadTemplatesById(String classId) {
        Action action = HomeworkRepository.getInstance().fetchMessageTemplates(classId).subscribe(new ValueListenerBase<MessageTemplateResponse>() {
            @Override
            public void onValue(MessageTemplateResponse response) {
                templateResponse.setValue(response);
                loadingState.setValue(false);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // Publish an empty template list so observers still receive a result
                MessageTemplateResponse response = new MessageTemplateResponse();
                // The group list is a non-null empty list rather than left unset.
                response.setTemplateGroupList(new ArrayList<>());
                templateResponse.setValue(response);
                loadingState.setValue(false);
            }
        });
        requests.addPresenters(action);
    }

    /**
     * Sends PunchCardFacade.closeBanner and ignores the result; EmptyBooleanCallback drops both
     * value and error, so neither LiveData changes.
     */
    public final void loadTemplateStatus() {
        Action action = PunchCardFacade.getInstance().closeBanner().subscribe(new EmptyBooleanCallback());
        requests.addPresenters(action);
    }

    /**
     * Hands every Action collected by the load methods to PresenterHolder.release in one call.
     */
    public final void cancelRequests() {
        requests.release();
    }

}
