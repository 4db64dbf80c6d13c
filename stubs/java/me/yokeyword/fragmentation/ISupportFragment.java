// Stand-in for Fragmentation (me.yokeyword.fragmentation) ISupportFragment: a fragment of the stack that may handle back presses.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    /** @return true if the fragment consumed the back press. */
    boolean onBackPressedSupport();
}
