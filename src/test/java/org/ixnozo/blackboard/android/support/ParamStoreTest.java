package org.ixnozo.blackboard.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What a release screen hands to the contact picker reaches the picker as its member payload, and
 * the picker's answer key (KEY_TEMP minus the key) passes checkKey.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamStoreTest {

    @Test
    public void receiversReachThePickerAndItsAnswerKeyIsValid() {
        Object members = new Object();
        ParamStore.INSTANCE.put(ParamStore.KEY_SELECT_RECEIVERS, members, "ids", "rooms");

        assertSame(members, ParamStore.INSTANCE.get(ParamStore.KEY_SLOT_MEMBERS)[0]);
        int answer = ParamStore.KEY_TEMP - ParamStore.KEY_SELECT_RECEIVERS;
        assertEquals(answer, ParamStore.checkKey(answer));
    }
}
