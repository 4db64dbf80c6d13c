package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The "experience training" block of the older sign-up screens: a plain layout that the screens
 * find by id (rl_expericetraining) and that holds what their layouts put in it.
 */
public class ExperieceTrainingView extends RelativeLayout {

    public ExperieceTrainingView(Context context) {
        super(context);
    }

    public ExperieceTrainingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
