/*
 * Lists the home-visit notes for one classroom and user, loaded from the visit-note facade when
 * the screen opens and on each pull-to-refresh; load-more is turned off. The notes live in
 * noteList, which the adapter is built with; each load refills it in place and hands it back
 * through setNotes. When the detail screen returns result code 4389 with a noteId, the matching
 * note is removed locally instead of reloading. Any scroll closes an open adapter menu.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.melnofen.common_module.R;
import com.common.module.facade.base.ui.BaseActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.VisitNoteFacade;
import com.ixravel.logic.model.visit.VisitNoteItem;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.features.classroom.adapter.VisitNoteAdapter;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class HomeVisitRemarkListActivity extends BaseActivity implements OnRefreshListener {
    @BindView(com.melnofen.common_module.R.id.titleView)
    TitleView titleView;
    @BindView(R.id.refresh_layout)
    RefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private String classroomId;
    private String userId;
    /**
     * The same list instance is given to the adapter and kept for the activity's lifetime. Loads
     * clear and refill it rather than replacing it.
     */
    private List<VisitNoteItem> noteList = new ArrayList<>();
    private VisitNoteAdapter adapter;

    public static void start(Activity activity, String classroomId, String userId) {
        Intent intent = new Intent(activity, HomeVisitRemarkListActivity.class);
        intent.putExtra("classroomId", classroomId);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(org.ixnozo.blackboard.android.R.layout.activity_class_home_visit_record);
        this.dispatchDelegateEvent();
        classroomId = getIntent().getStringExtra("classroomId");
        userId = getIntent().getStringExtra("userId");
        // The adapter is created before setupViews so that recyclerView.setAdapter there receives
        // a non-null adapter.
        adapter = new VisitNoteAdapter(this, noteList, userId);

        setupViews();
        // Calls the refresh callback directly to load the first page; refreshLayout.setEnableLoadMore(false) was
        // set in setupViews before this.
        onRefresh(refreshLayout);
    }

    private void setupViews(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll movement, even of one pixel, dismisses the adapter's open menu.
                if (adapter != null) {
                    adapter.dismissMenu();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        titleView.setTitleText(org.ixnozo.blackboard.android.R.string.home_visit_remark);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        titleView.setRightTextBtn(org.ixnozo.blackboard.android.R.string.add_to, view -> finish());
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The subscription is registered through addDisposable. finishRefresh is called both on a
        // value and on completion, so the refresh indicator stops in either case.
        addDisposable(VisitNoteFacade.getInstance()
                .listVisitNotes(classroomId, userId)
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object value) {
                        handleNotes((List<VisitNoteItem>) value);
                    }

                    public void handleNotes(List<VisitNoteItem> value) {
                        // A null result keeps the current notes, but the adapter is still reset
                        // and the refresh still stops.
                        if (value != null) {
                            noteList.clear();
                            noteList.addAll(value);
                        }
                        if (HomeVisitRemarkListActivity.this.adapter != null) {
                            HomeVisitRemarkListActivity.this.adapter.setNotes(noteList);
                        }
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        refreshLayout.finishRefresh();
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code; 4389 is what the detail screen
        // sets after a successful delete.
        if (resultCode == 4389) {
            long noteId;
            if (data != null && !noteList.isEmpty() && adapter != null) {
                // A missing extra falls back to 0L.
                noteId = data.getLongExtra("noteId", 0L);
                for (VisitNoteItem item : noteList) {
                    if (noteId == item.getNoteId()) {
                        // The loop breaks right after the removal, so only the first match goes
                        // and the list is not iterated further after it changes. For example,
                        // notes with ids 7 and 9 and a noteId of 9 leave only the note with id 7.
                        noteList.remove(item);
                        break;
                    }
                }
                adapter.setNotes(noteList);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
