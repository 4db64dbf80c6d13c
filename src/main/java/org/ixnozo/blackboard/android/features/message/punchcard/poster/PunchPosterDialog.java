/*
 * Shows a full-width dialog that renders a punch-card share poster: the user's name and avatar,
 * the task title, the punched-day count, the teacher text, a remote poster image and a QR code.
 * The card stays hidden while the poster loads and then the QR code loads; it appears once the QR
 * step ends, whether that load succeeded or failed. The drawn area is captured once into a cached
 * bitmap. The save button hands that bitmap to PunchImageSaver, and the share button first writes
 * it to a cache file and then opens a bottom sheet of four share platforms. Closing can show a
 * success toast when the dialog was built after a successful participation.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.poster;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixravel.onekeyshare.ShareLauncher;
import cn.ixravel.onekeyshare.SharePlatform;
import cn.ixravel.onekeyshare.params.ShareImage;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.PunchTaskShareInfo;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.io.File;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchImageSaver;
import org.ixnozo.blackboard.android.support.share.OneKeyShareView;
import org.ixnozo.blackboard.android.support.share.ShareBean;
import org.ixnozo.blackboard.android.support.share.ShareHelper;
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView;
import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

public class PunchPosterDialog extends AlertDialog implements View.OnClickListener{

    /**
     * showShareDialog casts this to Activity, so sharing relies on an Activity context.
     */
    private Context context;
    private PunchTaskShareInfo shareInfo;
    private AvatarImageView avatarView;
    private TextView nameText,titleText,punchedDaysText,contentText;
    private ImageView posterImage,qrCodeImage;
    /**
     * Fixed cache file Punched.png. It is deleted during view setup and written by the first share
     * request.
     */
    private File imageFile;
    /**
     * contentRoot is the whole card, revealed after the image loads. drawArea is the region
     * captured as the poster bitmap.
     */
    private View contentRoot,drawArea;

    /**
     * Captured from drawArea on first use and reused afterwards, so later view changes do not
     * reach saved or shared images.
     */
    private Bitmap bitmap;

    /**
     * When true, the close button shows a participation-success toast before dismissing.
     */
    private boolean participateSuccess;

    private User user;

    /**
     * user and shareInfo may be null; bindData skips the parts that read them.
     */
    public PunchPosterDialog(Context context, PunchTaskShareInfo shareInfo,User user,boolean participateSuccess) {
        super(context, R.style.generalDialogStyle);
        this.context = context;
        this.shareInfo = shareInfo;
        this.participateSuccess = participateSuccess;
        this.user = user;
    }

    /**
     * The layout must be set before initViews looks up views, and bindData writes into those
     * views, so the order is fixed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_punch);
        initViews();
        bindData();
    }

    private void initViews() {
        contentRoot =  findViewById(R.id.parent_all);
        drawArea = findViewById(R.id.parent_draw);
        avatarView = (AvatarImageView)findViewById(R.id.img_avatar);
        nameText = (TextView)findViewById(R.id.tv_name);
        titleText = (TextView)findViewById(R.id.tv_punch_title);
        punchedDaysText = (TextView)findViewById(R.id.tv_punch_number);
        contentText = (TextView)findViewById(R.id.tv_content);
        posterImage = (ImageView)findViewById(R.id.img_poster);
        qrCodeImage = (ImageView)findViewById(R.id.img_qr_code);

        // Stretches the dialog to the full screen width and centres it.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth(context);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        // Hidden until the poster and the QR code have been loaded
        contentRoot.setVisibility(View.GONE);

        findViewById(R.id.img_close).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);

        // Removing a leftover Punched.png here lets requestSaveAndShare, which only proceeds when
        // the file is absent, work for this dialog. Whether the delete succeeds is only logged.
        imageFile = new File(AndroidUtilities.getCacheDir(),"Punched.png");
        if (imageFile.exists()) {
            if (imageFile.delete()) {
                Logger2.logInfo(imageFile.getPath()+" successfully deleted !");
            } else {
                Logger2.logInfo(imageFile.getPath()+" deleted failed !");
            }
        } else {
            Logger2.logInfo(imageFile.getPath()+" file or directory pathname does not exist !");
        }
    }

    private void bindData() {
        if(user!=null){
            String name = ContentUtils.stripRelationshipSuffix(user.getDisplayName());
           nameText.setText(name);
           ImageLoaderUtils.loadAvatar(context,user.getAvatar(),avatarView);
        }
        // With a null shareInfo no image load starts, so contentRoot is never made visible.
        if (shareInfo != null) {
            titleText.setText(shareInfo.getTitle());
            // %d prints the day count as a plain integer, for example 12 becomes "12", using the
            // default locale's digits.
            punchedDaysText.setText(String.format("%d",shareInfo.getPunchedDays()));
            // The content is passed as the format argument of the teacher_says template.
            contentText.setText(context.getString(R.string.teacher_says,shareInfo.getContent()));
            // A failed load shows bg_clock_share. DiskCacheStrategy.ALL keeps both the source and
            // the transformed data on disk, so reopening can reuse them.
            final RequestOptions posterOptions = new RequestOptions()
                    .error(R.drawable.bg_clock_share)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The raw SimpleTarget delivers the resource as Object, so it is cast to Drawable
            // here. The QR load starts only after this load ends either way, which chains the two
            // requests.
            Glide.with(context).load(shareInfo.getUrl()).apply(posterOptions).into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    setPosterDrawable((Drawable)resource,transition);
                }

                public void setPosterDrawable(Drawable resource, Transition<? super Drawable> transition) {
                    // Returning here also skips the QR load, leaving the card hidden.
                    if (posterImage == null) {
                        return;
                    }
                    posterImage.setImageDrawable(resource);
                    loadQrCode();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // On failure the fallback image is set explicitly, and the chain still moves
                    // on to the QR code.
                    super.onLoadFailed(errorDrawable);
                    if (posterImage == null) {
                        return;
                    }
                    posterImage.setImageResource(R.drawable.bg_clock_share);
                    loadQrCode();
                }
            });
        }
    }

    /**
     * Second step of the load chain. Only bindData's non-null shareInfo branch reaches this, so
     * shareInfo is set here.
     */
    private void loadQrCode() {
        final RequestOptions qrCodeOptions = new RequestOptions()
                .error(R.drawable.ic_clock_share_qr)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(shareInfo.getQrCodeUrl()).apply(qrCodeOptions).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                setQrDrawable((Drawable)resource,transition);
            }

            public void setQrDrawable(Drawable resource, Transition<? super Drawable> transition) {
                if (qrCodeImage == null) {
                    return;
                }
                qrCodeImage.setImageDrawable(resource);
                // Revealing the card only at this step means it appears once both image loads have
                // finished.
                contentRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (qrCodeImage == null) {
                    return;
                }
                qrCodeImage.setImageResource(R.drawable.ic_clock_share_qr);
                // The failure path reveals the card too, so a missing QR code never keeps the
                // poster hidden.
                contentRoot.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a bottom sheet with WeChat, WeChat Moments, QQ and QQ Zone entries. Choosing one
     * records analytics, shares the captured poster as an image and closes the sheet.
     */
    private void showShareDialog() {
        final CommonPopupWindow bottomDialog = org.ixnozo.blackboard.android.utils.ContentUtils.createBottomDialog((Activity) context);
        OneKeyShareView sharePopupView = new OneKeyShareView(context);
        sharePopupView.setShareTitle(context.getResources().getString(R.string.share_record_to));
        sharePopupView.addShareBeans(ShareHelper.buildShareItems(context,
                SharePlatform.WECHAT,
                SharePlatform.WECHAT_MOMENTS,
                SharePlatform.QQ,
                SharePlatform.QQ_ZONE
        ));
        sharePopupView.setPopupWindow(bottomDialog);
        sharePopupView.setOnShareViewListener(new OneKeyShareView.ShareViewListener() {
            @Override
            public void onShareBeanSelected(ShareBean shareBean) {
                // The flag defaults to true and is flipped before the event is sent, so the
                // first-share event fires only once while the stored preference stays.
                if (AppPreferences.getInstance(context).getDefaultBoolean("first_share_punch_result",true)){
                    AppPreferences.getInstance(context).putDefaultPreference("first_share_punch_result",false);
                    StatService.onEvent(context,"share_punch_result_first",context.getResources().getString(R.string.share_punch_result_first));
                }
                // One analytics event per platform; the four cases match the platforms built
                // above.
                switch (shareBean.getPlatform()){
                    case WECHAT:
                        StatService.onEvent(context,"share_punch_result_to_wechat",context.getResources().getString(R.string.share_punch_result_to_wechat));
                        break;
                    case QQ:
                        StatService.onEvent(context,"share_punch_result_to_qq",context.getResources().getString(R.string.share_punch_result_to_qq));
                        break;
                    case WECHAT_MOMENTS:
                        StatService.onEvent(context,"share_punch_result_to_moment",context.getResources().getString(R.string.share_punch_result_to_moment));
                        break;
                    case QQ_ZONE:
                        StatService.onEvent(context,"share_punch_result_to_qzone",context.getResources().getString(R.string.share_punch_result_to_qzone));
                        break;
                }

                if (context instanceof Activity) {

                    // The poster goes out as a ShareImage built from the cached bitmap, with null
                    // title and text arguments.
                    ShareLauncher.INSTANCE.shareText(
                            (Activity) context,
                            shareBean.getPlatform(),
                            null,
                            null,
                            new ShareImage(null, getPosterBitmap(), null, -1, null)
                    );
                }
                bottomDialog.dismiss();
            }

            @Override
            public void onShareButtonClicked(TextView shareButton) {
            }
        });
        bottomDialog.setContentView(sharePopupView);
        bottomDialog.showAtBottom((Activity) context);
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to EventDispatcher before being handled by view id.
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.img_close:
                if(participateSuccess){
                    ToastUtils.show(R.string.punch_participate_success);
                }
                dismiss();
                break;
            case R.id.tv_save:
                StatService.onEvent(context,"btn_punch_poster_save",context.getResources().getString(R.string.punch_poster_save));
                savePoster();
                break;
            // Two analytics events are sent, then the poster is written and the share sheet is
            // opened.
            case R.id.ll_share://分享
                StatService.onEvent(context,"btn_punch_poster_share",context.getResources().getString(R.string.punch_poster_share));
                StatService.onEvent(context,"member_share_punch_task",DensityUtils.getString(R.string.member_share_punch_task));
                requestSaveAndShare();
                break;
        }
    }

    /**
     * Acts only when Punched.png is absent. After write permission is granted, it writes the
     * captured poster to that file, opens the share sheet, then dismisses this dialog. A denial
     * does nothing.
     */
    private void requestSaveAndShare() {
        if (!imageFile.exists()) {
            PermissionsUtil.requestPermissions(context, new PermissionCallback() {
                @Override
                public void onGranted(String[] permissions) {
                    BlackboardFileUtils.saveBitmap(getPosterBitmap(),imageFile);
                    showShareDialog();
                    dismiss();
                }

                @Override
                public void onDenied(String[] permissions) {

                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Later calls return the same Bitmap instance, so the first capture fixes the image used for
     * both saving and sharing.
     */
    private Bitmap getPosterBitmap() {
        if(bitmap!=null){
            return bitmap;
        }
        bitmap = ContentUtils.captureView(drawArea);
        return bitmap;
    }

    /**
     * Leaves permission, file naming and media scanning to PunchImageSaver and maps its two
     * outcomes to toasts. The success toast includes the saved file's absolute path.
     */
    private void savePoster() {
        PunchImageSaver.saveBitmap(context,  getPosterBitmap(), new PunchImageSaver.SaveCallback() {
            @Override
            public void onSaved(File file) {
                ToastUtils.show(context.getString(R.string.share_save_success, file.getAbsolutePath()));
            }

            @Override
            public void onDenied() {
                ToastUtils.show(R.string.storage_permission_toast);
            }
        });
    }

}
