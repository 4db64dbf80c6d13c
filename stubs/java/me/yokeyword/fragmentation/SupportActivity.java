// Stand-in for Fragmentation (me.yokeyword.fragmentation) SupportActivity: keeps a stack of ISupportFragments in a container; back
// presses go to the top fragment first, then pop the stack, then finish the activity.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {
    private int containerId;

    public FragmentAnimator onCreateFragmentAnimator() {
        return new me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator();
    }

    public void post(Runnable runnable) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
    }

    /**
     * In this stub the two-argument loadRootFragment does not put the root on the back stack. The
     * library's two-argument loadRootFragment does add the root to the back stack.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        this.containerId = containerId;
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, (Fragment) toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        this.containerId = containerId;
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(containerId, (Fragment) toFragment, toFragment.getClass().getName());
        if (addToBackStack) {
            ft.addToBackStack(toFragment.getClass().getName());
        }
        ft.commitAllowingStateLoss();
    }

    /** The fragment of that class added under its class name, or null. */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public void start(ISupportFragment toFragment) {
        start(this, getSupportFragmentManager(), containerId, getSupportFragmentManager().findFragmentById(containerId), toFragment,
                onCreateFragmentAnimator());
    }

    /** Adds toFragment over the fragment it starts from, which is hidden (one of several in a container, as the tabs are). */
    static void start(android.content.Context context, FragmentManager manager, int containerId, Fragment top, ISupportFragment toFragment,
            FragmentAnimator animator) {
        androidx.fragment.app.FragmentTransaction ft = manager.beginTransaction();
        if (animator != null) {
            animator.applyTo(ft, context);
        }
        if (top != null) {
            ft.hide(top);
        }
        try {
            ft.add(containerId, (Fragment) toFragment, toFragment.getClass().getName())
                    .addToBackStack(toFragment.getClass().getName())
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Fragmentation.getDefault().handle(e);
        }
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(getSupportFragmentManager());
    }

    public ISupportFragment getTopFragment() {
        return SupportHelper.getTopFragment(getSupportFragmentManager());
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int k = fragments.size() - 1; k >= 0; k--) {
            Fragment f = fragments.get(k);
            if (f instanceof ISupportFragment && f.isVisible()) {
                if (((ISupportFragment) f).onBackPressedSupport()) {
                    return;
                }
                break;
            }
        }
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        // Pops whenever any back-stack entry exists. The library pops only when more than one
        // entry remains, because its root sits on the stack, and otherwise finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            finish();
        }
    }
}
