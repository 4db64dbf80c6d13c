/*
 * Shows an upgrade prompt once storage-write permission is granted, then routes the prompt's
 * buttons to downloading the APK, opening a version-info page or closing the prompt. checkUpdate
 * asks for WRITE_EXTERNAL_STORAGE with a tip dialog. On grant, it decides from the held version
 * and the mandatory flag whether to build the dialog, and stores it in promptDialog. The inner
 * listener reads that shared field, so its close calls only act once checkUpdate has shown a
 * dialog; before that, the null checks make them do nothing.
 */
package org.ixnozo.blackboard.android.features.main.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.model.UpgradedAppVersion;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.support.download.ApkUpdater;
import org.ixnozo.blackboard.android.ui.dialog.VirtualClassPromptDialog;

public class AppUpdateChecker {
  private BaseActivity activity;
  private VirtualClassPromptDialog promptDialog;
  private UpgradedAppVersion version;
  private Context context;
  private boolean mandatory;

  public AppUpdateChecker(BaseActivity activity, UpgradedAppVersion upgradedAppVersion, boolean mandatory) {
    this.activity = activity;
    this.version = upgradedAppVersion;
    this.mandatory = mandatory;
    // Tip strings in checkUpdate are read from this application-wide context rather than from the
    // activity.
    this.context = MainApplication.getContext();
  }

  public void checkUpdate() {
    PermissionsUtil.requestWithTip(activity, new PermissionCallback() {
      @Override
      public void onGranted(String[] grantedList) {
        UpgradedAppVersion currentVersion = version;
        // Because | binds tighter than &&, the dialog shows when a version exists and either it is
        // flagged as an update or an upgrade is available with mandatory set. For example,
        // isUpdate false, isUpgradeAvailable true and mandatory true gives update | available =
        // true, so the dialog is shown. A null version never shows a dialog.
        boolean update = currentVersion != null && currentVersion.isUpdate();
        boolean available = MiscFacade.getInstance().isUpgradeAvailable() && mandatory;
        if(currentVersion != null && update | available) {
          promptDialog = VirtualClassPromptDialog.newInstance(currentVersion);
          promptDialog.setActionListener(new UpdatePromptListener(activity));
          promptDialog.showDialog(activity.getSupportFragmentManager());
        }
      }

      @Override
      public void onDenied(String[] deniedList) {
        // On denial only a toast appears, and no prompt is built.
        ToastUtils.show(R.string.memtion_no_sd_read);
      }
    }, true, new PermissionsUtil.TipInfo(context.getString(R.string.permission_reminder),
            context.getString(R.string.memtion_no_sd_read), context.getString(R.string.cancel), context.getString(R.string.ok)), Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private class UpdatePromptListener implements VirtualClassPromptDialog.OnPromptListener {
    private final Activity activity;

    UpdatePromptListener(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void onUpgradeClick(UpgradedAppVersion appVersion) {
      ApkUpdater apkUpdater = new ApkUpdater(activity, appVersion);
      // The download flow starts with its own permission request, and the prompt is then closed
      // through its back handling.
      apkUpdater.requestStoragePermission();
      if(promptDialog!=null)
        promptDialog.onBackPressed();
    }

    @Override
    public void onCharacteristicClick(UpgradedAppVersion version) {
      String uri = version.getVersionInfoUrl();
      // An empty info URL makes the button do nothing.
      if (StringUtils.isNotEmpty(uri)) {
        // The page URL is passed under the app's own ixnozo_blackboard scheme with a backslash
        // separator, so a handler for that scheme must exist or startActivity throws.
        Uri webpage = Uri.parse("ixnozo_blackboard:\\" + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        activity.startActivity(intent);
      }
    }

    @Override
    public void onLaterClick() {
      // Nothing is recorded here, so a later checkUpdate prompts again.
      if(promptDialog != null)
        promptDialog.onBackPressed();
    }
  }
}
