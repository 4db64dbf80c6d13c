/*
 * Builds the growth tab's column list from a GrowthHomePresenter. The columns LiveData redraws the
 * list, and the count LiveData drives the tab badge on the main screen through an RxBus event.
 * Data refreshes once when the view is created, and again whenever a "REFRESH_TAB_DATA" event
 * carries this tab's index. The presenter is made in onViewCreated and disposed in onDestroy.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.module.rx.RxBusUtils;
import com.ixravel.logic.model.growth.GrowthColumn;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.activity.GrowthRecordActivity;
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthHomePresenter;
import org.ixnozo.blackboard.android.features.main.fragment.BaseMainFragment;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * Tab 2 of the main screen: the growth columns sent by the server, in their groups. The growth
 * record column opens the record list; the others open their page. New replies mark the tab.
 */
public class GrowthMainFragment extends BaseMainFragment {

    /**
     * One value both tags the outgoing badge events and picks which refresh events apply to this
     * fragment.
     */
    private static final int TAB_INDEX = 2;

    private GrowthHomePresenter presenter;
    private LinearLayout columnsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_growth_main, container, false);
        columnsView = view.findViewById(R.id.ll_growth_columns);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new GrowthHomePresenter();
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so
        // showColumns only touches the current columnsView.
        presenter.getColumns().observe(getViewLifecycleOwner(), this::showColumns);
        presenter.getCount().observe(getViewLifecycleOwner(), count -> RxBusUtils.postEvent(
                "PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", MainFragment.TabBadge.of(TAB_INDEX, count > 0 ? count : -1)));
        // The subject is keyed by this fragment and the event name, and its subscription goes to
        // addDisposable. Events with any other tab index are ignored.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "REFRESH_TAB_DATA", Integer.class).subscribe(tab -> {
            if (tab == TAB_INDEX) {
                presenter.refresh();
            }
        }));
        presenter.refresh();
    }

    private void showColumns(List<List<GrowthColumn>> groups) {
        // Old rows are cleared first so each emission replaces the whole list. A null emission
        // leaves the list empty.
        columnsView.removeAllViews();
        if (groups == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (List<GrowthColumn> group : groups) {
            // One spacer goes before each group, attached at once, so two groups lay out as
            // spacer, columns, spacer, columns.
            inflater.inflate(R.layout.item_growth_column_space, columnsView, true);
            for (GrowthColumn column : group) {
                View item = inflater.inflate(R.layout.item_growth_column, columnsView, false);
                ((TextView) item.findViewById(R.id.tv_growth_column_title)).setText(column.getTitle());
                ((TextView) item.findViewById(R.id.tv_growth_column_subtitle)).setText(column.getSubtitle());
                TextView unread = item.findViewById(R.id.tv_growth_column_unread);
                // The badge shows when the column has new content or a positive unread count. It
                // shows a number only when the count is positive, so hasNew with zero unread gives
                // an empty badge.
                unread.setVisibility(column.isHasNew() || column.getUnRead() > 0 ? View.VISIBLE : View.GONE);
                unread.setText(column.getUnRead() > 0 ? String.valueOf(column.getUnRead()) : "");
                ImageView icon = item.findViewById(R.id.iv_growth_column_icon);
                Glide.with(this).load(column.getIcon()).into(icon);
                item.setOnClickListener(v -> openColumn(column));
                columnsView.addView(item);
            }
        }
    }

    private void openColumn(GrowthColumn column) {
        // Putting the constant first keeps a null type from throwing; such a column opens its URL.
        if (GrowthColumn.GROWTH_RECORD.equals(column.getType())) {
            GrowthRecordActivity.start(requireActivity());
        } else {
            ContentUtils.openUrl(requireContext(), column.getUrl());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null presenter means the fragment was destroyed before onViewCreated ran.
        if (presenter != null) {
            presenter.dispose();
        }
    }
}
