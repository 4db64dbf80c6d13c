/*
 * Shows a focusable popup holding a delete area, centered horizontally just above an anchor view
 * at the size measured when it was built. The constructor creates the window once, showAt
 * positions it each time, and callers attach the action with setOnDeleteClickListener and close it
 * with dismiss.
 */
package org.ixnozo.blackboard.android.features.growth.support;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class DeleteViewPopup {
    private PopupWindow popup;
    private View contentView;
    private RelativeLayout deleteLayout;

    public DeleteViewPopup(Activity context) {
        contentView = context.getLayoutInflater().inflate(R.layout.pop_delete_view, null);

        int[] size = ContentUtils.measureView(contentView);
        popup = new PopupWindow(contentView, size[0], size[1], true);
        // The background drawable plus setOutsideTouchable lets taps outside close the window.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        deleteLayout = (RelativeLayout) contentView.findViewById(R.id.rl_delete);
    }

    public void showAt(View anchor) {
        if (popup == null || anchor == null) {
            return;
        }

        int[] coord = new int[2];
        anchor.getLocationOnScreen(coord);
        // Example: an anchor at (100, 500) of width 300 and a 120 by 60 popup give x 100 + 90 =
        // 190 and y 440.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, coord[0] + (anchor.getWidth() - popup.getWidth()) / 2, coord[1] - popup.getHeight());
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        // A null listener is ignored, keeping any earlier one.
        if (listener != null) {
            deleteLayout.setOnClickListener(listener);
        }
    }
}
