/*
 * Builds a WheelAdapter over two labels under the xxhdpi qualifier and checks the pixel height of
 * a row view that it returns.
 */
package com.common.module.view.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Wheel rows are 40 dp high: 120 px at density 3. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "xxhdpi")
public class WheelAdapterTest {

    @Test
    public void rowHeightFollowsDensity() {
        Context context = RuntimeEnvironment.getApplication();
        // The skin library's resources are initialised with the context before the adapter builds
        // any row.
        skin.support.content.res.SkinCompatResources.init(context);
        WheelAdapter adapter = new WheelAdapter(context, Arrays.asList("一年级", "二年级"), null);
        // With no recycled view and no parent, getView builds a fresh row for position 1.
        View row = adapter.getView(1, null, null);
        // xxhdpi means density 3, so a 40 dp row is 40 × 3 = 120 px.
        assertEquals(120, row.getLayoutParams().height);
    }
}
