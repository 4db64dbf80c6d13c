/*
 * Holds the message home page's state as LiveData, each backed by a private mutable field and
 * exposed read-only through a getter. Load methods subscribe to the message and classroom-user
 * facades or to RxBus subjects and write each answer straight into the matching field with
 * setValue, so those writes must happen on the main thread. The live-tab permission drives both
 * the category list and the showLiveTab flag. Banner updates drive the delayed guide id, which in
 * turn stops further banner fetching; buildCategoryItems builds tab entries apart from the
 * LiveData.
 */
package org.ixnozo.blackboard.android.features.message.home.viewmodel

import android.content.Context
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.common.module.model.IndexedMessage
import com.common.module.rx.RxBusUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.HomeBanner
import com.ixravel.logic.http.response.HomeBannerResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.liveclass.LivePermission
import io.reactivex.functions.Consumer
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.model.MessageTypeBean

/**
 * <p>
 * Exposes state for the message home page.
 *
 */
class HomeViewModel : ViewModel() {
    companion object {}

    /**
     * Written only by loadGuideId, with each id string the facade reports.
     */
    private val mutableGuideText = MutableLiveData<String?>()
    private val guideText: LiveData<String?> = mutableGuideText

    private val mutablePanelResult = MutableLiveData<BooleanResponse?>()
    private val panelResult: LiveData<BooleanResponse?> = mutablePanelResult

    private val mutablePunchUnderway = MutableLiveData<Boolean?>()
    private val punchUnderway: LiveData<Boolean?> = mutablePunchUnderway

    private val mutableSendMessageEvent = MutableLiveData<IndexedMessage?>()
    private val sendMessageEvent: LiveData<IndexedMessage?> = mutableSendMessageEvent

    /**
     * Starts null; loadBanners treats any non-null value as a sign that banners need no further
     * fetching.
     */
    private val mutableGuideId = MutableLiveData<Int?>()

    // Every banner update emits guide id 0 after a one-second delay.
    private val guideId: LiveData<Int?>
        /**
         * The custom getter builds a fresh switchMap on each access, so each getGuideId call
         * returns a new LiveData. requestGuideId runs only while that LiveData has an active
         * observer, once per banner value it receives, null included.
         */
        @JvmName("guideIdData") get() = Transformations.switchMap(mutableBanners) { requestGuideId(it) }

    private val mutableCategories = MutableLiveData<ArrayList<Message.Category>?>()
    private val categories: LiveData<ArrayList<Message.Category>?> = mutableCategories

    private val mutableShowLiveTab = MutableLiveData<Boolean?>()
    private val showLiveTab: LiveData<Boolean?> = mutableShowLiveTab

    private val mutableBanners = MutableLiveData<ArrayList<HomeBanner>?>()
    private val banners: LiveData<ArrayList<HomeBanner>?> = mutableBanners

    fun getGuideText(): LiveData<String?> = guideText

    fun getPanelResult(): LiveData<BooleanResponse?> = panelResult

    fun getPunchUnderway(): LiveData<Boolean?> = punchUnderway

    fun getSendMessageEvent(): LiveData<IndexedMessage?> = sendMessageEvent

    fun getGuideId(): LiveData<Int?> = guideId

    /**
     * Returning the same mutableGuideId each time keeps switchMap attached to one source; several
     * banner updates within a second schedule several writes of the same 0.
     */
    private fun requestGuideId(banners: ArrayList<HomeBanner>?): MutableLiveData<Int?> {
        // Handler() binds to the calling thread's Looper, which is the main thread when switchMap
        // invokes this, so the delayed setValue runs there.
        Handler().postDelayed({
            mutableGuideId.value = 0
        }, 1000)

        return mutableGuideId
    }

    fun getCategories(): LiveData<ArrayList<Message.Category>?> = categories

    fun getShowLiveTab(): LiveData<Boolean?> = showLiveTab

    fun getBanners(): LiveData<ArrayList<HomeBanner>?> = banners

    fun loadBanners() {
        // Once a guide id has been posted, one second after a banner value reached an active
        // getGuideId observer, later calls skip the fetch; while nothing observes getGuideId, each
        // call fetches again.
        if (mutableGuideId.value != null) {
            return
        }

        MessageFacade.getInstance()
            .fetchHomeBanner()
            .subscribe(object : ValueListener.ValueListenerBase<HomeBannerResponse>() {
                override fun onValue(value: HomeBannerResponse?) {
                    handleBanners(value as HomeBannerResponse?)
                }

                private fun handleBanners(response: HomeBannerResponse?) {
                    // A null response or null data publishes null, which still starts the delayed
                    // guide id for any active observer.
                    mutableBanners.value = response?.data as ArrayList<HomeBanner>?
                }
            })
    }

