/*
 * Static NFC utilities built around one cached NfcAdapter, which is fetched lazily from the first
 * activity passed to any check or dispatch method and kept until reset clears it. Callers check
 * support and enablement, optionally prompting the user with a settings dialog. They can also
 * register the activity for foreground tag dispatch and turn the NDEF data carried by a delivered
 * intent into a small JSON object.
 */
package com.common.module.b;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.melnofen.common_module.R;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.dialog.DialogClickListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NFC实现
 */

public class NfcHelper {
    /**
     * Shared by every method; null means the adapter has not been fetched yet or the device has no
     * NFC hardware.
     */
    private static NfcAdapter adapter;

    /**
     * 检测设备Nfc功能是否可用。若不支持或不可用，显示提示
     *
     * @param finishOnCancel 是否在cancel后退出activity
     */
    public static void checkAndPromptEnable(final FragmentActivity activity, final boolean finishOnCancel) {
        // isNfcSupported also fills the cached adapter, which the isEnabled call below relies on.
        if (isNfcSupported(activity)) {
            if (!adapter.isEnabled()) {
                showEnableDialog(activity, finishOnCancel);
            }
        } else {
            Toast.makeText(activity, "设备不支持NFC功能!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测设备是否支持Nfc功能
     */
    public static boolean isNfcSupported(Activity activity) {
        // A null result leaves the cache empty, so each later call asks the platform again.
        if (adapter == null) {
            adapter = NfcAdapter.getDefaultAdapter(activity);
        }
        return adapter != null;
    }

    /**
     * 检测设备Nfc功能是否可用
     */
    public static boolean isNfcEnabled(Activity activity) {
        if (adapter == null) {
            adapter = NfcAdapter.getDefaultAdapter(activity);
        }
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 根据NFC的专用Intent消息拼接成一个JSONObject
     *
     * @param intent 载带payload的NFC Intent对象
     * @return JSONObject，包含payload,type,format三个属性
     */
    public static JSONObject parseNdefIntent(Intent intent) throws UnsupportedEncodingException {
        JSONObject result = new JSONObject();
        Parcelable[] msgs =
                intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // With no NDEF extra, the result stays an empty JSONObject.
        if (msgs != null) {
            // Only the first record of the first message is read; any further messages or records
            // are ignored.
            NdefMessage msg = (NdefMessage) msgs[0];
            NdefRecord record = msg.getRecords()[0];
            if (record != null) {
                String payload = new String(record.getPayload(), "UTF-8");
                String type = new String(record.getType(), "UTF-8");
                try {
                    result.put("payload", payload);
                    result.put("type", type);
                    // format is the record's TNF value, stored as a number.
                    result.put("format", record.getTnf());
                } catch (JSONException e) {
                    Log.e("NfcTool", e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * 设置前台适配器拦截特殊Nfc扫描
     *
     * @param forActivity 有特殊Nfc信息时需要拦截的activity
     */
    public static void enableForegroundDispatch(final Activity forActivity) {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        mFilter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A wildcard MIME type lets the filter match NDEF tags of any content type.
            mFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }

        if (adapter == null) {
            adapter = NfcAdapter.getDefaultAdapter(forActivity);
        }
        if (adapter != null && adapter.isEnabled()) {
            // The intent relaunches this same activity class with SINGLE_TOP, so a scanned tag is
            // delivered to the running instance rather than to a new one.
            PendingIntent mPendingIntent = PendingIntent
                    .getActivity(forActivity, 0,
                            new Intent(forActivity, forActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            adapter.enableForegroundDispatch(forActivity,
                    mPendingIntent, new IntentFilter[]{mFilter},
                    new String[][]{new String[]{NfcA.class.getName()}});
        }
    }

    /**
     * 注销前台适配器
     */
    public static void disableForegroundDispatch(final Activity forActivity) {
        // Skipped when the adapter was never fetched or NFC has since been turned off.
        if (adapter != null && adapter.isEnabled()) {
            adapter.disableForegroundDispatch(forActivity);
        }
    }

    /**
     * 重置内部对象
     */
    public static void reset() {
        // The next NFC call fetches the adapter again from the activity it is given.
        adapter = null;
    }

    /**
     * Builds a dialog the user cannot dismiss with back or an outside touch. Cancel closes it and,
     * if finishOnCancel is set, finishes the activity. Confirm opens the system NFC settings, or
     * the wireless settings before Android 4.1.
     */
    private static void showEnableDialog(final FragmentActivity activity, final boolean finishOnCancel) {
        ((CommonDialog.Builder) ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(activity)
                .setTitle(R.string.dialog_nfc_not_enabled_title))
                .setMessage(R.string.dialog_nfc_not_enabled)
                .addButton(R.string.action_cancel, new DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                }, null)
                .addButton(R.string.action_confirm, new DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        } else {
                            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    }
                }, null)
                .setCancelable(false))
                .show(activity.getSupportFragmentManager(), "nfc_dialog");
    }
}
