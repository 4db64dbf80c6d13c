/*
 * Shows a small draggable overlay window that describes one tracked UI action and lets the user
 * copy that action's content to the clipboard. Callers pass the action details to start as intent
 * extras and call stop to close the window. onCreate builds and attaches the window once. Each
 * onStartCommand stores the latest extras in fields and rewrites the labels through refreshViews.
 * The overlay stays on screen until the service is destroyed, and the user moves it by dragging
 * its container view.
 */
package com.bralanor.tracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.bralanor.tracker.util.ClipboardUtil;
import com.ixravel.commons.StringUtils;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.statistics.module.TempData;

public class FloatingViewService extends Service {
    private WindowManager windowManager;
    private View floatingView;
    //要显示的组件信息
    private String actionContent;
    /**
     * actionDesc is what the first label shows, while actionContent above is only used by the copy
     * button.
     */
    private String actionDesc;
    private String componentKey;
    /**
     * Zero when the caller passed no id, because start maps a null nativeId to 0.
     */
    private int nativeId;
    private String nativeName;
    private TextView actionNameView;
    private TextView componentKeyView;
    private TextView nativeIdView;
    private TextView nativeNameView;
    private TextView templateIdView;


    /**
     * Puts the values under the same extra keys that onStartCommand reads, so renaming a key means
     * changing both places. A null nativeId becomes 0. A null componentKey or nativeName is later
     * shown as "null" in its label through string concatenation.
     */
    public static void start(Context context,
                             String actionContent,
                             String actionDesc,
                             String componentKey,
                             String nativeName,
                             Integer nativeId) {
        Intent intent = new Intent(context, FloatingViewService.class);
        intent.putExtra("ActionContent", actionContent);
        intent.putExtra("ActionDesc", actionDesc);
        intent.putExtra("ComponentKey", componentKey);
        intent.putExtra("NativeId", nativeId == null ? 0 : nativeId);
        intent.putExtra("NativeName", nativeName);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, FloatingViewService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean gotInfo = false;
        if (intent != null) {
            actionContent = intent.getStringExtra("ActionContent");
            actionDesc = intent.getStringExtra("ActionDesc");
            componentKey = intent.getStringExtra("ComponentKey");
            nativeId = intent.getIntExtra("NativeId", 0);
            nativeName = intent.getStringExtra("NativeName");
            gotInfo = true;
        }
        if (!gotInfo) {
            actionContent = "";
            actionDesc = "";
            componentKey = "";
            nativeName = "";
        }
        refreshViews();
        // Keeps the framework's default return, under which the system may restart the service
        // with a null intent, the case handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each view is null-checked because findViewById returns null when the layout lacks that id.
     * templateId is read from TempData at this moment rather than from the intent, so it shows
     * whatever page code last set.
     */
    private void refreshViews() {
        if (actionNameView != null) {
            actionNameView.setText(actionDesc);
        }
        if (componentKeyView != null) {
            componentKeyView.setText("componentKey: " + componentKey);
        }
        if (nativeIdView != null) {
            nativeIdView.setText("nativeId: " + nativeId);
        }
        if (nativeNameView != null) {
            nativeNameView.setText("nativeName: " + nativeName);
        }
        if (templateIdView != null) {
            templateIdView.setText("templateId: " + TempData.getTemplateId());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        assert windowManager != null;
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_view, null);
        //浮动窗口参数设置
        final int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath, so the overlay does not
        // take focus from it.
        final LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|START gravity, params.x and params.y are offsets from the top-left corner, and
        // the drag listener below edits them directly.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(floatingView, params);

        //关联组件
        actionNameView = floatingView.findViewById(R.id.tv_actionName);
        componentKeyView = floatingView.findViewById(R.id.tv_componentKey);
        nativeIdView = floatingView.findViewById(R.id.tv_nativeId);
        nativeNameView = floatingView.findViewById(R.id.tv_nativeName);
        templateIdView = floatingView.findViewById(R.id.tv_templateId);
        floatingView.findViewById(R.id.tv_actionCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is passed to the event dispatcher before copying. When there is
                // nothing to copy, the label shows a notice instead. Either message replaces
                // actionDesc until the next refreshViews.
                EventDispatcher.onViewClick(v);
                if (StringUtils.isNotEmpty(actionContent)) {
                    ClipboardUtil.copy(FloatingViewService.this, actionContent);
                    actionNameView.setText(R.string.tracker_copy_successful);
                } else {
                    actionNameView.setText(R.string.tracker_component_name_null);
                }
            }
        });
        //浮动窗口拖动
        floatingView.findViewById(R.id.floating_container).setOnTouchListener(new View.OnTouchListener() {
            private float touchDownX, touchDownY;
            private int startWindowX, startWindowY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used because view-relative ones move along with the
                // window. Example: window at (100, 200), press at (300, 400), drag to (350, 380);
                // the move is (50, -20), so the window goes to (150, 180). Returning true on
                // ACTION_DOWN is what lets the later ACTION_MOVE events arrive here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startWindowX = params.x;
                        startWindowY = params.y;
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) (event.getRawX() - touchDownX);
                        int moveY = (int) (event.getRawY() - touchDownY);
                        params.x = startWindowX + moveX;
                        params.y = startWindowY + moveY;
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay so that the window does not outlive the service.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
