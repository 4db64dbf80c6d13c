/*
 * Wraps one row's payload with its row type so the multi-type adapter can choose a layout. The
 * item type is the enum ordinal, so reordering Type changes the view type numbers.
 */
package org.ixnozo.blackboard.android.features.message.weekly.comment;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.ixnozo.blackboard.android.features.message.weekly.widget.WeeklyDetailView;

public class WeeklyItem<T> implements MultiItemEntity {
    private T data;
    private WeeklyDetailView.Type type;

    public WeeklyItem(T data, WeeklyDetailView.Type type) {
        this.data = data;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return type.ordinal();
    }
}
