/*
 * Shows a downloaded attachment file full-screen in SuperFileView2, with a title bar whose
 * optional menu button opens a ShareDialog. start() serializes a FileDisplayBundle into the
 * intent; onCreate sets the layout, then readBundle() restores the bundle and wires the file view
 * before the title bar. If the file view cannot open the file, a fallback panel is inflated whose
 * button hands the path to another app. The file view and the lazily created dialog are released
 * in onDestroy when present.
 */
package org.ixnozo.blackboard.android.support.attachment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.module.facade.base.ui.BaseActivity;
import org.ixnozo.blackboard.android.utils.LogUtils;
import com.ixravel.coremedia.core.AndroidUtilities;

import java.io.File;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.FileDisplayBundle;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.ui.widget.attachment.ShareDialog;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class FileDisplayActivity extends BaseActivity {

    SuperFileView2 fileView;
    ShareDialog attachmentPanel;

    private FileDisplayBundle bundle;

    /**
     * Callers must pass a bundle whose filePath is an absolute path; the asserts check this only
     * when Java assertions are enabled, and only after the extras are already built.
     */
    public static void start(Activity activity, FileDisplayBundle bundle) {
        Intent intent = new Intent(activity, FileDisplayActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("FileDisplayBundle", bundle);
        intent.putExtras(extras);
        assert bundle.filePath != null;
        assert bundle.filePath.startsWith("/");
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        readBundle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog stays null until the menu button is first tapped, so each release is guarded.
        if (fileView != null) {
            fileView.release();
        }
        if (attachmentPanel != null) {
            attachmentPanel.release();
        }
    }

    public void readBundle() {
        // Reads the bundle under the same key start() used; the lambdas below read this field
        // later, so it must be set before initFileView runs.
        bundle = (FileDisplayBundle) getIntent().getExtras().getSerializable("FileDisplayBundle");
        initFileView();
        initTitleBar();
    }

    private void initFileView() {
        fileView = findViewById(R.id.super_file_view);
        // 文件无法打开时，显示用其他应用打开的入口
        fileView.setOpenFileDelegate(e -> {
            try {
                assert bundle.filePath != null;
                // Logging the path and on-disk size is wrapped so any failure there still lets the
                // fallback panel appear.
                LogUtils.logError(String.format("[tbs open error,filepath is %s,size is %d]", bundle.filePath, new File(bundle.filePath).length()));
            } catch (Exception e1) {
                LogUtils.logException(e1);
            }
            View view = ((ViewStub) findViewById(R.id.vs_open_with_other)).inflate();
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_file_icon);
            // The icon type falls back to DOCUMENT without a describer, and the extension comes
            // from the attachment id, empty when there is no attachment or id.
            imageView.setImageResource(
                    ContentUtils.getFileIconResId(
                            bundle.fileDescriber != null ? bundle.fileDescriber.getFileType() : "DOCUMENT",
                            bundle.attachment != null ? (!TextUtils.isEmpty(bundle.attachment.getId()) ? FileUtil.getExtension(bundle.attachment.getId()) : "") : ""
                    )
            );
            String fileName = bundle.attachment != null ? (!TextUtils.isEmpty(bundle.attachment.getName()) ? bundle.attachment.getName() : "") : "";
            ((TextView) findViewById(R.id.tv_tips)).setText(fileName);
            view.findViewById(R.id.tv_open_with_other).setOnClickListener(new OpenWithOtherClickListener(this));
        });
        assert bundle.filePath != null;
        // Display starts only after the delegate is set, so an open failure during display can
        // reach it.
        fileView.displayFile(new File(bundle.filePath));
    }

    final void openWithOtherApp(View view) {
        try {
            AndroidUtilities.openForView(bundle.filePath, this, null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void initTitleBar() {
        TitleView titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleText(R.string.file_browsing);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        // The menu icon is shown only when the bundle asks for it; its tap goes through
        // AttachClickListener to showAttachmentPanel.
        if (!bundle.isShowMenu()) {
            titleView.getRightBtn().setVisibility(View.GONE);
        } else {
            titleView.setRightIconBtn(R.drawable.icon_20px_more, new AttachClickListener(this));
        }
    }

    final void showAttachmentPanel(View view) {
        // One dialog is built on first use and reused for later taps.
        if (attachmentPanel == null) {
            attachmentPanel = new ShareDialog(this, bundle.attachmentType, bundle.isNeedBag(), bundle.attachment);
        }
        attachmentPanel.show();
    }


}
