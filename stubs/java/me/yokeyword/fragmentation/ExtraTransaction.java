// Stand-in for Fragmentation (me.yokeyword.fragmentation) ExtraTransaction: extra stack operations of a SupportActivity.
// popTo(tag, includeTarget) pops every fragment above the one added under tag (and that one too when includeTarget).
package me.yokeyword.fragmentation;

import androidx.fragment.app.FragmentManager;

public class ExtraTransaction {
    private final FragmentManager manager;

    ExtraTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public void popTo(String targetFragmentTag, boolean includeTargetFragment) {
        int flags = includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0;
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            if (targetFragmentTag != null && targetFragmentTag.equals(manager.getBackStackEntryAt(i).getName())) {
                manager.popBackStack(targetFragmentTag, flags);
                return;
            }
        }
        // A root fragment is not on the back stack: popping to it clears the whole stack.
        if (!includeTargetFragment && manager.findFragmentByTag(targetFragmentTag) != null
                && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
