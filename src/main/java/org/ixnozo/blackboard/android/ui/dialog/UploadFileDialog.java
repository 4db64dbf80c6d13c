/*
 * An upload options sheet docked at the bottom: add file, new folder, choose from the small bag,
 * and cancel. The content view is inflated and wired in the constructor but attached only in
 * onCreate. The window width is recomputed both there and on every show. Every option dismisses
 * the dialog first and then passes the clicked view to one shared listener.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

public class UploadFileDialog extends AlertDialog implements View.OnClickListener {

    private Context context;
    private View contentView;
    private View newFolderView;
    private View bagOptionView;
    private View bagOptionLine;

    /**
     * The context must be an Activity, because updateWidth casts it to read the requested
     * orientation.
     */
    public UploadFileDialog(Context context) {
        super(context, R.style.dialog_share);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_upload_file, null);
        newFolderView = contentView.findViewById(R.id.tv_new_folder);
        contentView.findViewById(R.id.tv_add_file).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        newFolderView.setOnClickListener(this);
        bagOptionView = contentView.findViewById(R.id.tv_choose_from_small_bag);
        bagOptionLine = contentView.findViewById(R.id.line_choose_from_small_bag);
        bagOptionView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        updateWidth();
    }

    @Override
    public void show() {
        updateWidth();
        super.show();
    }

    public void setOptionClickListener(View.OnClickListener l) {
        optionClickListener = l;
    }

    private View.OnClickListener optionClickListener;

    public void setBagOptionVisibility(int visible) {
        bagOptionView.setVisibility(visible);
        // The divider line is toggled together with the option, so hiding the option leaves no
        // stray separator.
        bagOptionLine.setVisibility(visible);
    }

    private void updateWidth() {
        // Before the window exists the width cannot be set, and the next show or onCreate
        // recomputes it.
        if (getWindow() == null) return;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        // If landscape is requested, the width is the longer screen side; otherwise it is the
        // shorter side. For a 1080x1920 screen that gives 1920 in landscape and 1080 otherwise,
        // whatever way the device is held.
        if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            params.width = width < height ? height : width;
        else
            params.width = width < height ? width : height;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        // The dialog closes before the listener runs, so a listener that opens another dialog is
        // not covered by this one. Every wired option, cancel included, reaches the listener.
        dismiss();
        if (optionClickListener != null) optionClickListener.onClick(v);
    }
}
