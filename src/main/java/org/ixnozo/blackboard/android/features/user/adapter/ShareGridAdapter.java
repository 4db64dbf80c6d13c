/*
 * Shows a fixed grid of five share targets and, on a tap, hands the matching SharePlatform to a
 * registered callback. Titles, icons and platforms sit in three parallel arrays indexed by grid
 * position. A tap goes through ShareItemClickListener into onShareItemClick. That first makes sure
 * external storage write permission is held, then logs a statistics event and notifies the
 * callback.
 */
package org.ixnozo.blackboard.android.features.user.adapter;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixravel.onekeyshare.SharePlatform;

import com.baidu.mobstat.StatService;
import com.common.module.view.ToastHelper;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper;

public class ShareGridAdapter extends BaseAdapter {

    /**
     * Built once when the class is initialised, so the titles keep the language in effect at that
     * moment. Its length sets getCount, so iconIds and platforms must keep the same length and
     * order.
     */
    private static String[] shareTitles = new String[]{
            MainApplication.installExceptionHandler().getString(R.string.wechat_friend),
            MainApplication.installExceptionHandler().getString(R.string.wechat_moments),
            MainApplication.installExceptionHandler().getString(R.string.qq_friend),
            MainApplication.installExceptionHandler().getString(R.string.qq_zone),
            MainApplication.installExceptionHandler().getString(R.string.sms)
    };

    private LayoutInflater inflater;
    private Context context;

    /**
     * Icon for each grid position, in the same order as shareTitles.
     */
    private int[] iconIds = new int[]{
            R.drawable.ic_layer_share_wechat_selector,
            R.drawable.ic_layer_share_wechat_moment_selector,
            R.drawable.ic_layer_share_qq_selector,
            R.drawable.ic_layer_share_qzone_selector,
            R.drawable.ic_layer_share_sms_selector
    };

    /**
     * The platform sent to the callback for each grid position; recordShareEvent's case numbers
     * follow this same order.
     */
    private SharePlatform[] platforms = new SharePlatform[]{
            SharePlatform.WECHAT,
            SharePlatform.WECHAT_MOMENTS,
            SharePlatform.QQ,
            SharePlatform.QQ_ZONE,
            SharePlatform.SHORT_MESSAGE
    };

    /**
     * Null until setCallback is called; while it is null, taps do nothing past the permission
     * check.
     */
    private OnSharePlatformSelectedListener callback;

    public interface OnSharePlatformSelectedListener {
        void onSharePlatformSelected(SharePlatform platform);
    }

    public ShareGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setCallback(OnSharePlatformSelectedListener callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return shareTitles.length;
    }

    @Override
    public Object getItem(int i) {
        // Items carry no data object and their ids are all 0; each cell is defined only by its
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled cell is reused as is, and its icon, title, description and listener are all
        // overwritten below.
        if(view == null) {
            view = inflater.inflate(R.layout.share_item, null);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.share_icon);
        TextView title = (TextView) view.findViewById(R.id.share_title);
        icon.setImageResource(iconIds[position]);
        title.setText(shareTitles[position]);

        AccessibilityHelper.setShareDescription(view, platforms[position]);

        // A new listener is attached on each bind, holding the position current at that time, so a
        // recycled cell reports its new position.
        view.setOnClickListener(new ShareItemClickListener(this, position));
        return view;
    }

    final void onShareItemClick(int position, View view) {

        checkPermissionAndShare(position);

    }

    /**
     * If the storage permission is already granted, sharing goes ahead at once. Otherwise the
     * system request runs: a grant later shares the same position, and a denial only shows a
     * toast.
     */
    private void checkPermissionAndShare(int position) {
        if (PermissionsUtil.hasPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            notifyShare(position);
        } else {
            PermissionsUtil.requestPermissions(context, new PermissionCallback() {
                                                   @Override
                                                   public void onGranted(String[] permissions) {
                                                       notifyShare(position);
                                                   }

                                                   @Override
                                                   public void onDenied(String[] permissions) {
                                                       ToastHelper.ToastUtils.show(R.string.permission_storage_get_fail);
                                                   }
                                               },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Statistics are logged only when a callback exists, so without one a tap leaves no trace.
     */
    private void notifyShare(int position) {
        if (callback != null) {
            recordShareEvent(position);
            callback.onSharePlatformSelected(platforms[position]);
        }
    }

    private void recordShareEvent(int position) {
        // Positions map to events in platform order. For example, position 1 is WECHAT_MOMENTS and
        // logs "btn_me_invite_code_share_wxm". A position outside 0 to 4 logs nothing.
        switch (position) {
            case 0: {
                StatService.onEvent(context, "btn_me_invite_code_share_wx", context.getResources().getString(R.string.btn_me_invite_code_shared_wechat));
                break;
            }
            case 1: {
                StatService.onEvent(context, "btn_me_invite_code_share_wxm", context.getResources().getString(R.string.btn_me_invite_code_shared_moment));
                break;
            }
            case 2: {
                StatService.onEvent(context, "btn_me_invite_code_share_qq", context.getResources().getString(R.string.btn_me_invite_code_shared_qq));
                break;
            }
            case 3: {
                StatService.onEvent(context, "btn_me_invite_code_share_qzone", context.getResources().getString(R.string.btn_me_invite_code_shared_qq_zone));
                break;
            }
            case 4: {
                StatService.onEvent(context, "btn_me_invite_code_share_sms", context.getResources().getString(R.string.btn_me_invite_code_shared_sms));
                break;
            }
        }
    }
}
