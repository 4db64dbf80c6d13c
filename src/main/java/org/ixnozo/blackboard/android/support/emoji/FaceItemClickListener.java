/*
 * Shared click listener for every emoji grid page. It reports each click to EventDispatcher, then
 * hands it to FacePagerAdapter.handleItemClick, which works out what the cell means.
 */
package org.ixnozo.blackboard.android.support.emoji;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class FaceItemClickListener implements AdapterView.OnItemClickListener {

  private final FacePagerAdapter pagerAdapter;

  FaceItemClickListener(FacePagerAdapter pagerAdapter) {
    this.pagerAdapter = pagerAdapter;
  }

  @Override
  public void onItemClick(AdapterView adapter, View v, int position, long id) {
    // The event is reported before the pager adapter acts on the click.
    EventDispatcher.onItemClick(this, adapter, v, position, id);
    pagerAdapter.handleItemClick(adapter, v, position, id);
  }
}
