// Stand-in for Fragmentation (me.yokeyword.fragmentation) SupportHelper.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;

import java.util.List;

public class SupportHelper {
    /** The fragment started just before this one in the same manager, or null. */
    public static ISupportFragment getPreFragment(Fragment fragment) {
        if (fragment.getFragmentManager() == null) {
            return null;
        }
        List<Fragment> fragments = fragment.getFragmentManager().getFragments();
        for (int k = fragments.indexOf(fragment) - 1; k >= 0; k--) {
            if (fragments.get(k) instanceof ISupportFragment) {
                return (ISupportFragment) fragments.get(k);
            }
        }
        return null;
    }

    /** The last stack fragment added to the manager, or null. */
    public static ISupportFragment getTopFragment(androidx.fragment.app.FragmentManager manager) {
        if (manager == null) {
            return null;
        }
        List<Fragment> fragments = manager.getFragments();
        for (int k = fragments.size() - 1; k >= 0; k--) {
            if (fragments.get(k) instanceof ISupportFragment) {
                return (ISupportFragment) fragments.get(k);
            }
        }
        return null;
    }
}
