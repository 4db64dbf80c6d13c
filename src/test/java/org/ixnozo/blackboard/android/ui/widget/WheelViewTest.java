package org.ixnozo.blackboard.android.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 600);

        assertEquals(2, selected[0]);
    }
}
