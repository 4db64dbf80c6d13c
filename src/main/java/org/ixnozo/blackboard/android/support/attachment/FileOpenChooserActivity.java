/*
 * Lets the user choose how to open a message attachment: download it and view it in
 * FileDisplayActivity, or open an online preview through an in-app link. The static starters build
 * a FileDisplayBundle, URL-decode the attachment id in place, and put the bundle in the intent;
 * hasWrongParams reads it back into displayBundle. onCreate fills the header with icon, name and
 * size on the main thread, and wires the download, preview and help buttons. Downloads go through
 * one lazily created FileDownloader, which onDestroy tells to dispose its download.
 */
package org.ixnozo.blackboard.android.support.attachment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.module.AppExecutors;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.rx.ViewClicks;
import org.ixnozo.blackboard.android.utils.LogUtils;
import com.ixravel.logic.model.MessageAttachment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ItemCallback;
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity;
import org.ixnozo.blackboard.android.model.FileDisplayBundle;
import org.ixnozo.blackboard.android.support.download.FileDownloader;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 文件打开选择页
 */
public class FileOpenChooserActivity extends BaseActivity {

    FileDisplayBundle displayBundle;
    FileDownloader downloader;
    private View scanOnlineView;

    public static void start(Activity activity, final FileDisplayBundle bundle) {
        Intent intent = new Intent(activity, FileOpenChooserActivity.class);
        Bundle extras = new Bundle();
        // The id is decoded in place on the caller's attachment, so starting twice with the same
        // object decodes twice: an id of %2541 becomes %41 and then A.
        decodeAttachmentId(bundle.attachment);
        extras.putSerializable("FileDisplayBundle", bundle);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, final MessageAttachment attach) {
        startWithNoShare(activity, attach, false);
    }

    public static void startWithNoShare(Activity activity, final MessageAttachment attach, boolean noShare) {
        FileDisplayBundle bundle = new FileDisplayBundle();
        bundle.attachment = attach;
        // The file-type category comes from the extension of the attachment name, not its id.
        bundle.attachmentType = ContentUtils.getFileTypeCategory(FileUtil.getExtension(attach.getName()));
        bundle.setNoShare(noShare);
        FileOpenChooserActivity.start(activity, bundle);
    }

    private static void decodeAttachmentId(MessageAttachment attach) {
        try {
            attach.setId(URLDecoder.decode(attach.getId(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected boolean hasWrongParams() {
        // Besides the check, this stores the bundle that onCreate reads; if displayBundle is still
        // null there, the header is not filled.
        displayBundle = (FileDisplayBundle) getIntent().getExtras().getSerializable("FileDisplayBundle");
        return displayBundle == null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open_chooser);
        findViewById(R.id.ll_jump_prompt).setOnClickListener(new HelpClickListener(this));
        FileDisplayBundle autoBundle = displayBundle;
        if (autoBundle != null) {
            // The header is filled from a stream of the single bundle, observed on the main thread
            // where the views are touched, and its disposable is registered with addDisposable.
            addDisposable(Observable.just(autoBundle)
                    .subscribeOn(AppExecutors.getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        initTitleBar();
                        ImageView ivImage = findViewById(R.id.iv_file_icon);
                        TextView tvAttachTips = findViewById(R.id.tv_tips);
                        TextView tvFileSize = findViewById(R.id.tv_file_size);
                        scanOnlineView = findViewById(R.id.tv_scan_online);
                        // An id starting with a slash is taken as a local path, so the download
                        // note and the online preview entry are hidden.
                        if (displayBundle.attachment.getId().startsWith("/")) { //本地文件情况
                            findViewById(R.id.tv_download_desc).setVisibility(View.GONE);
                            scanOnlineView.setVisibility(View.GONE);
                        }
                        if (displayBundle.fileDescriber != null) {
                            ivImage.setImageResource(ContentUtils.getFileIconResId(data.fileDescriber.getFileType(), data.fileDescriber.getFileExtension()));
                        } else {
                            ivImage.setImageResource(ContentUtils.getFileIconResId("DOCUMENT", FileUtil.getExtension(data.attachment.getName())));
                        }
                        tvAttachTips.setText(data.attachment.getName());
                        long size = data.attachment.getSize();
                        // A size of zero or less leaves the size text as the layout set it.
                        if (size > 0) {
                            tvFileSize.setText(ContentUtils.formatFileSize(size));
                        }
                    })
            );
        }
        addDisposable(ViewClicks.setClickListener(findViewById(R.id.tv_start_download), v -> {
            downloadFile(file -> {
                // The cache file's absolute path fills filePath, meeting FileDisplayActivity's
                // requirement of a path starting with a slash.
                displayBundle.filePath = file.getAbsolutePath();
                //设置 size 信息
                if (displayBundle.attachment != null && "0".equals(displayBundle.attachment.getAttrs().get("size"))) {
                    String size = "" + BlackboardFileUtils.getInstance().getSizeInUnit(displayBundle.filePath, 2);
                    displayBundle.attachment.getAttrs().put("size", size);
                }
                FileDisplayActivity.start(this, displayBundle);
            });
        }));
        addDisposable(ViewClicks.setClickListener(findViewById(R.id.tv_scan_online), v -> {
            MessageAttachment ma = displayBundle.attachment;
            // 通过站内协议打开在线预览页
            Uri uri = Uri.parse("ixnozo_blackboard:\\" + String.format("https://dc.school-board.example/XDC/2html?id=%s&type=%s&name=%s", StringHelper.urlEncode(ma.getId()), ma.getMimeType(), StringHelper.urlEncode(ma.getName())));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.putExtra("KEY_ATTACH", ma);
            intent.putExtra("KEY_NO_SHARE", displayBundle.isNoShare());
            intent.putExtra("KEY_NEED_BAG", displayBundle.isNeedBag());
            intent.putExtra("KEY_FILE_TYPE", displayBundle.attachmentType);
            startActivity(intent);
        }));
    }

    /**
     * Reached through HelpClickListener from the jump prompt row.
     */
    final void openHelp(View view) {
        BridgeWebActivity.open(this, "https://help.school-board.example/file-open", false, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The downloader is only set once a download has started, so an unused chooser has nothing
        // to dispose.
        if (downloader != null) {
            downloader.disposeDownload();
        }
    }

    private void downloadFile(ItemCallback<File> callback) {
        if (downloader == null) {
            downloader = new FileDownloader(this);
        }
        // The cache location is derived from the attachment, and the callback receives this same
        // cacheFile rather than the file the downloader reports.
        final File cacheFile = ContentUtils.getAttachmentCacheFile(displayBundle.attachment);
        downloader.download(displayBundle.attachment.getId(), cacheFile, new FileDownloader.DownloadCallback() {
            @Override
            public void onDownloaded(final File file) {
                // Skipping the callback after destruction keeps a late download from starting
                // FileDisplayActivity from a finished activity.
                if (!isActivityDestroyed() && callback != null) {
                    callback.accept(cacheFile);
                }
            }
        });
    }

    /**
     * Unlike the display screen, this title bar has only a back button.
     */
    private void initTitleBar() {
        TitleView titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleText(R.string.doc);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
    }
}
