/*
 * Shows a focusable popup with a delete label pinned to the right edge and top of an anchor view,
 * stretched to the anchor's height. The constructor inflates and measures the layout once, showAt
 * reuses that window on each call, and callers attach the action with setOnDeleteClickListener.
 */
package org.ixnozo.blackboard.android.features.growth.support;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class DeletePopup {
    private PopupWindow popup;
    private View contentView;
    private TextView deleteText;

    public DeletePopup(Activity context) {
        contentView = context.getLayoutInflater().inflate(R.layout.pop_delete, null);

        int[] size = ContentUtils.measureView(contentView);
        popup = new PopupWindow(contentView, size[0], size[1], true);
        // A background drawable together with setOutsideTouchable lets taps outside close the
        // window.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        deleteText = (TextView) contentView.findViewById(R.id.tv_delete);
    }

    public void showAt(View anchor) {
        if (popup == null || anchor == null) {
            return;
        }

        // Takes the label's layout width, so the layout must give tv_delete an exact width inside
        // a LinearLayout parent.
        popup.setWidth(deleteText.getLayoutParams().width);
        popup.setHeight(anchor.getHeight());
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) deleteText.getLayoutParams();
        param.height = anchor.getHeight();
        deleteText.setLayoutParams(param);
        int[] coord = new int[2];
        anchor.getLocationOnScreen(coord);
        // The x value right-aligns the popup. For example, an anchor at x 0 with width 1080 and a
        // popup width of 200 gives x 880, level with the anchor's top.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, coord[0] + anchor.getWidth() - popup.getWidth(), coord[1]);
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
        // A null listener is ignored and any earlier listener stays attached.
        if (listener != null) {
            deleteText.setOnClickListener(listener);
        }
    }
}
