/*
 * Searches classrooms by name or code across two lists supplied by the launching screen. launch
 * passes the lists through a static BehaviorSubject instead of the intent. onCreate subscribes to
 * it, and in that callback it sets up the cancel button, the search listener, the RecyclerView and
 * the BlankFillView empty state. Each text change filters both lists and hands the matches to
 * ClassListAdapter_new2 in mode 1. A ClassroomDetailPresenter built by createDetailPresenter
 * updates a row when a reminder is sent and removes it when a cancel succeeds.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.view.ToastHelper;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Classroom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassListAdapter_new2;
import org.ixnozo.blackboard.android.features.classroom.helper.ClassroomApplyHelper;
import org.ixnozo.blackboard.android.features.classroom.addressbook.ClassroomDetailPresenter;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.ui.widget.EditSearchView;

public class ClassSearchActivity extends MvpActivity {
    /**
     * Static, so it is shared by every instance and keeps the last lists pushed after the activity
     * closes. Because it replays its latest value, a new subscriber gets the lists of the most
     * recent launch.
     */
    private static io.reactivex.subjects.BehaviorSubject<ClassroomLists> searchSubject = io.reactivex.subjects.BehaviorSubject.create();

    private List<ClassListAdapter_new2.ClassroomWrapper> classrooms;
    private List<ClassListAdapter_new2.ClassroomWrapper> secondClassrooms;

    private ClassListAdapter_new2 adapter;
    private EditSearchView searchView;
    private RecyclerView recyclerView;
    private BlankFillView blankView;
    private ClassroomDetailPresenter detailPresenter;
    private ClassroomDetailPresenter.View.EmptyView presenterListener;

    public static void launch(Activity fromActivity, List<ClassListAdapter_new2.ClassroomWrapper> classrooms
            , List<ClassListAdapter_new2.ClassroomWrapper> secondClassrooms) {
        Intent intent = new Intent(fromActivity, ClassSearchActivity.class);

        ClassroomLists classroomLists = new ClassroomLists();

        // Null or empty inputs leave the field null; filterClassrooms returns early for a null
        // list.
        if (classrooms != null && !classrooms.isEmpty()) classroomLists.firstList = classrooms;
        if (secondClassrooms != null && !secondClassrooms.isEmpty())
            classroomLists.secondList = secondClassrooms;

        // Pushed before startActivity, so the value is already held when the new activity
        // subscribes.
        searchSubject.onNext(classroomLists);
        fromActivity.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        return createDetailPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_class_search);

        this.searchView = (EditSearchView) findViewById(R.id.esv_class_search);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_search_result);
        this.searchView.setSearchHint(getString(R.string.search));

        this.adapter = new ClassListAdapter_new2(this, new ArrayList<>());
        // The helper receives detailPresenter as it stands here; that field is only assigned in
        // createDetailPresenter, which createPresenter calls.
        this.adapter.setCardListener(new ClassroomApplyHelper(this, detailPresenter));
        this.adapter.setMode(1);

        addDisposable(
                searchSubject.throttleFirst(1000, TimeUnit.SECONDS).subscribe(searchLists -> {
                    classrooms = searchLists.firstList;
                    secondClassrooms = searchLists.secondList;

                    findViewById(R.id.tv_search_cancel).setOnClickListener(this::onBackClick);

                    searchView.setOnTextChangedListener(query -> {
                        List<ClassListAdapter_new2.ClassroomWrapper> results = new ArrayList<>();
                        List<ClassListAdapter_new2.ClassroomWrapper> results2 = new ArrayList<>();

                        filterClassrooms(query, results, classrooms);
                        filterClassrooms(query, results2, secondClassrooms);

                        // This check comes first, so an empty query, which matches every classroom
                        // because contains("") is true, is handled by the next branch instead.
                        if (results.isEmpty() && results2.isEmpty()) {
                            blankView.setContentText(getString(R.string.no_search_results));
                        }

                        // An empty query clears both result lists and shows the prompt text
                        // instead of the full list.
                        if (TextUtils.isEmpty(query)) {
                            blankView.setContentText(getString(R.string.enter_search_keywords));
                            results = Collections.emptyList();
                            results2 = Collections.emptyList();
                        }

                        adapter.setClasses(results, results2);
                    });

                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    blankView = new BlankFillView(this);
                    blankView.setImageResource(R.drawable.img_100px_search)
                            .setContentText(getString(R.string.enter_search_keywords));
                    adapter.setEmptyView(blankView);
                    recyclerView.setAdapter(adapter);
                }));
    }

    final void onBackClick(View view) {
        finish();
    }

    /**
     * Appends matches from collection to result. Wrappers with no classroom are skipped, and the
     * match is a case-sensitive substring test on name or code. For example "3" matches the name
     * "Class 3" or the code "30512".
     */
    private void filterClassrooms(String query, List<ClassListAdapter_new2.ClassroomWrapper> result
            , List<ClassListAdapter_new2.ClassroomWrapper> collection) {
        if (collection == null || collection.isEmpty()) return;
        for (ClassListAdapter_new2.ClassroomWrapper classroom : collection) {
            if (classroom.getClassroom() == null) continue;
            if (classroom.getClassroom().getName().contains(query)
                    || classroom.getClassroom().getCode().contains(query)) {
                result.add(classroom);
            }
        }
    }

    protected ClassroomDetailPresenter createDetailPresenter() {
        this.presenterListener = new ClassroomDetailPresenter.View.EmptyView() {

            @Override
            public void onRemindSent(Classroom classroom) {
                // Finds the first adapter row whose classroom id equals the updated one and swaps
                // in the new classroom object.
                int size = adapter.getData().size();
                for (int i = 0; i < size; i++) {
                    ClassListAdapter_new2.ClassroomWrapper object =
                            (ClassListAdapter_new2.ClassroomWrapper) adapter.getItem(i);
                    if (object != null && object.getClassroom() != null) {
                        Classroom target = object.getClassroom();
                        if (StringUtils.equalsNullSafe(classroom.getId(), target.getId())) {
                            object.setClassroom(classroom);
                            // Adapter data indexes exclude headers, so the header count is added.
                            // With one header, data index 2 is refreshed at position 3.
                            adapter.notifyItemChanged(i + adapter.getHeaderLayoutCount());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onStatusUpdated(boolean cancel, String classroomId) {
                ToastHelper.ToastUtils.show(cancel ? R.string.common_cancel_success : R.string.common_cancel_failure);
                if (cancel) {
                    int size = adapter.getData().size();
                    for (int i = 0; i < size; i++) {
                        ClassListAdapter_new2.ClassroomWrapper object =
                                (ClassListAdapter_new2.ClassroomWrapper) adapter.getItem(i);
                        if (object != null && object.getClassroom() != null) {
                            if (StringUtils.equalsNullSafe(classroomId, object.getClassroom().getId())) {
                                // The matching wrapper is removed from secondClassrooms as well as
                                // from the adapter, so later searches no longer return it.
                                secondClassrooms.remove(object);
                                adapter.getData().remove(i);
                                adapter.notifyItemRemoved(i + adapter.getHeaderLayoutCount());
                                break;
                            }
                        }
                    }
                }
            }
        };

        this.detailPresenter = new ClassroomDetailPresenter(presenterListener);
        return detailPresenter;
    }

    /**
     * Carries the two lists through searchSubject; a field stays null when its list was null or
     * empty at launch.
     */
    private static class ClassroomLists {
        List<ClassListAdapter_new2.ClassroomWrapper> firstList;
        List<ClassListAdapter_new2.ClassroomWrapper> secondList;
    }
}
