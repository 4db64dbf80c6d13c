/*
 * Fills in the share text for a request asking friends for a teacher invitation code, then
 * optionally passes the result on to a registered handler. onShare compares the platform name
 * against four platforms (WeChat friends, WeChat Moments, QQ, QZone) and gives each the same
 * title, text and title link; any other platform keeps its parameters unchanged. After that, if
 * setOnShareCallback has stored a Handler.Callback, the platform and parameters are posted to it
 * through UIHandler under the stored what code. setOnShareCallback must therefore be called before
 * onShare for that forwarding to happen.
 */
package cn.sharesdk.onekeyshare;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;

public class ShareInviteHelpContentCustomizeCallback implements
		ShareContentCustomizeCallback {
	/**
	 * Stays null until setOnShareCallback runs; while it is null, onShare only edits the
	 * parameters and posts nothing.
	 */
	private Handler.Callback onShareCallback;
	private int onShareWhat;

	@Override
	public void onShare(Platform platform, ShareParams paramsToShare) {
		if (Wechat.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("求学园通邀请码");
		    paramsToShare.setText("万能的朋友圈请告诉我哪位朋友有学园通的教师邀请码，如果你是学园通的教师用户，你可以在个人中心中点击“邀请其他老师使用”功能将你的邀请码分享给我。");
			paramsToShare.setTitleUrl("http://classnotes.example/invitenumber-help.html?device=android");
		} else if (WechatMoments.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("求学园通邀请码");
		    paramsToShare.setText("万能的朋友圈请告诉我哪位朋友有学园通的教师邀请码，如果你是学园通的教师用户，你可以在个人中心中点击“邀请其他老师使用”功能将你的邀请码分享给我。");
			paramsToShare.setTitleUrl("http://classnotes.example/invitenumber-help.html?device=android");
		} else if (QQ.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("求学园通邀请码");
		    paramsToShare.setText("万能的朋友圈请告诉我哪位朋友有学园通的教师邀请码，如果你是学园通的教师用户，你可以在个人中心中点击“邀请其他老师使用”功能将你的邀请码分享给我。");
			paramsToShare.setTitleUrl("http://classnotes.example/invitenumber-help.html?device=android");
		} else if (QZone.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("求学园通邀请码");
		    paramsToShare.setText("万能的朋友圈请告诉我哪位朋友有学园通的教师邀请码，如果你是学园通的教师用户，你可以在个人中心中点击“邀请其他老师使用”功能将你的邀请码分享给我。");
			paramsToShare.setTitleUrl("http://classnotes.example/invitenumber-help.html?device=android");
		}

		Log.e("call back", platform.getName());

		if (onShareCallback != null) {
			Message msg = new Message();
			msg.what = onShareWhat;
			// The receiver gets a two-element array: index 0 holds the Platform and index 1 the
			// ShareParams after the edits above.
			msg.obj = new Object[] { platform, paramsToShare };
			UIHandler.sendMessage(msg, onShareCallback);
		}
	}

	public void setOnShareCallback(int onShareWhat, Handler.Callback onShare) {
		this.onShareWhat = onShareWhat;
		this.onShareCallback = onShare;
	}

}
