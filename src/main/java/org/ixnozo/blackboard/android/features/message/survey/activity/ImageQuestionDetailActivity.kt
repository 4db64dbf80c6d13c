/*
 * Shows the answers to an image survey question as a vertical list, pairing each image detail with
 * its sender. loadDetails wraps every fetched detail in a DetailWrapper that holds either the
 * cached sender or NullUser.singleton, and requests the unknown senders in one batch. loadUsers
 * feeds each user-list emission to resolveSenders, which fills those placeholders in place. The
 * items list is the one given to the adapter. showItems refills it and resolveSenders edits its
 * wrappers, both under a lock on that list, and each then calls notifyDataSetChanged.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.CommonUtils
import com.ixravel.core.function.Function
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.UsersInClassroomRequest
import com.ixravel.logic.model.NullUser
import com.ixravel.logic.model.User
import com.ixravel.logic.model.survey.ImageDetail
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.Transformer
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity
import org.ixnozo.blackboard.android.features.message.survey.adapter.ImageQuestionDetailAdapter
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.RxSchedulers

/**
 * 以recyclerView的形式展示图片问卷详情
 */
class ImageQuestionDetailActivity : PagerActivity<List<ImageDetail>>() {

    /**
     * The extra keys written here must match the ones onCreate reads, and this launcher takes
     * classroomId as non-null.
     */
    companion object Launcher {
        fun start(fragment: Fragment, replyId: String, isAnonymous: Boolean, classroomId: String) {
            val i = Intent(fragment.context, ImageQuestionDetailActivity::class.java)
            i.putExtra("reply_id", replyId)
            i.putExtra("is_anonymous", isAnonymous)
            i.putExtra("classroom_id", classroomId)
            fragment.startActivity(i)
        }
    }

    private var isAnonymous: Boolean = false
    private var replyId: String  = ""
    private var classroomId: String  = ""
    /**
     * Shared with the adapter from setupRecyclerView; it is only refilled or edited in place and
     * is never reassigned.
     */
    private val items = ArrayList<ImageQuestionDetailAdapter.DetailWrapper>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.recycler_layout)

        isAnonymous = intent.getBooleanExtra("is_anonymous", false)
        // Missing extras become empty strings instead of null, so the lookups and requests below
        // always receive non-null ids.
        replyId = intent.getStringExtra("reply_id") ?: ""
        classroomId = intent.getStringExtra("classroom_id") ?: ""

        titleView.setTitleText(R.string.survey_image_detail)

        setupRecyclerView()
        loadDetails()
        // Senders found in the cache while the details load are set directly, so the user stream
        // only fills the ones still missing.
        loadUsers()
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = ImageQuestionDetailAdapter(isAnonymous, items)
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
     * Unlike BlankDetailActivity, this walks the items field directly. Because the wrappers change
     * in place, it only notifies the adapter and does not refill the list. It emits whether any
     * placeholder was replaced, and false skips the redraw.
     */
    private fun resolveSenders(users: List<User>) {
        Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                var anyChanged = false
                synchronized(items) {
                    for (item in items) {
                        if (item.sender == NullUser.singleton) {
                            // A detail without a sender, or a sender without an id, is looked up
                            // with an empty id.
                            val senderId = item.detail?.sender?.id?:""
                            val user = CommonUtils.findFirstMatch(users, senderId, UserIdMapper)
                            if (null != user) {
                                item.sender = user
                                anyChanged = true
                            }
                        }
                    }
                }
                emitter.onNext(anyChanged)
            }
        })
                .compose(RxSchedulers.backgroundToMain())
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any) {
                        val anyChanged = t as Boolean
                        if (anyChanged) {
                            findViewById<RecyclerView>(R.id.recyclerView)
                                    .adapter?.notifyDataSetChanged()
                        }
                    }
                })
    }

    /**
     * Maps each fetched ImageDetail to a DetailWrapper and looks up its sender for classroomId.
     * Misses become NullUser.singleton, and their ids are gathered into one fetchUsersInClassroom
     * request. Example: four details with senders A, A, B and C, where only C is unknown, produce
     * four wrappers, the last one holding the placeholder, and a request for [C]. An unknown
     * sender with two details would be listed twice.
     */
    private fun loadDetails() {
        val disposable = MessageFacade.getInstance().fetchImageDetails(replyId!!)
                .addObserver(showEmpty2())
                .subscribe(object : ValueListener.ValueListenerBase<List<ImageDetail>>() {
                    override fun onValue(value: List<ImageDetail>?) {
                        val originItems = value as List<ImageDetail>?
                        if (null != originItems) {
                            Observable.create(object : ObservableOnSubscribe<Any> {
                                override fun subscribe(emitter: ObservableEmitter<Any>) {
                                    MessageFacade.getInstance().getMessageById(replyId)

                                    val missingSenderIds = ArrayList<String>()
                                    // This local list shadows the items field and reaches it only
                                    // through showItems.
                                    val items = ContentUtils.mapList(originItems, object : Transformer<ImageDetail, ImageQuestionDetailAdapter.DetailWrapper> {
                                        override fun transform(source: ImageDetail): ImageQuestionDetailAdapter.DetailWrapper {
                                            val senderId = source.sender?.id?:""
                                            val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(senderId, classroomId)
                                                    ?: NullUser.singleton

                                            if (NullUser.singleton == user) {
                                                missingSenderIds.add(source.sender?.id?:"")
                                            }

                                            return ImageQuestionDetailAdapter.DetailWrapper(user, source)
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
                                    .subscribe(object : Consumer<Any> {
                                        override fun accept(t: Any) {
                                            showItems(t as List<ImageQuestionDetailAdapter.DetailWrapper>)
                                        }
                                    })
                        }
                    }
                })

        addDisposable(disposable)
    }

    private fun showItems(items: List<ImageQuestionDetailAdapter.DetailWrapper>?) {
        // Results that arrive after the activity is destroyed are dropped, and so are null lists.
        if (!isActivityDestroyed && null != items) {
            synchronized(this.items) {
                // Cleared and refilled under the same lock that resolveSenders takes, so its loop
                // never sees a half-filled list.
                this.items.clear()
                this.items.addAll(items)
            }

            (findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? ImageQuestionDetailAdapter)
                    ?.notifyDataSetChanged()
        }
    }


    /**
     * Maps each user to its id for findFirstMatch in resolveSenders.
     */
    private object UserIdMapper : Function<User, String> {
        override fun apply(item: User): String? {
            return item.id
        }
    }


}
