/*
 * Lets the user search the people they have private conversations with by display name. The
 * presenter hands the conversation list to showList, and setUsers keeps a sorted copy in allUsers.
 * Each edit of the search text rebuilds matchedUsers from that copy and gives it to the adapter,
 * which holds the same list. buildPresenter creates that adapter, so it has to run before
 * onCreateView attaches it to the recycler view. A true value on the quit bus subject, the cancel
 * button and the back key all pop the fragment.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.rx.RxBusUtils;
import com.ixravel.commons.ListSorter;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.ChattingModel;
import com.ixravel.logic.model.User;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatListAdapter;
import org.ixnozo.blackboard.android.features.chat.presenter.PrivateChattingListPresenter;
import org.ixnozo.blackboard.android.features.chat.view.ConversationListView;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpMainFragment;
import org.ixnozo.blackboard.android.ui.widget.EditSearchView;

public class PrivateChattingUserSearchFragment extends MvpMainFragment implements ConversationListView {
    @BindView(R.id.searchlayout)
    EditSearchView searchLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Stays null until buildPresenter runs. It is built around matchedUsers, so filling that list
     * is what feeds the displayed rows.
     */
    private ChatListAdapter userAdapter = null;
    @BindView(R.id.blank_view)
    BlankFillView blankView;

    /**
     * Full sorted copy of the presenter's list and the source of every search. setUsers clears and
     * refills it rather than replacing it.
     */
    private List<ChattingModel> allUsers = new ArrayList<>();
    /**
     * Same list object the adapter was given. It is cleared and refilled on each search and never
     * reassigned, so the adapter and this field stay in step.
     */
    private List<ChattingModel> matchedUsers = new ArrayList<>();

    @Override
    public void showDeleteFailure() {
        // no impl
    }

    @Override
    public void showList(Object list) {
        // Unchecked cast: a list of another element type passes here and only fails with
        // ClassCastException once its elements are read as ChattingModel.
        setUsers((List<ChattingModel>) list);
    }

    @Override
    public void updateConversation(ChattingModel model) {
        // no impl
    }

    @Override
    public void removeConversation(ChattingModel model) {
        // no impl
    }

    @Override
    public void showChattingList(Object list) {
        onUsersUpdated((List<ChattingModel>) list);
    }

    public void onUsersUpdated(List<ChattingModel> users) {
        // no impl
    }

    @Override
    public void refreshList() {
        // no impl
    }

    @Override
    public void finishRefresh() {
        // no impl
    }



    @Override
    protected BasePresenter createPresenter() {
        // Delegates to buildPresenter, which also creates the adapter that needs the presenter.
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for a Boolean on the bus subject with this key. True pops this screen and false
        // is ignored; the subscription is handed to addDisposable.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PRVATE_CHATTING_SEARCH_QUIT", Boolean.class)
            .subscribe(ok -> {
                if (ok) {
                    pop();
                }
            }));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_chatting_search, null);

        // Fills the bound view fields. searchLayout, recyclerView and blankView are null before
        // this, and everything below uses them.
        bindViews(view);

        LinearLayoutManager manager = new LinearLayoutManager(hostContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(userAdapter);

        ((PrivateChattingListPresenter) presenter).getDisposables();

        // matchedUsers is empty at this point, so the screen opens on the search tip rather than
        // on an empty list.
        showBlankTips();

        bindSearchListener();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchLayout.setSearchHint(getResources().getString(R.string.private_chat_search_hint));
    }

    protected PrivateChattingListPresenter buildPresenter(){
        PrivateChattingListPresenter presenter = new PrivateChattingListPresenter(this);
        // The adapter receives matchedUsers itself, not a copy made here, so later changes to that
        // list are what it shows.
        userAdapter = new ChatListAdapter(getContext(),presenter, matchedUsers,true);
        return presenter;
    }


    /**
     * A null list is ignored and keeps the previous users. Shown results are not refreshed here;
     * new users appear in matches only on the next text change.
     */
    public void setUsers(List<ChattingModel> users) {
        if (users != null) {
            allUsers.clear();
            allUsers.addAll(users);
            Comparator<ChattingModel> comparator = (model1, model2) -> {
                // Orders by display name with the default-locale Collator. A model with no user
                // compares as the empty string, so it sorts first; for example, Bob, (no user),
                // Alice becomes (no user), Alice, Bob.
                Collator collator = Collator.getInstance();
                User user1 = model1.getUser();
                User user2 = model2.getUser();
                CollationKey pk1 = collator.getCollationKey(user1 == null ? "" : user1.getDisplayName());
                CollationKey pk2 = collator.getCollationKey(user2 == null ? "" : user2.getDisplayName());
                return pk1.compareTo(pk2);
            };
            ListSorter.sort(allUsers, comparator);
        }
    }

    @OnClick({R.id.clear_btn, R.id.cancel_btn})
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.clear_btn:
                break;
            case R.id.cancel_btn:
                // Pops first, then hides the keyboard still open for the search field.
                pop();
                hideSoftInput();
                break;
        }
    }

    private void showBlankTips() {
        blankView.setContentText(getResources().getString(R.string.contact_search_tips))
                .setImageResource(R.drawable.img_100px_search);
        blankView.setVisibility(View.VISIBLE);
    }

    private void bindSearchListener() {
        searchLayout.setOnTextChangedListener(s -> {
            // An empty query clears the matches even if no users have loaded, which brings back
            // the search tip below.
            if (TextUtils.isEmpty(s)) {
                searchLayout.setClearBtnVisibility(false);
                matchedUsers.clear();
                userAdapter.setChattingModels(matchedUsers);
            } else {
                searchLayout.setClearBtnVisibility(true);
                // With no users loaded, matchedUsers is left as it was after the last query.
                if (!allUsers.isEmpty()) {
                    matchedUsers.clear();
                    for (ChattingModel user : allUsers) {
                        // String.contains is a case-sensitive substring test: the query li matches
                        // Alice, but AL does not. Conversations without a user are skipped.
                        if (user.getUser() != null && user.getUser().getDisplayName().contains(s)) {
                            matchedUsers.add(user);
                        }
                    }
                    userAdapter.setChattingModels(matchedUsers);

                }
            }
            // Visibility follows the adapter's count. With no rows, an empty query shows the
            // search tip and a non-empty one shows the no-result text, both with the same search
            // image.
            if (userAdapter.getItemCount() > 0) {
                blankView.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(s)) {
                    blankView.setContentText(getResources().getString(R.string.contact_search_tips))
                            .setImageResource(R.drawable.img_100px_search);
                } else {
                    blankView.setContentText(getResources().getString(R.string.no_search_result))
                            .setImageResource(R.drawable.img_100px_search);
                }
                blankView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // searchLayout is null before binding or after unbind, so the keyboard is only hidden
        // while the views are bound.
        if (searchLayout != null) {
            // Hides the keyboard when the screen is paused.
            hideSoftInput();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back always pops this screen and reports the event as handled.
        pop();
        return true;
    }
}
