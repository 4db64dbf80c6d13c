/*
 * Shows the user's favorited messages and weekly items in a pull-to-refresh list that loads 18
 * entries per page. requestFavorites fetches a page, starting from offset 0 on refresh or from
 * lastTimestamp on load-more. toMessageList merges weekly items and ordinary messages newest
 * first, and showMessages fills the adapter before onDataLoaded closes the spinners and saves the
 * next cursor. The adapter's data list is state shared by page loads, local deletions and sender
 * binding. Event-bus subjects and facade observers registered in onCreate either remove one item
 * in place or reload the first page.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.rx.RxBusUtils;
import com.google.common.collect.Lists;
import com.ixravel.commons.ListSorter;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.chathelper.SenderBinder;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.FavoriteDataResponse;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.HistoryMessage;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.WeeklyMsg;
import com.ixravel.logic.model.notice.Notice;
import com.ixravel.logic.present.MessageFilter;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageAdapter;
import org.ixnozo.blackboard.android.features.message.home.track.HomeAdapterListener;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.utils.LogUtils;

/**
 * 用户收藏页
 */

public class FavoritesActivity extends PagerActivity<FavoriteDataResponse>
        implements OnLoadMoreListener, OnRefreshListener {

    private BlankFillView emptyView;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private MessageAdapter adapter;
    /**
     * Cursor for the next load-more request, 0 until a page reports more data; it is only
     * overwritten when a response has more pages.
     */
    private long lastTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);
        initTitle();
        initViews();
        // The first load runs by calling onRefresh directly, so it fetches offset 0 without
        // waiting for a pull gesture.
        onRefresh(refreshLayout);
        // Removes the first message whose id matches; breaking right after remove stops the
        // for-each loop from advancing over the modified list, which would throw
        // ConcurrentModificationException.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "DELETE_FAVORITE_MESSAGE", String.class).subscribe(messageId -> {
            if (adapter == null) return;
            List<Message> messages = adapter.getData();
            for (Message ms : messages) {
                if (ms.getId().equals(messageId)) {
                    messages.remove(ms);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
        },LogUtils::logThrowable));
        // Any message change reloads the first page, which clears and replaces the list, so pages
        // already loaded by load-more are dropped.
        addDisposable(MessageFacade.getInstance().observeMessageChanges().listen(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                handleValue((MessageFilter) value);
            }

            public void handleValue(MessageFilter value) {
                if (!isActivityDestroyed()) {
                    requestFavorites(false);
                }
            }
        }));
        // Fills sender details into the loaded messages whenever the user list changes, and
        // redraws only when bindSenders reports a change.
        addDisposable(ClassroomUserFacade.getInstance().observeUsers().listen(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                handleValue((List<User>) value);
            }

            public void handleValue(List<User> value) {
                if(adapter!=null) {
                    if (SenderBinder.bindSenders(adapter.getData(), value)) adapter.notifyDataSetChanged();
                }
            }
        }));
        // A newly collected weekly item is not in local data, so the list is fetched again to
        // merge it in timestamp order.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "ONE_WEEKLY_COLLECTED",String.class).subscribe(string -> {
            if (isActivityDestroyed()) {
                return;
            }
            onRefresh(refreshLayout);
        }));
        // Cancelling a weekly favorite removes that entry by id locally, with no network request.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "ONE_WEEKLY_CANCEL_COLLECT",String.class).subscribe(string -> {
            if (isActivityDestroyed()) {
                return;
            }
            //取消周报收藏刷新
            if (!TextUtils.isEmpty(string)&&adapter!=null&&!adapter.getData().isEmpty()) {
                List<Message> messages = adapter.getData();
                int index=-1;
                for (int i=0;i<messages.size();i++){
                    if(string.equals(messages.get(i).getId())){
                        index=i;
                        break;
                    }
                }
                if(index>=0) {
                    messages.remove(index);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter before release means the RecyclerView no longer drives an adapter
        // that has been released.
        if(recyclerView!=null)recyclerView.setAdapter(null);
        if(adapter!=null)adapter.release();
    }

    private void initViews() {
        emptyView = findViewById(R.id.blankFillView);
        refreshLayout = findViewById(R.id.refreslayout);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    private void initTitle() {
        getTitleView().setTitleText(getString(R.string.me_setting_collection));
    }

    /**
     * The first response creates the adapter around the given list, ignoring loadMore. Later
     * responses append on load-more, or clear and refill on refresh, changing the list object the
     * adapter already holds.
     */
    private void showMessages(HistoryMessage response, List<Message> messages, boolean loadMore) {
        if (adapter == null) {
            adapter = new MessageAdapter(this, messages, null);
            adapter.setCallback(new HomeAdapterListener() {});
            recyclerView.setAdapter(adapter);
        } else {
            List<Message> list = adapter.getData();
            if (loadMore) {
                list.addAll(messages);
            } else {
                list.clear();
                list.addAll(messages);
            }
        }
        adapter.notifyDataSetChanged();
        onDataLoaded(response);
    }


    /**
     * Both refresh and load-more indicators are finished whichever one ran. Load-more stays
     * enabled only while the server reports more. A final page leaves the old cursor unused
     * because load-more is then off.
     */
    private void onDataLoaded(HistoryMessage response) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (response.isHasMore()) {
            refreshLayout.setEnableLoadMore(true);
            lastTimestamp = response.getLastTimestamp();
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        updateEmptyView();
    }

    /**
     * Relies on the adapter existing; every caller runs it after the adapter is created or checked
     * for null.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            if (adapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setImageResource(R.drawable.img_100px_collect).setContentText(getResources().getString(R.string.list_empty_prompt_longclick));
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestFavorites(false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestFavorites(true);
    }

    /**
     * Page size is 18; a refresh sends timestamp 0 and load-more sends the saved cursor. Results
     * arriving after the activity is destroyed are dropped.
     */
    private void requestFavorites(final boolean loadMore) {
        addDisposable(MessageFacade.getInstance().fetchFavorites(loadMore ? lastTimestamp : 0, 18).addObserver(showEmpty2()).listen(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                handleValue((FavoriteDataResponse) value);
            }

            public void handleValue(FavoriteDataResponse response) {
                if (isActivityDestroyed()) return;
                showMessages(response, toMessageList(response), loadMore);
            }
        }));
    }

    /**
     * Each weekly item becomes a NEWS_WEEKLY Message keeping its id and timestamp. Its Notice
     * carries one link built from the item's url, image and title, plus its type. Ordinary
     * messages are then appended, and the whole list is sorted by descending timestamp: 100
     * (weekly), 300, 200 becomes 300, 200, 100. Each page is sorted on its own before being
     * appended.
     */
    private List<Message> toMessageList(FavoriteDataResponse response) {
        List<Message> messages = new ArrayList<>();
        List<WeeklyMsg> weeklyMsgs = response.getWeeklyMsgList();
        for (WeeklyMsg w : weeklyMsgs) {
            Message m = new Message();
            m.setCategory(Message.Category.NEWS_WEEKLY);
            m.setId(w.getId());
            m.setTimestamp(w.getTimestamp());
            Notice n = new Notice();
            Extras.ExtrasLink link = new Extras.ExtrasLink();
            link.setUrl(w.getUrl());
            link.setImage(w.getImage());
            link.setTitle(w.getTitle());
            Extras e = new Extras();
            e.setLinks(Lists.newArrayList(link));
            e.setMessageType(w.getType());
            n.setExtras(e);
            m.setNotice(n);
            messages.add(m);
        }
        messages.addAll(response.getMessages());
        ListSorter.sort(messages, (o1, o2) -> Long.compare(o2.getTimestamp(), o1.getTimestamp()));
        return messages;
    }

    /**
     * After the base class runs, reloads the first page of favorites.
     */
    @Override
    public void finishRefresh() {
        super.finishRefresh();
        requestFavorites(false);
    }
}
