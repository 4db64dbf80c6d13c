package org.ixnozo.blackboard.android.ui.widget;

import android.app.Activity;

/**
 * The app's popup (a dimming PopupWindow, see ui.widget.dialog.BasePopupWindow) under the names
 * the screens use: CommonPopupWindow, CommonPopupWindow.BasePopupWindow and their Builders, which
 * build a CommonPopupWindow.BasePopupWindow (so the result fits either type).
 */
public class CommonPopupWindow extends org.ixnozo.blackboard.android.ui.widget.dialog.BasePopupWindow {

    public CommonPopupWindow(org.ixnozo.blackboard.android.ui.widget.dialog.BasePopupWindow.Builder builder) {
        super(builder);
    }

    public static class BasePopupWindow extends CommonPopupWindow {

        public BasePopupWindow(org.ixnozo.blackboard.android.ui.widget.dialog.BasePopupWindow.Builder builder) {
            super(builder);
        }

        public static class Builder extends CommonPopupWindow.Builder {
            public Builder(Activity activity) {
                super(activity);
            }
        }
    }

    public static class Builder extends org.ixnozo.blackboard.android.ui.widget.dialog.BasePopupWindow.Builder {

        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends org.ixnozo.blackboard.android.ui.widget.dialog.BasePopupWindow> T build() {
            return (T) new CommonPopupWindow.BasePopupWindow(this);
        }
    }
}
