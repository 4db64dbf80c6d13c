package org.ixnozo.blackboard.android.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The views that play a voice animation (starting one stops the others), and the ids of the
 * notifications shown for new messages (cancelled when the messages are opened).
 */
public class AnimationHolder {

    public static List<Integer> notificationIds = new ArrayList<Integer>();

    public static List<View> views = new ArrayList<View>();
}
