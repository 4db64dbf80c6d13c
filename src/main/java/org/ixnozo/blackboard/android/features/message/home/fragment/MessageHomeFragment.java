/*
 * Builds the Messages tab from a ViewPager of category pages, a TabLayout bound to it, and a
 * button that opens the same categories in a dialog so the user can jump to one.
 * HomeWiewModel-free logic lives here only for visibility: the view model decides whether the live
 * category exists, and each change rebuilds the titles and tab views. The fragment stores its own
 * support visibility in visible. showPages pushes that value, together with the current page, to
 * the adapter.
 */
package org.ixnozo.blackboard.android.features.message.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.fragment.BaseMainFragment;
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageCategoryPagerAdapter;
import org.ixnozo.blackboard.android.features.message.home.viewmodel.HomeViewModel;
import org.ixnozo.blackboard.android.ui.dialog.MessageCategoryDialog;

/**
 * The Messages tab: the category tabs (全部 and each kind, 直播 when the live permission allows it)
 * over a pager of their pages, and the control that opens the same categories as a grid
 * ({@link MessageCategoryDialog}) to select one.
 */
public class MessageHomeFragment extends BaseMainFragment {

    private HomeViewModel viewModel;
    private MessageCategoryPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the view model's last value, so the category dialog offers the same categories as the
     * tabs.
     */
    private boolean showLive;
    /**
     * Holds the last value passed to showPages. Page changes and permission updates send it again,
     * because neither callback knows on its own whether the fragment is shown.
     */
    private boolean visible;

    public static MessageHomeFragment newInstance() {
        MessageHomeFragment fragment = new MessageHomeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_message_home, container, false);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        adapter = new MessageCategoryPagerAdapter(getChildFragmentManager(), requireContext());
        // the 全部 page's guides wait for the first tab to be the one shown
        adapter.setAdapter(() -> viewPager.getCurrentItem());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Sends the stored visibility again so the first page's flag follows the new
                // index. For example, moving from page 0 to page 2 turns it off.
                showPages(visible);
            }
        });
        view.findViewById(R.id.iv_category).setOnClickListener(v -> showCategories());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(HomeViewModel.class);
        viewModel.getShowLiveTab().observe(getViewLifecycleOwner(), show -> {
            // Boolean.TRUE.equals treats a null value from the LiveData as false, which hides the
            // live tab.
            showLive = Boolean.TRUE.equals(show);
            adapter.updateTitles(viewModel.buildCategoryItems(requireContext(), showLive));
            // After the titles change, each tab gets its custom view from the adapter again.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
            }
            showPages(visible);
        });
        // Starts the permission load, whose result arrives through the observer above. Until then
        // showLive stays false.
        viewModel.loadLiveTabPermission();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        showPages(true);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        showPages(false);
    }

    /** Tells the pages whether they show: the categories' pulls, and the 全部 page while it is the tab shown. */
    private void showPages(boolean shown) {
        visible = shown;
        // adapter is set only in onCreateView. A call before that only stores the flag, and a
        // later showPages call sends it.
        if (adapter != null) {
            adapter.setCategoriesUserVisible(shown);
            // The info page is index 0. It counts as visible only while the fragment is shown and
            // the pager is on the first item.
            adapter.setInfoUserVisible(shown && viewPager.getCurrentItem() == 0);
        }
    }

    private void showCategories() {
        // A one-element array lets the callback refer to the dialog it is passed to, so a pick
        // both moves the pager and dismisses the dialog.
        MessageCategoryDialog[] dialog = new MessageCategoryDialog[1];
        dialog[0] = new MessageCategoryDialog(requireActivity(), viewPager.getCurrentItem(), showLive, position -> {
            viewPager.setCurrentItem(position);
            dialog[0].dismiss();
        });
        dialog[0].show();
    }
}
