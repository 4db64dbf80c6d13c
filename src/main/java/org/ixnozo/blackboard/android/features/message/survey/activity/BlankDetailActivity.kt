/*
 * Shows the answers to a fill-in-the-blank survey question as a vertical list and fills in each
 * answer's sender as user data arrives. onCreate reads the reply and classroom ids. loadDetails
 * then wraps each fetched detail in an item that holds either the cached sender or
 * NullUser.singleton, and requests the missing senders in one batch. loadUsers passes each
 * user-list emission to resolveSenders, which replaces the placeholders it can match. Both paths
 * end in showItems, which refills the items list the adapter was built on, and every write to that
 * list is locked on it.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.CommonUtils
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.function.Function
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.UsersInClassroomRequest
import com.ixravel.logic.model.NullUser
import com.ixravel.logic.model.User
import com.ixravel.logic.model.survey.BlankDetail
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity
import org.ixnozo.blackboard.android.features.message.survey.adapter.TextQuestionDetailAdapter
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.RxSchedulers

class BlankDetailActivity : PagerActivity<List<BlankDetail>>() {

    /**
     * The extra keys written here must match the ones onCreate reads. classroomId may be null and
     * then reaches the user lookups as null.
     */
    companion object Launcher {
        fun start(context: Context, replyId: String, isAnonymous: Boolean, classroomId: String?) {
            val intent = Intent(context, BlankDetailActivity::class.java)
            intent.putExtra("replyId", replyId)
            intent.putExtra("isAnonymous", isAnonymous)
            intent.putExtra("CLASSROOM_ID", classroomId)
            context.startActivity(intent)
        }
    }

    private var replyId: String? = null
    private var isAnonymous: Boolean = false
    private var classroomId: String? = null

    /**
     * Passed to the adapter in setupRecyclerView and never reassigned; showItems only clears and
     * refills it.
     */
    private val items = ArrayList<TextQuestionDetailAdapter.Companion.BlankDetailItem>()
    private var adapter: TextQuestionDetailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.recycler_layout)

        replyId = intent.getStringExtra("replyId")
        isAnonymous = intent.getBooleanExtra("isAnonymous", false)
        classroomId = intent.getStringExtra("CLASSROOM_ID")

        // An empty or missing replyId ends the activity before any loading starts, so loadDetails
        // can rely on replyId being set.
        if (StringUtils.isEmpty(replyId)) {
            finish()
            return
        }

        titleView.setTitleText(R.string.survey_blank_detail)
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(`object`: View) {
                finish()
            }
        })

        // The adapter has to exist before loading starts, because resolveSenders does nothing
        // while adapter is null.
        setupRecyclerView()
        loadDetails()
        // loadDetails looks up senders itself, so the user stream only has to cover senders that
        // were still unknown at that point.
        loadUsers()
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        //将recyclerView定义为Linear垂直布局
        recyclerView.layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false)
        adapter = TextQuestionDetailAdapter(R.layout.item_blank, items, isAnonymous)
        findViewById<RecyclerView>(R.id.recyclerView)!!
                .adapter = adapter
    }

    private fun loadUsers() {
        val disposable = ClassroomUserFacade.getInstance().observeUsers().subscribe(object : ValueListener.ValueListenerBase<List<User>>() {
            override fun onValue(value: List<User>?) {
                resolveSenders(value as List<User>)
            }
        })
        addDisposable(disposable)
    }

    /**
     * The lookup runs inside an Observable composed with RxSchedulers.backgroundToMain() before
     * the UI is touched, and the emitted Boolean tells whether any item got a sender. Example:
     * items from senders A (known) and B (placeholder) with users [B] give one change, so true is
     * emitted and the list is redrawn.
     */
    private fun resolveSenders(users: List<User>) {
        Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                var anyChanged = false

                if (null != adapter) {
                    val adapterItems = adapter!!.data
                    if (null != adapterItems) {
                        // Locks the same monitor that showItems uses, so placeholders are not
                        // replaced while the list is being refilled.
                        synchronized(items) {
                            for (item in adapterItems) {
                                // Only placeholder items are examined, so a sender that is already
                                // set is never replaced, even by a newer user list.
                                if (item.user == NullUser.singleton) {
                                    val user = CommonUtils.findFirstMatch(users, item.detail.senderId, UserIdMapper)
                                    if (null != user) {
                                        item.user = user
                                        anyChanged = true
                                    }
                                }
                            }
                        }
                    }
                }

                emitter.onNext(anyChanged)
            }
        })
                .compose(RxSchedulers.backgroundToMain())
                .subscribe(object : io.reactivex.functions.Consumer<Any> {
                    override fun accept(t: Any) {
                        val anyChanged = t as Boolean

                        // When no placeholder was filled, nothing is redrawn.
                        if (anyChanged) {
                            showItems(adapter?.data)
                        }
                    }
                })
    }

    /**
     * Looks up each detail's sender for classroomId. A miss gets NullUser.singleton and its
     * senderId is collected, and all collected ids go out in one fetchUsersInClassroom request.
     * Example: senders A, B and C with only B unknown give three items, B's with the placeholder,
     * and a request for [B].
     */
    private fun loadDetails() {
        val disposable = MessageFacade.getInstance().fetchBlankDetails(replyId!!)
                .addObserver(showEmpty2())
                .subscribe(object : ValueListener.ValueListenerBase<List<BlankDetail>>() {
                    override fun onValue(value: List<BlankDetail>?) {
                        val details = value as List<BlankDetail>?
                        if (null != details) {
                            Observable.create(object : ObservableOnSubscribe<Any> {
                                override fun subscribe(emitter: ObservableEmitter<Any>) {
                                    MessageFacade.getInstance().getMessageById(replyId)

                                    val missingSenderIds = ArrayList<String>()
                                    // This local list shadows the items field and reaches it only
                                    // through showItems.
                                    val items = ContentUtils.mapList(details, object : Transformer<BlankDetail, TextQuestionDetailAdapter.Companion.BlankDetailItem> {
                                        override fun transform(source: BlankDetail): TextQuestionDetailAdapter.Companion.BlankDetailItem {
                                            val item = TextQuestionDetailAdapter.Companion.BlankDetailItem(source)

                                            val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(source.senderId, classroomId)

                                            if (null != user) {
                                                item.user = user
                                            } else {
                                                item.user = NullUser.singleton
                                                missingSenderIds.add(source.senderId)
                                            }

                                            return item
                                        }
                                    })

                                    if (!missingSenderIds.isEmpty()) {
                                        ClassroomFacade.getInstance().fetchUsersInClassroom(UsersInClassroomRequest(classroomId, missingSenderIds))
                                    }

                                    // If mapList yields null, nothing is emitted and the list
                                    // keeps its previous contents.
                                    if (null != items) {
                                        emitter.onNext(items)
                                    }
                                }
                            })
                                    .compose(RxSchedulers.backgroundToMain())
                                    .subscribe(object : io.reactivex.functions.Consumer<Any> {
                                        override fun accept(t: Any) {
                                            showItems(t as List<TextQuestionDetailAdapter.Companion.BlankDetailItem>?)
                                        }
                                    })
                        }
                    }
                })

        addDisposable(disposable)
    }

    private fun showItems(items: List<TextQuestionDetailAdapter.Companion.BlankDetailItem>?) {
        // Results that arrive after the activity is destroyed are dropped, and so are null lists.
        if (!isActivityDestroyed && null != items) {
            synchronized(this.items) {
                // items may be this same list (resolveSenders passes the adapter's data): copied first
                val copy = ArrayList(items)
                this.items.clear()
                this.items.addAll(copy)
            }

            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Every refresh reloads the details from scratch, and each call registers one more
     * subscription through addDisposable.
     */
    override fun finishRefresh() {
        super.finishRefresh()

        loadDetails()
    }

    /**
     * Key extractor for findFirstMatch, so users are matched to a detail by id.
     */
    private object UserIdMapper : Function<User, String> {
        override fun apply(item: User): String? {
            return item.id
        }
    }
}
