// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator) IPagerNavigator: what a MagicIndicator forwards its pager's events to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();
}
