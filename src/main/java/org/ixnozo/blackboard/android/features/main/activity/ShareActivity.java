/*
 * Receives a file sent from another app through an ACTION_SEND intent, resolves its stream URI to
 * a local path, and offers to share it to several in-app targets. onPrepareData first resolves and
 * type-checks the file, then sizes the window, wires the target buttons and shows a preview.
 * filePath and fileType are set during that check and read by every later step. A tap on a target
 * runs the format check, then the size and network check, then asks for storage permission. Only
 * then does it start MainActivity with the target name and a ShareItem, or send the user to login.
 */
package org.ixnozo.blackboard.android.features.main.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.Logger2;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.User;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.model.ShareItem;
import org.ixnozo.blackboard.android.support.file.info.FileTypes;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv)
    ImageView iv;

    @BindView(R.id.layout_slip)
    View layoutSlip;
    @BindView(R.id.layout_bag)
    View layoutBag;
    @BindView(R.id.layout_notify)
    View layoutNotify;

    /**
     * Local path of the shared file, set by onForeground from the intent's stream URI; the
     * preview, both validation checks and the ShareItem all read it.
     */
    private String filePath;
    /**
     * Type code from FileTypes.getTypeCode for filePath; onForeground accepts only document, audio
     * or image codes.
     */
    private int fileType;
    private Bitmap thumbnail;

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);

        // This check has to come before updatePreview, because it is what fills filePath and
        // fileType.
        if (!onForeground()) {
            ToastUtils.show(R.string.unsupport_file);
            finish();
        }

        setContentView(R.layout.activity_share);

        // The window is centred at 80% of screen width and 60% of screen height; on a 1080 by 1920
        // screen that gives 864 by 1152 pixels, with the int cast dropping any fraction.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (DensityUtils.getScreenWidth(this) * 0.8);
        params.height = (int) (DensityUtils.getScreenHeight(this) * 0.6);
        getWindow().setAttributes(params);

        dispatchDelegateEvent();

        setupClickListeners();
        updatePreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != thumbnail) {
            thumbnail = null;
            System.gc();
        }
    }

    private void setupClickListeners() {
        findViewById(R.id.layout_slip).setOnClickListener(this);
        findViewById(R.id.layout_bag).setOnClickListener(this);
        findViewById(R.id.layout_quit).setOnClickListener(this);

        // layout_class_file and layout_quit have no bound field, so they are looked up directly
        // here.
        findViewById(R.id.layout_class_file).setOnClickListener(this);

        // 监听分享通知
        if (Myself.get().getRole() == User.Role.TEACHER) {
            findViewById(R.id.layout_notify).setOnClickListener(this);
        } else {
            // For any role other than TEACHER the notify target is hidden with GONE, so it takes
            // no space and cannot be tapped.
            findViewById(R.id.layout_notify).setVisibility(View.GONE);
        }
    }

    private void updatePreview() {
        // Audio files cannot go to the notify or slip targets, so those buttons are hidden; images
        // get a loaded thumbnail in iv instead of the name label, and documents show only the
        // name.
        if (FileTypes.isAudioCode(fileType)) {
            layoutNotify.setVisibility(View.GONE);
            layoutSlip.setVisibility(View.GONE);
            showFileName();
        } else if (FileTypes.isImageCode(fileType)) {
            iv.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.GONE);
            ImageLoaderUtils.loadPartyLogo(this, filePath, iv);
        } else if (FileTypes.isDocumentCode(fileType)) {
            showFileName();
        }
    }

    private void showFileName() {
        iv.setVisibility(View.GONE);
        tvName.setVisibility(View.VISIBLE);
        Drawable icon = getResources().getDrawable(FileTypes.getFileIcon(filePath, true));
        // setCompoundDrawables uses the drawable's own bounds, so a 60 dp square is set first; a
        // freshly loaded drawable has zero bounds and would not show.
        icon.setBounds(0, 0, ContentUtils.dpToPx(60.0F), ContentUtils.dpToPx(60.0F));
        tvName.setCompoundDrawables(null, icon, null, null);

        File file = new File(filePath);
        // Only the last path segment is shown, e.g. "report.pdf" for
        // "/sdcard/Download/report.pdf".
        tvName.setText(file.getName());
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        // The event name is passed on to MainActivity as KEY_SHARE_TO; layout_quit closes the
        // screen without running any check.
        String event = "";
        switch (v.getId()) {
            case R.id.layout_slip:
                event = "OUTSIDE_SHARE_TO_SLIP";
                break;
            case R.id.layout_bag:
                event = "OUTSIDE_SHARE_TO_BAG";
                break;
            case R.id.layout_notify:
                event = "OUTSIDE_SHARE_TO_NOTIFY";
                break;
            case R.id.layout_class_file:
                event = "OUTSIDE_SHARE_TO_CLASSS_FILE";
                break;
            case R.id.layout_quit:
                finish();
                return;
        }

        // The format check runs before the size and network check, and sharing starts only if both
        // pass; each failure shows its own toast and leaves the screen open.
        if (validateShareTarget(event) && onBackground()) {
            shareToTarget(event);
        }
    }

    private boolean validateShareTarget(String event) {
        // Any target except the bag requires the path to contain the R.string.point resource, and
        // rejects files whose text after its last occurrence is "txt"; the bag target skips both
        // checks.
        if (!"OUTSIDE_SHARE_TO_BAG".equals(event)) {
            String access = getString(R.string.point);
            if (filePath.contains(access)) {
                // Adding one to lastIndexOf skips exactly one character from the start of the last
                // match before taking the remainder.
                String accessFormat = filePath.substring(filePath.lastIndexOf(access) + 1);
                if ("txt".equals(accessFormat)) {
                    ToastUtils.show(R.string.unsupport_file);
                    return false;
                }
            } else {
                ToastUtils.show(R.string.unsupport_file);
                return false;
            }
        }

        return true;
    }

    private boolean onForeground() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only ACTION_SEND with an EXTRA_STREAM URI is accepted; a missing intent, missing
                // extras, missing stream or any other action returns false.
                if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    if (Intent.ACTION_SEND.equals(intent.getAction())) {
                        Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        // filePath and fileType are assigned here as a side effect, and the null
                        // check also catches paths rejected for lying in the app's own data
                        // directory.
                        filePath = getFilePathFromUri(this, uri);
                        if (filePath == null) {
                            return false;
                        }
                        fileType = FileTypes.getTypeCode(filePath);
                        return FileTypes.isDocumentCode(fileType)
                                || FileTypes.isAudioCode(fileType)
                                || FileTypes.isImageCode(fileType);
                    }
                }
            }
        }
        return false;
    }

    private boolean onBackground() {
        File file = new File(filePath);
        // The limit is 150 * 1024 * 1024 = 157,286,400 bytes, so a 160 MB file is refused; a path
        // that does not exist skips the size check and goes on to the network test.
        if (file.exists() && file.length() > 150 * 1024 * 1024) {
            ToastUtils.show(R.string.file_upload_size_overflow);
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_unavailable);
            return false;
        }

        return true;
    }

    private void shareToTarget(final String event) {
        // Sharing waits for WRITE_EXTERNAL_STORAGE; on denial only a toast shows, and the screen
        // stays open so the user can tap again.
        PermissionsUtil.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                // A logged-in user goes to MainActivity carrying the target event and a ShareItem
                // with the path and type; otherwise FastLoginActivity opens, and no file data is
                // passed to it.
                if (Myself.get().isLogin()) {
                    ShareItem item = new ShareItem();
                    item.setFilePath(filePath);
                    item.setFileType(fileType);
                    Intent intent = new Intent(ShareActivity.this, MainActivity.class);
                    intent.putExtra("KEY_SHARE_TO", event);
                    intent.putExtra("KEY_SHARE_ITEM", item);
                    startActivity(intent);
                } else {
                    FastLoginActivity.start(ShareActivity.this, "", false);
                }
                // Both branches disable the transition animation and close this screen.
                overridePendingTransition(0, 0);
                finish();
            }

            @Override
            public void onDenied(String[] permissions) {
                ToastUtils.show(R.string.permission_storage_get_fail);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 获取分享文件的本地路径
     *
     * @param context 上下文
     * @param uri     文件资源地址
     * @return 文件路径，uri 为空时返回 null
     */
    public String getFilePathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri == null)
            return null;
        // Resolution tries up to four strategies in order and stops at the first that yields a
        // path: the raw path for no scheme or the file scheme, the MediaStore DATA column for
        // content URIs, a path built under external storage, and a FileProvider lookup.
        String scheme = uri.getScheme();
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // open with third party application
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);

                // An empty cursor or a missing DATA column leaves path null so the later fallbacks
                // run; a SecurityException from the query is logged and treated the same way.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor
                            .getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
            } catch (SecurityException e) {
                Logger2.logDebug("SecurityException when open with third party application uri ：" + uri);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (path == null) {
            try {
                // The part after the first colon of the URI path is taken as relative to external
                // storage, e.g. "/document/primary:Download/a.pdf" gives "Download/a.pdf". A path
                // without a colon throws and is logged, and a file that does not exist leaves path
                // null.
                String pathParam = Objects.requireNonNull(uri.getPath()).split(":")[1];
                File file = new File(Environment.getExternalStorageDirectory(), pathParam);
                if (file.exists()) {
                    path = file.getAbsolutePath();
                }
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
        if (path == null) {
            // getFilePathFromProvider returns an empty string, not null, when it cannot resolve
            // the URI.
            path = getFilePathFromProvider(context, uri);
        }
        // Any path that resolves inside this app's own data directory is rejected by returning
        // null, which onForeground treats as an unsupported file.
        if (path != null && isInAppDataDir(context, path)) {
            return null;
        }
        return path;
    }

    private static boolean isInAppDataDir(Context context, String path) {
        try {
            // Both sides are canonicalised, so ".." segments and symbolic links cannot hide the
            // real location. With a data dir of "/data/x", "/data/x/files/a" matches but
            // "/data/xy/a" does not, because the separator is appended before the prefix test. If
            // canonicalisation fails, the path counts as inside and is rejected.
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 获取FileProvider分享的路径
     *
     * @param context 上下文
     * @param uri     文件资源地址
     * @return 文件路径，无法解析时返回空串
     */
    private String getFilePathFromProvider(Context context, Uri uri) {
        String path = "";
        String className = FileProvider.class.getName();
        try {
            // Scans the providers of every installed package the app can see for one whose
            // authority equals the URI's. The inner loop stops at the first authority match, and
            // the scan moves on to other packages only if that match gave no path.
            @SuppressLint("QueryPermissionsNeeded") List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (null != packs) {
                for (PackageInfo pack : packs) {
                    ProviderInfo[] infos = pack.providers;
                    if (null != infos) {
                        for (ProviderInfo info : infos) {
                            if (uri.getAuthority().equals(info.authority)) {
                                // Only providers implemented by androidx FileProvider are handled.
                                // Reflection calls its private getPathStrategy and then
                                // PathStrategy.getFileForUri to map the URI back to the File it
                                // was built from; reflection failures are logged and the scan
                                // continues.
                                if (info.name.equalsIgnoreCase(className)) {
                                    try {
                                        Method method = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                        method.setAccessible(true);
                                        Object object = method.invoke(null, context, uri.getAuthority());
                                        if (null != object) {
                                            Method invoke = Class.forName(FileProvider.class.getName() + "$PathStrategy").getDeclaredMethod("getFileForUri", Uri.class);
                                            invoke.setAccessible(true);
                                            Object invokeObject = invoke.invoke(object, uri);
                                            if (invokeObject instanceof File) {
                                                File file = (File) invokeObject;
                                                return file.getAbsolutePath();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger2.logStackTrace(e);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure, including a URI with no authority, is logged and yields the empty
            // string.
            Logger2.logStackTrace(e);
        }
        return path;
    }
}
