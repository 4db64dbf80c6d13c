/*
 * Lets the user search for a private-chat recipient by display name among the members of the
 * supplied classrooms plus an extra user list, and hands the chosen user to a callback.
 * setSearchSources should be called before the user types, because every text change in the search
 * box runs searchUsers against whatever sources are stored at that moment. searchUsers rebuilds
 * the adapter's data from those sources. Tapping a row pops this fragment and then passes the user
 * to the callback. Each row calls findClassroom to decide whether to show a class label.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.facade.base.ui.BaseFragment;
import com.google.common.base.Optional;
import com.ixravel.commons.Callback;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.RoomMember;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.ui.widget.EditSearchView;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

/**
 * 私聊人员搜索页面
 */

public class PrivateReceiverSearchFragment extends BaseFragment {

    /**
     * Created together with the fragment, so the adapter already exists when onCreateView attaches
     * it and when searchUsers later replaces its data.
     */
    private PrivateReceiverSearchAdapter searchAdapter = new PrivateReceiverSearchAdapter();
    private List<User> extraUsers;
    private List<Classroom> classrooms;
    private Callback<User> userCallback;
    private BlankFillView blankView;

    /**
     * Stores the references as given. A null list is skipped during search, and a null callback
     * means that choosing a row only pops the fragment.
     */
    public void setSearchSources(List<User> extraUsers, List<Classroom> classrooms, Callback<User> userCallback) {
        this.extraUsers = extraUsers;
        this.classrooms = classrooms;
        this.userCallback = userCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_layout_template, null);
        rootView.findViewById(R.id.tv_search_cancel).setOnClickListener(new PrivateReceiverSearchClickListener(this));
        final EditSearchView searchView = (EditSearchView) rootView.findViewById(R.id.search_view);
        searchView.setSearchHint(getString(R.string.search_user));
        // Every text change toggles the clear button by emptiness and reruns the full search.
        // There is no delay between keystrokes.
        searchView.setOnTextChangedListener(s -> {
            if (TextUtils.isEmpty(s)) {
                searchView.setClearBtnVisibility(false);
            } else {
                searchView.setClearBtnVisibility(true);
            }

            searchUsers(s);
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_searchContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchAdapter);
        // Any change of scroll state, including the start of a drag, hides the soft keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                hideSoftInput();
            }
        });

        // This view is the adapter's empty view. searchUsers switches its text between the prompt
        // to enter keywords and the message to change the query.
        blankView = new BlankFillView(getContext()).setContentText(getString(R.string.enter_search_keywords)).setImageResource(R.drawable.img_100px_search);

        searchAdapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (adapter, view, position) -> selectUser((User) adapter.getData().get(position)));

        searchAdapter.setEmptyView(blankView);

        return rootView;
    }

    /**
     * Runs from the cancel button's listener. It pops the fragment first and then hides the
     * keyboard.
     */
    final void onBackClick(View button) {
        pop();
        hideSoftInput();
    }

    /**
     * Matching is a case-sensitive substring test on getDisplayName using String.contains.
     * Classroom members are added first, in classroom order, then the extra users. A user found in
     * two classrooms, or also in extraUsers, is added once for each occurrence. For example, the
     * keyword "an" matches "Dan" but not "Anna".
     */
    private void searchUsers(String keyword) {
        // 空字符串直接退出
        if (StringUtils.isEmpty(keyword)) {
            // An empty keyword clears the list and restores the prompt text, so the empty view
            // again asks for input rather than reporting no results.
            searchAdapter.setNewData(Collections.emptyList());
            blankView.setContentText(getString(R.string.enter_search_keywords));
            return;
        }

        List<User> filtered = new ArrayList<>();
        // 从所有班级中搜索出联系人
        if (classrooms != null) {
            for (Classroom classroom : classrooms) {
                List<? extends User> users = classroom.getMembers();
                for (User user : users) {
                    if (user.getDisplayName().contains(keyword)) {
                        filtered.add(user);
                    }
                }
            }
        }

        if (extraUsers != null) {
            for (User user : extraUsers) {
                if (user.getDisplayName().contains(keyword)) {
                    filtered.add(user);
                }
            }
        }

        // The text changes only when there are no results, since the empty view is shown only
        // while the list is empty.
        if (filtered.isEmpty()) {
            blankView.setContentText(getString(R.string.change_contact_query));
        }
        searchAdapter.setNewData(filtered);
    }

    /**
     * The fragment is popped before the callback runs, so the callback executes after this
     * fragment has left the stack.
     */
    private void selectUser(User parent) {
        pop();

        if (userCallback != null) {
            userCallback.execute(parent);
        }
    }

    /**
     * A user belongs to a classroom only if it is a RoomMember, its room id equals the classroom
     * id (compared null-safely), and that classroom's member list contains it. The first classroom
     * that matches wins. Users that are not RoomMembers, or a null classroom list, give absent.
     */
    private Optional<Classroom> findClassroom(User user) {
        if (classrooms == null || !(user instanceof RoomMember)) {
            return Optional.absent();
        }

        for (Classroom classroom : classrooms) {
            RoomMember member = ((RoomMember) user);
            if (StringUtils.equalsNullSafe(member.getRoomId(), classroom.getId())) {
                if (classroom.getMembers().contains(user)) {
                    return Optional.of(classroom);
                }
            }
        }
        return Optional.absent();
    }

    public class PrivateReceiverSearchAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

        private PrivateReceiverSearchAdapter() {
            // Starts with an empty list. searchUsers later replaces it through setNewData.
            super(R.layout.private_receiver_search_fragment_item, Collections.emptyList());
        }

        @Override
        protected void convert(BaseViewHolder helper, User item) {
            ImageLoaderUtils.loadAvatar(hostActivity, item.getAvatar(),  (ImageView) helper.getView(R.id.iv_avatar));
            helper.setText(R.id.tv_name, item.getDisplayName());

            Optional<Classroom> classroomOptional = findClassroom(item);
            // The label is the _class string followed by the classroom name. When no classroom is
            // found it is set to empty text, so a reused row does not keep the previous row's
            // label.
            helper.setText(R.id.tv_class_info, classroomOptional.isPresent() ? getString(R.string._class) + classroomOptional.get().getName() : "");
        }
    }
}
