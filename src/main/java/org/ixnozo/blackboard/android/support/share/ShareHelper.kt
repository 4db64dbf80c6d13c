/*
 * Builds the share targets offered to the user and turns app content (punch cards, growth records,
 * growth activities and class activities) into a link share through ShareLauncher. Callers first
 * get ShareBean entries from shareTargets or buildShareItems, then pass the chosen bean to a share
 * method, which reads only its platform. Each share method fills in a title, a description, a page
 * URL and a preview image from the content. Where content is missing it falls back to string
 * resources and a default logo image, then makes at most one shareLink call. The object keeps no
 * state between calls.
 */
package org.ixnozo.blackboard.android.support.share

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.core.content.ContextCompat
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.params.ShareImage
import com.ixravel.commons.DeviceDependence
import com.ixravel.commons.StringUtils
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.http.response.growth.GrowthActivityResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.growth.GrowthActivity
import com.ixravel.logic.model.growth.GrowthRecord
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.model.IConstant

object ShareHelper {
    /**
     * The getter runs on every read, so each access rebuilds a new four-entry list from the
     * application context in the order WECHAT, WECHAT_MOMENTS, QQ, QQ_ZONE. SHORT_MESSAGE is not
     * offered here.
     */
    @JvmStatic
    val shareTargets: List<ShareBean>
        get() = buildShareItems(
            MainApplication.getInstance(),
            SharePlatform.WECHAT,
            SharePlatform.WECHAT_MOMENTS,
            SharePlatform.QQ,
            SharePlatform.QQ_ZONE
        ).asList()

    /**
     * Maps each requested platform to a ShareBean with its label and icon, keeping the caller's
     * order. An empty vararg gives an empty array, and a repeated platform gives a repeated entry.
     */
    @JvmStatic
    fun buildShareItems(context: Context, vararg platforms: SharePlatform): Array<ShareBean> {
        return mutableListOf<ShareBean>()
            .apply {
                // The index always equals the list's current size here, so add(index, ...)
                // appends. For example, with (QQ, WECHAT), QQ lands in slot 0 and WECHAT in slot
                // 1.
                platforms.forEachIndexed { index, shareItem ->
                    val shareBean = when (shareItem) {
                        SharePlatform.WECHAT -> {
                            val title = context.resources.getString(R.string.share_wx)
                            // ContextCompat.getDrawable returns a nullable Drawable, so any icon
                            // handed to ShareBean may be null.
                            val icon =
                                ContextCompat.getDrawable(context, R.drawable.ic_new_icons_share_wechat)
                            ShareBean(shareItem, title, icon)
                        }
                        SharePlatform.WECHAT_MOMENTS -> {
                            val title = context.resources.getString(R.string.share_wx_group)
                            val icon =
                                ContextCompat.getDrawable(context, R.drawable.ic_new_icons_share_moment)
                            ShareBean(shareItem, title, icon)
                        }
                        SharePlatform.QQ -> {
                            val title = context.resources.getString(R.string.share_qq)
                            val icon =
                                ContextCompat.getDrawable(context, R.drawable.ic_new_icons_share_qq)
                            ShareBean(shareItem, title, icon)
                        }
                        SharePlatform.QQ_ZONE -> {
                            val title = context.resources.getString(R.string.share_qq_group)
                            val icon =
                                ContextCompat.getDrawable(context, R.drawable.ic_new_icons_share_qq_group)
                            ShareBean(shareItem, title, icon)
                        }
                        SharePlatform.SHORT_MESSAGE -> {
                            val title = context.resources.getString(R.string.sms)
                            val icon = ContextCompat.getDrawable(
                                context,
                                R.drawable.icon_48px_private_chat
                            )
                            ShareBean(shareItem, title, icon)
                        }
                    }

                    add(index, shareBean)
                }
            }
            .toTypedArray()
    }

    /**
     * Shares a link to a punch card. If the message carries no punch card, nothing is launched.
     * The card title and punchedDays fill the format arguments of the title string.
     */
    @JvmStatic
    fun sharePunchCard(
        activity: Activity,
        message: Message,
        punchedDays: Int,
        shareFrom: ShareBean
    ) {
        val punchCard: PunchCard? = message.punchcard
        if (punchCard != null) {
            val title: String =
                activity.resources.getString(R.string.punch_share_task_title, punchCard.title, punchedDays)
            val content: String
            val url: String
            // Senders and observers get the teacher wording, which also names the classroom, along
            // with the teacher share URL. Everyone else gets the member wording and the results
            // URL. Both URLs are built from the current user id and the card id.
            if (message.isFromMine || message.isObserver) {
                content = activity.resources.getString(
                    R.string.punch_share_teacher_content,
                    message.classroom?.name,
                    punchCard.title,
                    punchedDays
                )
                url = DeviceDependence.current.serverConfig
                    .getTeacherSharePunchCardUrl(Myself.get().userId, punchCard.id)
            } else {
                content = activity.resources.getString(
                    R.string.punch_share_member_content,
                    punchCard.title,
                    punchedDays
                )
                url = DeviceDependence.current.serverConfig
                    .getMemberSharePunchResultsUrl(Myself.get().userId, punchCard.id)
            }
            // The first image's thumbnail becomes the preview. A null or empty image list leaves
            // the default logo.
            val imageUrl = if (punchCard.images != null && punchCard.images.isNotEmpty()) {
                punchCard.images[0].thumbnail
            } else {
                "https://share.example/Public/images/app_logo.png"
            }
            ShareLauncher.shareLink(
                activity,
                shareFrom.platform,
                url,
                title,
                content,
                ShareImage(url = imageUrl)
            )
        }
    }

