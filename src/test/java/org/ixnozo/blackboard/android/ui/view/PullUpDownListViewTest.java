/*
 * Builds a PullUpDownListView with a listener that counts onLoadMore calls and switches loading
 * more on. It then clicks the last view of the list's wrapping adapter and expects exactly one
 * request for more.
 */
package org.ixnozo.blackboard.android.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** With loading more switched on, tapping the list's footer asks the listener for more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullUpDownListViewTest {

    @Test
    public void tappingTheFooterLoadsMore() {
        Context context = RuntimeEnvironment.getApplication();
        PullUpDownListView list = new PullUpDownListView(context);
        // The one-element array lets the anonymous listener update the count that the test
        // asserts.
        final int[] asked = {0};
        list.setListViewListener(new OnPullListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                asked[0]++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1));
        list.setPullLoadEnable(true);

        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added, so getAdapter returns that wrapper rather than the ArrayAdapter.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The ArrayAdapter is empty, so the last position, count minus one, is the footer;
        // performClick runs that view's click listener directly.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();

        assertEquals(1, asked[0]);
    }
}
