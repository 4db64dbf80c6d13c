/*
 * Click listener for a template row that reports the click to EventDispatcher and then calls the
 * adapter's onItemClick with the row view captured at construction and the clicked view.
 */
package org.ixnozo.blackboard.android.features.message.template.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TemplateItemClickListener implements View.OnClickListener {

  private final TemplateGroupAdapter adapter;
  private final View itemView;

  TemplateItemClickListener(TemplateGroupAdapter adapter, View itemView) {
    this.adapter = adapter;
    this.itemView = itemView;
  }

  @Override
  public void onClick(View viewClicked) {
    EventDispatcher.onViewClick(viewClicked);

    adapter.onItemClick(itemView, viewClicked);
  }
}
