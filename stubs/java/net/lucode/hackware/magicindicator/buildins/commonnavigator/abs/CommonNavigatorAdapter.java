// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator) CommonNavigatorAdapter: the titles and the indicator
// of a CommonNavigator. Subclasses override each member under its real or its obfuscated name (a() = getCount,
// a(context, index) = getTitleView, a(context) = getIndicator); each name falls back on the other.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class CommonNavigatorAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public int getCount() {
        return a();
    }

    public int a() {
        return getCount();
    }

    public IPagerTitleView getTitleView(Context context, int index) {
        return a(context, index);
    }

    public IPagerTitleView a(Context context, int index) {
        return getTitleView(context, index);
    }

    public IPagerIndicator getIndicator(Context context) {
        return a(context);
    }

    public IPagerIndicator a(Context context) {
        return getIndicator(context);
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
