// Stand-in for Fragmentation (me.yokeyword.fragmentation) DefaultHorizontalAnimator: fragments slide in from the
// right (anims h_fragment_* in stubs/res).
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super("h_fragment_enter", "h_fragment_exit", "h_fragment_pop_enter", "h_fragment_pop_exit");
    }
}
