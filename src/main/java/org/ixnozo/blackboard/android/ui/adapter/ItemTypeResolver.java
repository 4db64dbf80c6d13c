package org.ixnozo.blackboard.android.ui.adapter;

/** For a list of several row kinds: the kind of an item, and the layout of each kind. */
public interface ItemTypeResolver<T> {

    int getViewType(int position, T item);

    int getLayoutRes(int viewType);
}
