/*
 * Builds share content that carries one teacher invitation code, taken from the InvitedNumberView
 * passed to the constructor, and optionally forwards the result to a handler. onShare first builds
 * a link holding the code and its URL-encoded description, then picks content by platform name.
 * WeChat friends and QQ get the code in the text plus that personal link. WeChat Moments and QZone
 * get a generic introduction with one fixed page in the title, link and site fields. Email gets
 * the code plus the site address in the text, and other platforms are left as they are. As with
 * the help variant, a callback set through setOnShareCallback receives the platform and parameters
 * afterwards.
 */
package cn.sharesdk.onekeyshare;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;

import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.InvitedNumberView;

public class ShareInviteNumberContentCustomizeCallback implements
		ShareContentCustomizeCallback {
	/**
	 * Must be non-null by the time onShare runs, because onShare reads its number and description
	 * on every call.
	 */
	private InvitedNumberView inviteView;
	private Handler.Callback onShareCallback;
	private int onShareWhat;

	public ShareInviteNumberContentCustomizeCallback(
			InvitedNumberView inviteView) {
		super();
		this.inviteView = inviteView;
	}

	@Override
	public void onShare(Platform platform, ShareParams paramsToShare) {

		// Only the description is URL-encoded, so spaces or '&' in it cannot split the query; the
		// number is appended raw. The link is built on every call, but only the WeChat friends and
		// QQ branches use it.
		String shareUrl = "http://classnotes.example/invitenumber-share.html?device=android&"
				+ "invite_number="
				+ inviteView.getNumber()
				+ "&description="
				+ StringUtils.urlEncode(inviteView.getDescription());
		if (Wechat.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("学园通，好老师的好工具");
			paramsToShare.setText("教师邀请码："+inviteView.getNumber()+"（"+inviteView.getDescription()+"）");
			paramsToShare.setTitleUrl(shareUrl);
		} else if (WechatMoments.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("学园通，好老师的好工具，有兴趣的老师可以找我要邀请码");
		    paramsToShare.setText("学园通，好老师的好工具，有兴趣的老师可以找我要邀请码");
			paramsToShare.setTitleUrl("http://classnotes.example/invitenumber-intro.html?device=android");
			paramsToShare.setUrl("http://classnotes.example/invitenumber-intro.html?device=android");
			paramsToShare.setSiteUrl("http://classnotes.example/invitenumber-intro.html?device=android");
		} else if (QQ.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("学园通，好老师的好工具");
			paramsToShare.setText("教师邀请码："+inviteView.getNumber()+"（"+inviteView.getDescription()+"）");
			paramsToShare.setTitleUrl(shareUrl);
		} else if (QZone.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("学园通，好老师的好工具，有兴趣的老师可以找我要邀请码");
		    paramsToShare.setText("学园通，好老师的好工具，有兴趣的老师可以找我要邀请码");
			paramsToShare.setTitleUrl("http://classnotes.example/invitenumber-intro.html?device=android");
			paramsToShare.setUrl("http://classnotes.example/invitenumber-intro.html?device=android");
			paramsToShare.setSiteUrl("http://classnotes.example/invitenumber-intro.html?device=android");
		}else if (Email.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("学园通，好老师的好工具");
			paramsToShare.setText("教师邀请码："+inviteView.getNumber()+"（"+inviteView.getDescription()+"）"+"，地址：http://classnotes.example");
			paramsToShare.setTitleUrl("http://classnotes.example/invitenumber-intro.html?device=android");
		}
		Log.e("call back", platform.getName());
		if (onShareCallback != null) {
			Message msg = new Message();
			msg.what = onShareWhat;
			// Array layout matches the help callback: index 0 is the Platform and index 1 the
			// edited ShareParams.
			msg.obj = new Object[] { platform, paramsToShare };
			UIHandler.sendMessage(msg, onShareCallback);
		}
	}

	public void setOnShareCallback(int onShareWhat, Handler.Callback onShare) {
		this.onShareWhat = onShareWhat;
		this.onShareCallback = onShare;
	}

}
