package org.ixnozo.blackboard.android.features.message.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.module.region.RegionHelper;
import com.common.module.rx.RxBusUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.model.Message;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ThrowingPredicate;
import org.ixnozo.blackboard.android.features.message.home.presenter.MessageListPresenter;
import org.ixnozo.blackboard.android.features.message.survey.convert.SurveyDraftStore;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.model.draft.ActivityDraft;
import org.ixnozo.blackboard.android.model.draft.HomeworkDraft;
import org.ixnozo.blackboard.android.model.draft.NoticeDraft;
import org.ixnozo.blackboard.android.model.draft.PunchDraft;
import org.ixnozo.blackboard.android.model.draft.TopicDraft;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public abstract class BaseMsgInfoFragment<T extends MessageListPresenter> extends BaseMsgListFragment<T> {
    ImageView draftIcon;
    private View noticeHintView;
    private View hintCloseView;
    TextView hintText;
    RelativeLayout emptyLayout;
    private int fromType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.fromType = getArguments().getInt("type_from_key", 1);
        }
        resetBadge();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_info_fragment, null);
        draftIcon = (ImageView) view.findViewById(R.id.iv_draft);
        hintText = (TextView) view.findViewById(R.id.txt_hint);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        emptyView = (BlankFillView) view.findViewById(R.id.empty_view);
        noticeHintView = view.findViewById(R.id.ll_notice_hint);
        hintCloseView = view.findViewById(R.id.iv_hint_close);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateHintVisibility();
    }

    private void updateHintVisibility() {
        boolean showHome = AppPreferences.getInstance(getContext()).isHomeNoticeHint() && !RegionHelper.instance.isNoticeShown(getContext()) && fromType == 0;
        if (showHome) {
            noticeHintView.setVisibility(View.VISIBLE);
            noticeHintView.setOnClickListener(new BaseMsgInfoClickListener(this));
            hintCloseView.setOnClickListener(new BaseMsgInfoAltClickListener(this));
        } else {
            noticeHintView.setVisibility(View.GONE);
        }
    }

    final void onNoticeClick(View v) {
        RegionHelper.instance.markNoticeShown(getContext());
    }

    final void onHintCloseClick(View v) {
        noticeHintView.setVisibility(View.GONE);
        AppPreferences.getInstance(getContext()).setHomeNoticeHint(false);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        hideEmptyLayout();
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_UPDATE", Message.class)
                .subscribe(message -> {
                    int item = ContentUtils.findIndex(getAdapter().getData(),
                            (ThrowingPredicate<Message>) t -> t.getId().equals(message.getId()));
                    if (item != -1) {
                        getAdapter().updateMessage(item, message);
                    }
                }));
        addDisposable(MessageFacade.getInstance().observeMessageIdChanges()
                .subscribe(new ValueListener.ValueListenerBase<String>() {
                    @Override
                    public void onValue(String s) {
                        refreshDraftIcon();
                    }
                }));
        refreshDraftIcon();
    }


    public void hideEmptyLayout() {
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showEmptyText() {
        super.showEmptyText();
    }

    private void refreshDraftIcon() {
        if (emptyLayout.getVisibility() != View.VISIBLE) {
            draftIcon.setVisibility(View.GONE);
            return;
        }
        //有草稿时显示草稿箱图标
        if (!NoticeDraft.hasDraft() && !hasPunchDraft()
                && !TopicDraft.hasDraft() && !SurveyDraftStore.hasDraft()
                && !ActivityDraft.hasDraft()
                && !HomeworkDraft.hasDraft()) {
            draftIcon.setVisibility(View.GONE);
        } else {
            draftIcon.setVisibility(View.VISIBLE);
        }
    }

    protected boolean hasPunchDraft() {
        return PunchDraft.hasDraft();
    }

}
