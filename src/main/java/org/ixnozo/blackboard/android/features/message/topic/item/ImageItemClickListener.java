/*
 * Routes a tap on one cell of the image grid to ImageMessageItem.onImageItemClick, passing the
 * cell position i unchanged, after handing the same arguments to EventDispatcher.onItemClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ImageItemClickListener implements AdapterView.OnItemClickListener {
    private final ImageMessageItem item;

    ImageItemClickListener(ImageMessageItem imageMessageItem) {
        this.item = imageMessageItem;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        EventDispatcher.onItemClick(this, adapterView, view, i, j);
        this.item.onImageItemClick(adapterView, view, i, j);
    }
}
