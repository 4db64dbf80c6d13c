// Stand-in for Fragmentation (me.yokeyword.fragmentation) FragmentAnimator: the animations (anim resources, by name)
// of a fragment start and pop.
package me.yokeyword.fragmentation.anim;

import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

public class FragmentAnimator {
    private final String[] anims;

    public FragmentAnimator(String enter, String exit, String popEnter, String popExit) {
        anims = new String[]{enter, exit, popEnter, popExit};
    }

    /** Sets the animations on a transaction; names without a resource leave that animation out. */
    public void applyTo(FragmentTransaction ft, Context context) {
        int[] ids = new int[4];
        for (int k = 0; k < 4; k++) {
            ids[k] = context.getResources().getIdentifier(anims[k], "anim", context.getPackageName());
        }
        ft.setCustomAnimations(ids[0], ids[1], ids[2], ids[3]);
    }
}
