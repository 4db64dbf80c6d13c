package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassDetailActivity;
import org.ixnozo.blackboard.android.features.main.activity.LoadingActivity;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.robolectric.RuntimeEnvironment;
import org.ixnozo.blackboard.android.features.message.common.widget.ReleaseItemView;
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog;

/** Test helper: the ways from the main screen to the class home's publish screens and to the Messages tab's cards. */
final class FromMain {

    private FromMain() {
    }

    /** Waits for the app to start that screen (passing over others it started on the way) and opens it. */
    static Activity openStarted(Class<? extends Activity> screen) throws Exception {
        Intent[] found = new Intent[1];
        waitFor("the app to start " + screen.getSimpleName(), () -> {
            Intent intent;
            while ((intent = AppHarness.nextStarted()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return open(found[0]);
    }

    /** The main screen, as the launcher opens it for a signed-in user past the first start, on the tab of that index (0 messages, 1 classes, 2 growth). */
    static FragmentActivity mainTab(int tab) throws Exception {
        onMain(() -> AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowSkinGuide(false));
        open(LoadingActivity.class);
        FragmentActivity main = (FragmentActivity) openStarted(MainActivity.class);
        int box = new int[] {R.id.box_main_tab_0, R.id.box_main_tab_1, R.id.box_main_tab_2}[tab];
        waitFor("the main screen's tabs", () -> main.findViewById(box) != null && main.findViewById(box).isShown());
        click(main, box);
        return main;
    }

    /** The shown view with the text, in the screen or one of its dialog fragments; null if none. */
    static View shownText(FragmentActivity screen, String text) {
        return shownText(screen, text, false);
    }

    /** The same; on the pages that pagers show only (AppHarness.withTextOnPages) when a finger is to tap it. */
    private static View shownText(FragmentActivity screen, String text, boolean toTap) {
        List<View> roots = new ArrayList<>();
        roots.add(screen.getWindow().getDecorView());
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
        for (View root : roots) {
            View found = toTap ? AppHarness.withTextOnPages(root, text) : AppHarness.withText(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the condition; on failure tells the texts the screen shows. */
    static void waitOn(FragmentActivity screen, String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        try {
            waitFor(what, condition);
        } catch (AssertionError e) {
            List<String> texts = new ArrayList<>();
            onMain(() -> texts(screen.getWindow().getDecorView(), texts));
            throw new AssertionError(e.getMessage() + "; " + screen.getClass().getSimpleName() + " shows " + texts, e);
        }
    }

    private static void texts(View view, List<String> into) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            into.add("(a list of " + ((RecyclerView) view).getAdapter().getItemCount() + " rows, " + ((RecyclerView) view).getChildCount()
                    + " shown, " + view.getWidth() + "x" + view.getHeight() + ")");
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                View row = ((RecyclerView) view).getChildAt(i);
                into.add("(row " + ((RecyclerView) view).getChildViewHolder(row).getItemViewType() + " " + row.getWidth() + "x" + row.getHeight() + ")");
            }
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Taps the list row (the RecyclerView's item) that shows the text, scrolling the screen's lists down to it. */
    static void tapRow(FragmentActivity screen, String text) throws InterruptedException {
        int[] position = {0};
        waitOn(screen, "a row with " + text, () -> {
            View found = shownText(screen, text, true);
            while (found != null && !(found.getParent() instanceof RecyclerView)) {
                found = found.getParent() instanceof View ? (View) found.getParent() : null;
            }
            if (found == null) {
                scroll(screen.getWindow().getDecorView(), position[0]++);
            }
            return tapWhenSettled(screen, found);
        });
    }

    /** Taps the shown view with the text (or the control that holds it), scrolling the screen's lists down to it. */
    static void tapText(FragmentActivity screen, String text) throws InterruptedException {
        int[] position = {0};
        waitOn(screen, "'" + text + "'", () -> {
            View found = shownText(screen, text, true);
            while (found != null && !found.isClickable() && found.getParent() instanceof View) {
                found = (View) found.getParent();
            }
            if (found == null) {
                scroll(screen.getWindow().getDecorView(), position[0]++);
            }
            return tapWhenSettled(screen, found);
        });
    }

    /** Taps through the guide a page shows on its first visit (the dimmed layers over the screen, one a tap), as a user does. */
    static void passGuide(FragmentActivity screen) throws InterruptedException {
        waitOn(screen, "the page's guide", () -> guide(screen) != null);
        for (int page = 0; onMain(() -> guide(screen)) != null; page++) {
            if (page == 10) {
                throw new AssertionError("the guide stays after 10 taps");
            }
            click(() -> guide(screen));
        }
    }

    private static View guide(FragmentActivity screen) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getSimpleName().equals("GuideLayout")) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the view once no list of the screen scrolls by itself (in the same turn of the main thread); whether it did. */
    private static boolean tapWhenSettled(FragmentActivity screen, View view) {
        if (view == null || !settled(screen.getWindow().getDecorView()) || AppHarness.untappable(view) != null) {
            return false;
        }
        click(view);
        return true;
    }

    /**
     * Whether no shown list under the view still scrolls by itself or has rows set anew to lay out, and no scroll view
     * (a form, a bar of functions) or pager still scrolls: Robolectric draws no frames, so a smooth scroll's frames are run here,
     * as a device draws them; unfinished, it would take the tap only to stop.
     */
    private static boolean settled(View view) {
        if (view instanceof RecyclerView && view.isShown() && (((RecyclerView) view).getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || ((RecyclerView) view).hasPendingAdapterUpdates())) {
            return false;
        }
        Class<?> scrolls = view instanceof androidx.core.widget.NestedScrollView ? androidx.core.widget.NestedScrollView.class
                : view instanceof android.widget.ScrollView ? android.widget.ScrollView.class
                : view instanceof android.widget.HorizontalScrollView ? android.widget.HorizontalScrollView.class : null;
        if (scrolls != null && view.isShown()) {
            try {
                java.lang.reflect.Field scroller = scrolls.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                if (!((android.widget.OverScroller) scroller.get(view)).isFinished()) {
                    view.computeScroll();
                    return false;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        if (view instanceof androidx.viewpager.widget.ViewPager && view.isShown()) {  // a pager turning to a page (a tab's tap)
            try {
                java.lang.reflect.Field scroller = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                if (!((android.widget.Scroller) scroller.get(view)).isFinished()) {
                    view.computeScroll();
                    return false;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!settled(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Scrolls every shown list under the view to the next position, as a user looking down the list does. */
    static void scroll(View view, int position) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            ((RecyclerView) view).scrollToPosition(position % ((RecyclerView) view).getAdapter().getItemCount());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scroll(((ViewGroup) view).getChildAt(i), position);
        }
    }

    /** The class home of the class, from the main screen's class tab and the class's row. */
    static FragmentActivity classHome(Classes.Room room) throws Exception {
        FragmentActivity main = mainTab(1);
        tapRow(main, room.name);
        return (FragmentActivity) openStarted(ClassDetailActivity.class);
    }

    /** From the main screen: the class home's publish button, the kind (its word) in the publish dialog, the publish screen. */
    static FragmentActivity publishScreen(Classes.Room room, int kind, Class<? extends Activity> screen) throws Exception {
        FragmentActivity home = classHome(room);
        click(home, R.id.pop_msg);
        View[] item = new View[1];
        waitOn(home, "'" + home.getString(kind) + "' in the publish dialog", () -> {
            Fragment dialog = home.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof ReleaseMessageDialog).findFirst().orElse(null);
            return (item[0] = dialog == null || ((DialogFragment) dialog).getDialog() == null ? null
                    : landedItem(AppHarness.withText(((DialogFragment) dialog).getDialog().getWindow().getDecorView(), home.getString(kind)))) != null;
        });
        click(item[0]);
        return (FragmentActivity) openStarted(screen);
    }

    /** The publish menu's item holding the view once it has flown in (from below the screen, its translation animated to 0), else null. */
    static View landedItem(View found) {
        while (found != null && !(found instanceof ReleaseItemView)) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        return found != null && found.isLaidOut() && found.getTranslationY() == 0f ? found : null;
    }

    /** Every shown text under the view without a word: the controls the user taps show one. */
    static List<String> wordless(View view) {
        List<String> found = new ArrayList<>();
        onMain(() -> collect(view, found));
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().length() == 0
                && (((TextView) view).getHint() == null || ((TextView) view).getHint().length() == 0) && !labelled(view)) {
            found.add(view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** A control (a check box) that a shown text beside it names (android:labelFor) shows that word. */
    private static boolean labelled(View control) {
        ViewGroup row = (ViewGroup) control.getParent();
        for (int i = 0; control.getId() != View.NO_ID && i < row.getChildCount(); i++) {
            View label = row.getChildAt(i);
            if (label.getLabelFor() == control.getId() && label.isShown() && label instanceof TextView && ((TextView) label).getText().length() > 0) {
                return true;
            }
        }
        return false;
    }
}
