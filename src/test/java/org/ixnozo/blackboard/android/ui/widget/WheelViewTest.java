package org.ixnozo.blackboard.android.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older survey screen's option wheel: the item it selects reaches its wheel listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {

    @Test
    public void selectedItemReachesTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(context);
        wheel.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{"4", "3", "2"}));
        final int[] selected = {-1};
        wheel.setOnItemSelectedListener(new OnWheelItemSelectedListener() {
            @Override
            public void onSelected(WheelView w, int itemIndex) {
                selected[0] = itemIndex;
            }
        });
        wheel.selectItem(2, false);
        // the wheel posts the notice from its layout, as AdapterView does: it comes once the shown wheel's looper runs
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(wheel, new ViewGroup.LayoutParams(200, 600));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, selected[0]);
    }
}
