/*
 * Fills a list item's text view and check box from the item's position and data.
 */
package org.ixnozo.blackboard.android.features.message.notice.listener;

import android.widget.CheckBox;
import android.widget.TextView;

public interface ItemViewBinder<T> {

    void bindTextView(TextView textView, int position, T data);

    void bindCheckBox(CheckBox checkBox, int position, T data);
}
