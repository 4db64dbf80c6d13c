// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): CommonNavigatorAdapter under its obfuscated name (a() = getCount,
// a(context, index) = getTitleView, a(context) = getIndicator), with the obfuscated return types.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.a;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

public abstract class a_2 extends CommonNavigatorAdapter {
    @Override
    public abstract int a();

    @Override
    public abstract d a(Context context, int index);

    @Override
    public abstract c a(Context context);
}