    /**
     * Shares a growth record. A null record still opens the share, with the generic title, empty
     * content and URL, and the default logo.
     */
    @JvmStatic
    fun shareGrowthRecord(
        activity: Activity,
        growthRecord: GrowthRecord?,
        isMyself: Boolean,
        bean: ShareBean
    ) {
        var title = activity.getString(R.string.share_xiao_blackboard)
        var content = ""
        var url = ""
        var imageUrl = "https://share.example/Public/images/app_logo.png"
        if (growthRecord != null) {
            // isMyself selects both this title and the URL builder below, so the two always match.
            title = if (isMyself) {
                activity.getString(R.string.growth_share_title)
            } else {
                activity.getString(R.string.activity_share_title)
            }
            val recordId = growthRecord.recordId
            // TextUtils.isEmpty treats null as empty, so null or blank record text is replaced by
            // the app slogan.
            content = if (!TextUtils.isEmpty(growthRecord.content)) {
                growthRecord.content
            } else {
                activity.getString(R.string.app_slogan)
            }
            val imageList = growthRecord.growthRecordImageList
            val video = growthRecord.growthRecordVideo
            // Preview priority is the first image thumbnail, then the video cover if non-empty,
            // otherwise the default logo.
            if (!imageList.isNullOrEmpty()) {
                imageUrl = imageList[0].thumbnail
            } else if (video != null && StringUtils.isNotEmpty(video.coverUrl)) {
                imageUrl = video.coverUrl
            }
            // Both URL builders take the record id first and the current user id second.
            url = run {
                if (isMyself) {
                    DeviceDependence.current.serverConfig
                        .getShareGrowthUrl(recordId, Myself.get().userId)
                } else {
                    DeviceDependence.current.serverConfig
                        .getShareActivityRecordUrl(recordId, Myself.get().userId)
                }
            }
        }

        ShareLauncher.shareLink(
            activity, bean.platform, url, title, content,
            ShareImage(url = imageUrl)
        )
    }

    /**
     * Shares a growth activity with a URL assembled here from the web base address instead of
     * serverConfig. A null activity shares with an empty URL and content.
     */
    @JvmStatic
    fun shareGrowthActivity(
        activity: Activity, growthActivity: GrowthActivity?,
        activityInfo: GrowthActivityResponse.ActivityInfo?, bean: ShareBean
    ) {
        var title = activity.getString(R.string.share_xiao_blackboard)
        var content = ""
        var url = ""
        val basePrepareShareUrl = IConstant.POST_CONN.WEB_URL + "activity-paintshare.html"
        var recordId = ""
        var imageUrl = "https://share.example/Public/images/app_logo.png"
        if (growthActivity != null) {
            // A non-empty shareContent serves as both title and description. Otherwise the weekly
            // title and the app slogan are used.
            if (activityInfo != null && StringUtils.isNotEmpty(activityInfo.shareContent)) {
                title = activityInfo.shareContent
                content = activityInfo.shareContent
            } else {
                title = activity.getString(R.string.share_xiao_blackboard_weekly)
                content = activity.getString(R.string.app_slogan)
            }
            // This null check guards the !! calls below. Without content, recordId stays empty and
            // the default logo stays.
            if (growthActivity.content != null) {
                recordId = growthActivity.content!!.recordId.toString()
                if (growthActivity.content!!.images != null && growthActivity.content!!.images!!.isNotEmpty()) {
                    imageUrl = growthActivity.content!!.images!![0].thumbnail
                }
            }
            // For example, recordId 42 and user id u1 give
            // activity-paintshare.html?recordId=42&token=u1. Without content the link reads
            // recordId=&token=u1. Both values are inserted without URL encoding.
            url = "$basePrepareShareUrl?recordId=$recordId&token=${Myself.get().userId}"
        }

        ShareLauncher.shareLink(
            activity,
            bean.platform,
            url,
            title,
            content,
            ShareImage(url = imageUrl)
        )
    }

    /**
     * Shares a class activity carried by a message. A null message, or one without an activity,
     * falls back to the share_activity_to title, empty content and URL, and the default logo.
     */
    @JvmStatic
    fun shareActivity(
        activity: Activity,
        message: Message?,
        bean: ShareBean
    ) {
        var title = activity.getString(R.string.share_activity_to)
        var content = ""
        var url = ""
        var imageUrl = "https://share.example/Public/images/app_logo.png"
        // Passing the safe-call check also smart-casts message to non-null inside the block, so
        // message.id needs no extra operator.
        if (message?.activity != null) {
            title = activity.getString(R.string.total_activity_share_title)
            val messageId = message.id

            val messageActivity = message.activity!!
            content = if (!TextUtils.isEmpty(messageActivity.content)) {
                messageActivity.content
            } else {
                activity.getString(R.string.app_slogan)
            }
            // Only the first image's thumbnail is used. An absent or empty list leaves the default
            // logo.
            if (messageActivity.images != null && messageActivity.images!!.isNotEmpty()) {
                imageUrl = messageActivity.images!![0].thumbnail
            }
            // The link carries the message id first and the current user id second.
            url = DeviceDependence.current.serverConfig
                .getShareActivityUrl(messageId, Myself.get().userId)
        }
        ShareLauncher.shareLink(
            activity, bean.platform, url, title, content,
            ShareImage(url = imageUrl)
        )
    }
}
