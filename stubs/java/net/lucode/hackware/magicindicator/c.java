// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): ViewPagerHelper under its obfuscated name (a = bind).
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class c {
    public static void a(MagicIndicator magicIndicator, ViewPager viewPager) {
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }
}
