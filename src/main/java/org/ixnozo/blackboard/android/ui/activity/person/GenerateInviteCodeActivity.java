/*
 * Shows an invite code and lets the user share it through ShareSDK platforms picked from a grid.
 * initContent starts the SDK, sets this activity as the share listener, wires the grid and title
 * bar, and starts InviteCodeTask. buildShareParams turns an InvitedNumberView into the shared
 * parameters, and shareByChannel sends them to the platform for the tapped grid position. Share
 * callbacks are turned into Messages and sent back to handleMessage, where only an error shows a
 * toast. The SDK is started in initContent and stopped in onDestroy.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.ShareView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.InvitedNumberView;

public class GenerateInviteCodeActivity extends BaseActivity implements Handler.Callback, PlatformActionListener
{

    TextView inviteCodeView;
    TextView validityView;
    LinearLayout codeLayout;

    /**
     * Holds this activity once initContent has run; before that shareByChannel does not attach a
     * listener for the generic platforms.
     */
    private PlatformActionListener actionListener = null;
    private ShareView shareView = null;

    private GridView shareGridView;
    /**
     * Null until buildShareParams runs, so every share path depends on that call having happened
     * first.
     */
    private Platform.ShareParams shareParams;


    /**
     * Positions 1, 3 and 4 copy the built parameters into a new object for their platform;
     * positions 0 and 2 share shareParams directly with the platform named by getPlatformName.
     */
    void shareByChannel(int position)
    {
        if(position == 1)
        {
            shareToQQ();
        }else if(position == 3) {
            shareToQZone();
        }else if(position == 4) {
            shareBySms();
        }else {
            // For a position outside 0 to 4, getPlatformName returns an empty string, and that
            // name is passed on unchanged.
            Platform plfm = ShareSDK.getPlatform(context, getPlatformName(position));
            if (actionListener != null) {
                plfm.setPlatformActionListener(actionListener);
            }
            plfm.share(shareParams);
        }
    }

    void buildShareParams(InvitedNumberView invitedNumberView) {

        // The invite number goes into the link as it is, while the description is URL-encoded so
        // spaces or '&' cannot break the query string.
        String shareLink = "http://classnote.example/invitenumber-share.html?device=android&invite_number=" + invitedNumberView.getNumber() +
                            "&description=" + StringUtils.urlEncode(invitedNumberView.getDescription());

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("快来使用ClassNote吧");
        sp.setTitleUrl(shareLink);
        // The shared text puts the number first, then the description in full-width parentheses.
        sp.setText("邀请码：" + invitedNumberView.getNumber() + "（" + invitedNumberView.getDescription() + "）");
        sp.setImageUrl("http://classnote.example/Public/images/app_logo.png");
        sp.setUrl(shareLink);
        sp.setComment("欢迎使用ClassNote");
        sp.setSite(this.getString(R.string.app_name));
        sp.setSiteUrl(shareLink);
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        
        shareParams = sp;
    }

	private String getPlatformName(int index) {
        String platformName = "";
        // Grid positions map as 0 to Wechat, 1 to QQ, 2 to WechatMoments, 3 to QZone and 4 to the
        // short message platform.
        switch (index) {
            case 0:
                platformName = Wechat.NAME;
                break;
            case 1:
                platformName = QQ.NAME;
                break;
            case 2:
                platformName = WechatMoments.NAME;
                break;
            case 3:
                platformName = QZone.NAME;
                break;
            case 4:
                platformName = "ShortMessage";
                break;
            default:
                break;
        }
        return platformName;
    }

    private void initViews() {
    	inviteCodeView = (TextView)findViewById(R.id.tv_inviteCode);
    	validityView = (TextView)findViewById(R.id.tv_validity);
    	codeLayout = (LinearLayout)findViewById(R.id.ll_codeLayout);
        shareView = (ShareView) findViewById(R.id.rl_shareview);
        // The grid comes from the ShareView, so shareView must be found before the grid listener
        // is attached.
        shareGridView = shareView.getShareGridView();
    }

    private void setGridClickListener() {
        shareGridView.setOnItemClickListener(new ShareItemClickListener(this));
    }

    private void initTitleBar() {
        TitleView indexTitle = (TitleView) findViewById(R.id.title_view);
        indexTitle.setMiddleText(getResources().getString(R.string.me_setting_generate));
        indexTitle.setLeftBtnImage(R.drawable.bg_back_selector);
        indexTitle.setLeftLayoutOnClicker(new InviteCodeBackListener(this));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.generate_invite_code_activity);
        // The SDK is started before any view that can trigger a share is wired.
        ShareSDK.initSDK(this);
        actionListener = this;
        initViews();
        setGridClickListener();
        initTitleBar();
        // The task is started last, after the views it may fill exist.
        executeTask(new InviteCodeTask(this));
    }

    /**
     * Share by sms
     */
    private void shareBySms() {

        // The copy carries title, text, image, comment and the link taken from getUrl, with the
        // title also used as the site name; no share type is set on it.
        Platform.ShareParams shareParamsSms = new Platform.ShareParams();
        shareParamsSms.setTitle(shareParams.getTitle());
        shareParamsSms.setTitleUrl(shareParams.getUrl());
        shareParamsSms.setText(shareParams.getText());
        shareParamsSms.setImageUrl(shareParams.getImageUrl());
        shareParamsSms.setComment(shareParams.getComment());
        shareParamsSms.setSite(shareParams.getTitle());
        shareParamsSms.setSiteUrl(shareParams.getUrl());

        // The platform listener is set here without a null check, so this path needs
        // actionListener to be assigned first.
        Platform sms = ShareSDK.getPlatform(context, "ShortMessage");
        sms.setPlatformActionListener(actionListener);

        // Execute the sharing
        sms.share(shareParamsSms);
    }

    /**
     * Share to qzone
     */
    private void shareToQZone() {

        Platform.ShareParams shareParamsQZone = new Platform.ShareParams();
        shareParamsQZone.setTitle(shareParams.getTitle());
        shareParamsQZone.setTitleUrl(shareParams.getUrl());
        shareParamsQZone.setText(shareParams.getText());
        shareParamsQZone.setImageUrl(shareParams.getImageUrl());
        shareParamsQZone.setComment(shareParams.getComment());
        shareParamsQZone.setSite(shareParams.getTitle());
        shareParamsQZone.setSiteUrl(shareParams.getUrl());

        Platform qzone = ShareSDK.getPlatform(context, "QZone");
        qzone.setPlatformActionListener(actionListener);

        // Execute the sharing
        qzone.share(shareParamsQZone);
    }

    /**
     * Share to qq
     */
    private void shareToQQ() {

        Platform.ShareParams shareParamsQQ = new Platform.ShareParams();
        shareParamsQQ.setTitle(shareParams.getTitle());
        shareParamsQQ.setTitleUrl(shareParams.getUrl());
        shareParamsQQ.setText(shareParams.getText());
        shareParamsQQ.setImageUrl(shareParams.getImageUrl());
        shareParamsQQ.setComment(shareParams.getComment());
        shareParamsQQ.setSite(shareParams.getTitle());
        shareParamsQQ.setSiteUrl(shareParams.getUrl());

        Platform qq = ShareSDK.getPlatform(context, "QQ");
        qq.setPlatformActionListener(actionListener);

        // Execute the sharing
        qq.share(shareParamsQQ);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT) .show();
        }
        // Returning false tells the handler the message was not fully consumed.
        return false;
    }

    @Override
    public void onCancel(Platform platform, int arg1) {

        // Callback with cancel
        Message msg = new Message();
        msg.what = 0; // The cancel action is 0
        // The message is passed to UIHandler with this activity as the callback, so it ends in
        // handleMessage; what 0 shows nothing there.
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {

        // Callback with complete
        Message msg = new Message();
        // Completion is marked in arg1 rather than what, so what keeps its default of 0 and
        // handleMessage shows no toast for it.
        msg.arg1 = 1;
        msg.arg2 = arg1;
        msg.obj = platform; // The platform is used for distinguishing sharing
        // platform
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int arg1, Throwable arg2) {

        // Callback with error
        Message msg = new Message();
        // what is set to 1, the only value handleMessage reacts to with a failure toast.
        msg.what = 1; // The error action is 1
        UIHandler.sendMessage(msg, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the initSDK call made in initContent.
        ShareSDK.stopSDK(this);
    }
}
