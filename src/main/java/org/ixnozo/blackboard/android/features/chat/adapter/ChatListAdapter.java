/*
 * Lists chat conversations in a RecyclerView, adding a search header and a footer row only while
 * loadCompleted is false. loadCompleted is set only by the constructor, so that layout lasts for
 * the adapter's life: with it false, position 0 is search, the last position is the footer and
 * conversations sit in between shifted by one; with it true, positions map straight onto
 * chattingModels. onCreateViewHolder and onBindViewHolder both branch on getItemViewType, and
 * conversation rows are bound by ConversationViewHolder with the presenter.
 */
package org.ixnozo.blackboard.android.features.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.module.facade.base.ui.ActivityStack;
import com.ixravel.logic.model.ChattingModel;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.conversation.ConversationViewHolder;
import org.ixnozo.blackboard.android.features.chat.conversation.EmptyViewHolder;
import org.ixnozo.blackboard.android.features.chat.fragment.PrivateChattingUserSearchFragment;
import org.ixnozo.blackboard.android.features.chat.presenter.PrivateChattingListPresenter;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.mvvm.BindingViewHolder;

public class ChatListAdapter extends RecyclerView.Adapter {

    //0 正常会话
    //1001 底部
    //1002 头部,搜索
    private static final int CONTACT_PERSON = 0;
    private static final int SEARCH = 1002;
    private static final int FOOTER = 1001;

    private Context context;

    private PrivateChattingListPresenter itemFactory;

    /**
     * Held by reference, not copied; setChattingModels swaps it, and getItemCount treats null as
     * empty.
     */
    private List<ChattingModel> chattingModels;

    private boolean loadCompleted;

    public ChatListAdapter(Context context, PrivateChattingListPresenter itemFactory,
                           List<ChattingModel> chattingModels,
                           boolean loadCompleted) {
        this.context = context;
        this.itemFactory = itemFactory;
        this.chattingModels = chattingModels;
        this.loadCompleted = loadCompleted;

    }

    /**
     * Replaces the list and rebinds every row; header and footer presence does not change.
     */
    public void setChattingModels(List<ChattingModel> chattingModels) {
        this.chattingModels = chattingModels;
        notifyDataSetChanged();
    }

    /**
     * Any code other than SEARCH and FOOTER, CONTACT_PERSON included, gets a conversation holder.
     */
    public BindingViewHolder buildViewHolder(ViewGroup parent, int viewType) {

        if (viewType == SEARCH) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.click_search_view, parent, false);
            return new HeaderViewHolder(itemView);

        } else if (viewType == FOOTER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.slip_foot_view, parent, false);
            return new EmptyViewHolder(itemView);

        } else {
            // Inflated against the parent, so the root layout params from the XML are applied.
            View itemView = LayoutInflater.from(context).inflate(R.layout.slip_contact_person_list_item, parent, false);
            // Each conversation holder gets the presenter and the loadCompleted value fixed at
            // construction.
            ConversationViewHolder personViewHolder = new ConversationViewHolder(itemView, itemFactory, loadCompleted);
            return personViewHolder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BindingViewHolder) holder,position);
    }

    @Override
    public int getItemViewType(int position) {
        //没有加载完成,需要加入额外的type
        int viewType = CONTACT_PERSON;
        // With loadCompleted false and three models, getItemCount is 5: position 0 is SEARCH, 4 is
        // FOOTER and 1 to 3 are conversations; with no models the count is 2 and only those two
        // rows show.
        if (!loadCompleted) {
            if (position == 0) {//header
                viewType = SEARCH;
            } else if (position == getItemCount() - 1) {//footer
                viewType = FOOTER;
            }
        }
        return viewType;
    }

    /**
     * Recomputes the view type from the position, so the holder casts assume buildViewHolder
     * created the class matching that type.
     */
    public void bindItem(BindingViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType != SEARCH && viewType != FOOTER) {//都不是,说明是需要绑定数据的
            // Subtracting the header count maps position 1 to model 0 while the header is present;
            // positions outside the list are skipped silently.
            position = position - getHeaderCount();
            if (position < 0 || position >= chattingModels.size()) {
                return;
            }
            holder.bind(chattingModels.get(position));
        } else if (viewType == SEARCH) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.bindClick();
        } else if (viewType == FOOTER) {
            EmptyViewHolder foot = (EmptyViewHolder) holder;
            // The footer shows its empty state when there are no conversations, whether the list
            // is null or empty.
            foot.showEmptyState(chattingModels == null || chattingModels.isEmpty());
        }
    }


    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + ((chattingModels != null) ? chattingModels.size() : 0);
    }

    /**
     * Header and footer counts are both 1 while loadCompleted is false and 0 after, so they always
     * appear together.
     */
    public int getHeaderCount() {
        if (!loadCompleted) {
            return 1;
        } else {
            return 0;
        }
    }

    private int getFooterCount() {
        if (!loadCompleted) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Inner, not static, so its constructor can read the adapter's context for the label.
     */
    class HeaderViewHolder extends BindingViewHolder {

        private LinearLayout searchContainer;
        private TextView searchText;

        HeaderViewHolder(View view) {
            super(view);
            searchContainer = view.findViewById(R.id.search_container);
            searchText = view.findViewById(R.id.tv_search);
            searchText.setText(context.getResources().getString(R.string.search));
        }

        /**
         * The click listener is set on each bind; bind(Object) stays empty because bindItem calls
         * this method instead.
         */
        public void bindClick() {
            searchContainer.setOnClickListener(ChatListAdapter::onSearchClick);
        }

        @Override
        public void bind(Object item) {
            //NA
        }
    }

    /**
     * Opens user search inside the MainFragment of the MainActivity found on the activity stack;
     * if either is missing, the click does nothing.
     */
    static void onSearchClick(View v) {
        MainActivity mainActivity = ActivityStack.getInstance().findActivity(MainActivity.class);
        if (mainActivity != null) {
            MainFragment mainFragment = mainActivity.getMainFragment();
            if (mainFragment != null) {
                mainFragment.start(new PrivateChattingUserSearchFragment());
            }
        }
    }
}
