/*
 * Requests runtime permissions and reports the outcome through PermissionCallback. requestWithTip
 * answers at once when hasPermissions already holds or the platform is below API 23. Otherwise it
 * shows PermissionTipsDialog on a FragmentActivity, or goes straight to PermissionActivity for
 * other contexts. startPermissionActivity parks the callback in a static map under a timestamp key
 * that travels in the Intent, and takeCallback hands it back once. hasPermissions also probes
 * recording and the camera, so a grant alone does not count as usable.
 */
package com.quadanix.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.HashMap;

public class PermissionsUtil {
	/**
	 * Keyed by millisecond timestamps, so a second request started in the same millisecond
	 * replaces the first callback.
	 */
	private static HashMap<String, PermissionCallback>callbacks=new HashMap<>();

	public static void requestPermissions(final Context context, final PermissionCallback callback, final String... permission) {
		requestWithTip(context,callback,false,null,permission);
	}



	public static class TipInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		String title;
		String content;
		String cancel;
		String ensure;

		public TipInfo(String title, String content, String cancel, String ensure) {
			this.title = title;
			this.content = content;
			this.cancel = cancel;
			this.ensure = ensure;
		}
	}

	public static void requestWithTip(final Context context, final PermissionCallback callback,
									  final boolean showTip, final TipInfo tip, final String... permission) {
		// Permissions that are already held and usable produce onGranted with no UI.
		if (hasPermissions(context, permission)) {
			callback.onGranted(permission);
			return;
		}
		// Below API 23 there is no runtime grant, so anything not already held is reported as
		// denied.
		if (Build.VERSION.SDK_INT < 23){
			callback.onDenied(permission);
			return;
		}
		PermissionTipsDialog dialog =PermissionTipsDialog.newInstance(permission);
		// Cancel reports denial straight away, and confirm moves on to the system request
		// activity.
		dialog.setListener(new PermissionTipsDialog.PermissionTipsListener() {
			@Override
			public void onConfirm() {
				startPermissionActivity(context,callback,showTip,tip,permission);
			}

			@Override
			public void onCancel() {
				callback.onDenied(permission);
			}
		});
		// The dialog needs a FragmentManager, so other contexts skip the tip and go straight to
		// the activity.
		if (context instanceof FragmentActivity){
			dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager(),"PermissionTipsDialog");
		}else {
			startPermissionActivity(context,callback,showTip,tip,permission);
		}
	}

	private static void startPermissionActivity(Context context, PermissionCallback callback, boolean showTip, TipInfo tip, String[] permission) {
		// This key is the only link between the started activity and the stored callback.
		String key =String.valueOf(System.currentTimeMillis());
		callbacks.put(key,callback);
		Intent intent = new Intent(context, PermissionActivity.class);
		intent.putExtra("permission", permission);
		intent.putExtra("key", key);
		intent.putExtra("showTip", showTip);
		intent.putExtra("tip", tip);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// Passing 0, 0 turns off the transition animation, so the helper activity opens without
		// any visible animation.
		if (context instanceof Activity) {
			((Activity)context).overridePendingTransition(0, 0);
		}
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		// An empty array counts as not held, so requesting nothing still goes on to the request
		// flow.
		if(permissions.length==0){
			return false;
		}
		// Both branches run the same steps and differ only in which checker reads the grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (isPermissionRevoked(context, permission)) {
					return false;
				}
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				} else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
					if (!AudioCameraChecker.canRecordAudio()) {
						return false;
					}
				} else if (permission.equals(Manifest.permission.CAMERA)) {
					if (!AudioCameraChecker.isCameraAvailable(context)) {
						return false;
					}
				}
			}
		} else {
			for (String permission : permissions) {
				if (isPermissionRevoked(context, permission)) {
					return false;
				}
				if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				} else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
					if (!AudioCameraChecker.canRecordAudio()) {
						return false;
					}
				} else if (permission.equals(Manifest.permission.CAMERA)) {
					if (!AudioCameraChecker.isCameraAvailable(context)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static boolean isAboveMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isPermissionRevoked(Context context, String permission) {
		// isPermissionRevokedByPolicy exists only from API 23, so the short-circuit protects older
		// devices.
		return isAboveMarshmallow()
				&& context.getPackageManager().isPermissionRevokedByPolicy(permission, context.getPackageName());
	}

	public static void openAppSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		context.startActivity(intent);
	}

	/**
	 * Removing the entry means a key yields its callback once, and null on any later call.
	 */
	static PermissionCallback takeCallback(String key) {
		return callbacks.remove(key);
	}
}
