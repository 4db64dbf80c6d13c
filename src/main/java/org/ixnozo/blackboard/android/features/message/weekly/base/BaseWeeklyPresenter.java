package org.ixnozo.blackboard.android.features.message.weekly.base;

import org.ixnozo.blackboard.android.features.message.weekly.widget.WeeklyDetailView;

/**
 * Base for weekly presenters; holds the detail view passed in, which subclasses use directly.
 */
public abstract class BaseWeeklyPresenter {
    protected WeeklyDetailView view;

    public BaseWeeklyPresenter(WeeklyDetailView view) {
        this.view = view;
    }

    /** Fills the detail view. */
    public abstract void bindData();

    /** Frees what the presenter holds when its screen goes away. */
    public abstract void release();
}