    /**
     * Decides whether the live tab is shown and rebuilds the categories from the same answer, so
     * the two LiveData stay consistent.
     */
    fun loadLiveTabPermission() {
        ClassroomUserFacade.getInstance()
            .fetchLivePermission()
            .subscribe(object : ValueListener.ValueListenerBase<LivePermission>() {
                override fun onValue(value: LivePermission?) {
                    handlePermission(value as LivePermission?)
                }

                private fun handlePermission(permission: LivePermission?) {
                    // A null permission counts as no live tab. showLiveTab is written before
                    // categories, so categories observers see it already updated, and the !! below
                    // holds because a non-null Boolean was just stored.
                    mutableShowLiveTab.value = permission?.isLiveTab ?: false
                    mutableCategories.value =
                        buildCategories(mutableShowLiveTab.value!!)
                }

                // On failure both LiveData still get values: no live tab and the category list
                // without the live category.
                override fun onError(t: Throwable) {
                    mutableShowLiveTab.value = false
                    mutableCategories.value = buildCategories(false)
                }
            })
    }

    /**
     * Returns a new list of tab entries, ten with the live tab and nine without, numbered from 0
     * with no gaps. The all entry is the only one passing true as the third argument, and the
     * punch entry is the only one passing true as the fourth.
     */
    fun buildCategoryItems(context: Context, showLive: Boolean): ArrayList<MessageTypeBean> {
        val items = ArrayList<MessageTypeBean>()

        if (showLive) {
            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_all),
                    0,
                    true,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_notice),
                    1,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_homework),
                    2,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_punch_title),
                    3,
                    false,
                    true
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_topic),
                    4,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_survey),
                    5,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_activity),
                    6,
                    false,
                    false
                )
            )

            // The live entry sits at position 7 here, moving transcript and weekly to 8 and 9,
            // while buildCategories puts LIVE_MESSAGE second; lists matched by index line up
            // differently.
            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_live_tab),
                    7,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_transcript),
                    8,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_weekly),
                    9,
                    false,
                    false
                )
            )
        } else {
            // Same entries and order as above without the live tab, so transcript and weekly move
            // down to positions 7 and 8.
            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_all),
                    0,
                    true,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_notice),
                    1,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_homework),
                    2,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_punch_title),
                    3,
                    false,
                    true
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_topic),
                    4,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_survey),
                    5,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_activity),
                    6,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_transcript),
                    7,
                    false,
                    false
                )
            )

            items.add(
                MessageTypeBean(
                    context.getString(R.string.msg_category_weekly),
                    8,
                    false,
                    false
                )
            )
        }

        return items
    }

    /**
     * Each id string the facade emits is stored as the guide text rather than in the guide id
     * LiveData; each call subscribes again.
     */
    fun loadGuideId() {
        val facade = MessageFacade.getInstance()

        facade.observeMessageIdChanges().subscribe(object : ValueListener.ValueListenerBase<String>() {
            override fun onValue(value: String?) {
                handleGuideId(value as String)
            }

            private fun handleGuideId(id: String) {
                mutableGuideText.value = id
            }
        })
    }

    /**
     * Copies each punch-card opening answer from the facade into panelResult unchanged.
     */
    fun loadPanelFlag() {
        val facade = MessageFacade.getInstance()

        facade.observeOpeningPunchcard().subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {
            override fun onValue(value: BooleanResponse?) {
                handlePanelFlag(value as BooleanResponse)
            }

            private fun handlePanelFlag(value: BooleanResponse) {
                mutablePanelResult.value = value
            }
        })
    }

    /**
     * Each Boolean from the bus replaces punchUnderway; since this uses setValue, the subject must
     * deliver on the main thread.
     */
    fun observePunchStatus() {
        RxBusUtils
            .getOrCreateSubject(this, "REFRESH_UNDERWAY_PUNCH_STATUS", Boolean::class.java)
            .subscribe(object : Consumer<Boolean?> {
                override fun accept(value: Boolean?) {
                    updatePunchStatus(value)
                }

                private fun updatePunchStatus(value: Boolean?) {
                    mutablePunchUnderway.value = value
                }
            })
    }

    /**
     * Same pattern for sent messages. Each IndexedMessage from the bus becomes sendMessageEvent,
     * and since LiveData keeps the latest value, a new observer receives the last sent message
     * again.
     */
    fun observeSendMessage() {
        RxBusUtils
            .getOrCreateSubject(this, "SEND_MESSAGE_SUCCESS", IndexedMessage::class.java)
            .subscribe(object : Consumer<IndexedMessage?> {
                override fun accept(value: IndexedMessage?) {
                    updateSendMessage(value)
                }

                private fun updateSendMessage(value: IndexedMessage?) {
                    mutableSendMessageEvent.value = value
                }
            })
    }

    /**
     * UNKNOWN comes first, then LIVE_MESSAGE only when the live tab is allowed, then the eight
     * fixed categories: ten entries with live and nine without.
     */
    private fun buildCategories(showLive: Boolean): ArrayList<Message.Category> {
        val categories = ArrayList<Message.Category>()
        categories.add(Message.Category.UNKNOWN)
        if (showLive) {
            categories.add(Message.Category.LIVE_MESSAGE)
        }
        categories.add(Message.Category.NOTICE_MESSAGE)
        categories.add(Message.Category.HOMEWORK_MESSAGE)
        categories.add(Message.Category.PUNCHCARD)
        categories.add(Message.Category.TOPIC_MESSAGE)
        categories.add(Message.Category.SURVEY_MESSAGE)
        categories.add(Message.Category.ACTIVITY)
        categories.add(Message.Category.SCORE_NOTICE)
        categories.add(Message.Category.NEWS_WEEKLY)
        return categories
    }
}
