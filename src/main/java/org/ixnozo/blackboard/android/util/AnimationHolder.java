package org.ixnozo.blackboard.android.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The views that play a voice animation; starting one stops the others.
 */
public class AnimationHolder {

    public static List<View> views = new ArrayList<View>();
}
