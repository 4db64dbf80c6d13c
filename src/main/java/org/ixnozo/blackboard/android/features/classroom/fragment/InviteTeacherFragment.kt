/*
 * Lets a teacher invite another teacher to the classroom passed in the arguments, through QQ or
 * WeChat sharing, an add-teacher deep link, or an appoint list. On creation it requests an invite
 * token asynchronously. Each share click starts a worker thread that waits on a zero-permit
 * semaphore until the token callback, or its error path, releases a permit. The worker then copies
 * the token onto the classroom and posts the share call to the main handler, and it returns the
 * permit afterwards, so once the token has arrived later shares do not wait. Every invite action
 * except appointing first checks whether the classroom is locked.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.callback.ShareCallback
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.view.ToastHelper
import com.ixravel.commons.Logger2
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import java.util.concurrent.Semaphore
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.activity.AddTeacherActivity
import org.ixnozo.blackboard.android.features.main.app.ApplicationHelper
import org.ixnozo.blackboard.android.model.IConstant
import org.ixnozo.blackboard.android.utils.LogUtils

class InviteTeacherFragment : BaseFragment() {

    /** 班级分享口令  */
    private var shareToken: String? = null

    /**
     * Set in onCreate, where the non-null cast means it holds a value afterwards; the ?.let guards
     * below only matter before that.
     */
    private var classroom: Classroom? = null

    /**
     * Starts with no permits, so share threads block until the token request reports either a
     * value or an error; each of those releases one permit.
     */
    private val tokenSemaphore = Semaphore(0)

    /** Share threads started by this fragment, interrupted when the fragment is destroyed. */
    private val shareThreads = mutableListOf<Thread>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_invite_teacher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument must be present, because the cast is to a non-null Classroom and a missing
        // key throws here; newInstance stores it under this key.
        classroom = arguments?.getSerializable("classroom_key") as Classroom
        classroom?.let{
            // The subscription is registered with addDisposable so the base fragment can dispose
            // of it. If it is disposed before a callback, no permit is ever released; share
            // threads still waiting are interrupted in onDestroy.
            addDisposable(
                ClassroomFacade.getInstance().createInviteToken(it.id)
                    .subscribe(object : ValueListener.ValueListenerBase<String>() {
                        override fun onValue(o: String?) {
                            storeShareToken(o as String)
                        }

                        fun storeShareToken(value: String) {
                            shareToken = value
                            tokenSemaphore.release()
                        }

                        override fun onError(e: Throwable) {
                            Logger2.logStackTrace(e)
                            // Releasing on error too keeps waiting share threads from blocking
                            // forever; they then share with shareToken still null.
                            tokenSemaphore.release()
                        }
                    })
            )
        }
    }

    private fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_qq)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventDispatcher.onViewClick(view)
                    // A locked classroom gets a toast and no share; see rejectIfLocked.
                    if (rejectIfLocked()) {
                        return
                    }
                    shareClassroom(SharePlatform.QQ)
                }
            })

        requireView().findViewById<FrameLayout>(R.id.fl_wx)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventDispatcher.onViewClick(view)
                    if (rejectIfLocked()) {
                        return
                    }
                    shareClassroom(SharePlatform.WECHAT)
                }
            })

        requireView().findViewById<TextView>(R.id.tv_phone)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventDispatcher.onViewClick(view)
                    if (rejectIfLocked()) {
                        return
                    }
                    openAddTeacher()
                }
            })

        // The appoint entry is shown only when membersExpectTeacherAndManager has entries;
        // otherwise it is hidden and gets no listener.
        classroom?.let{
            val existingTeachers = it.membersExpectTeacherAndManager
            if (existingTeachers.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_appoint)!!
                    .visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_appoint)!!
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The host activity must be an AddTeacherActivity, since it is cast
                            // directly to open the appoint list for this classroom.
                            EventDispatcher.onViewClick(view)
                            (hostActivity as AddTeacherActivity).showAppointListFragment(
                                AppointTeacherListFragment.newInstance(
                                    it
                                )
                            )
                        }
                    })
            } else {
                requireView().findViewById<TextView>(R.id.tv_appoint)!!
                    .visibility = View.GONE
            }
        }
    }

    private fun openAddTeacher() {
        classroom?.let{
            val path = IConstant.ADD_TEACHER
            val token = Myself.get().token
            // With token t and class id 7 the query reads ?token=t&classId=7, appended after the
            // scheme and the IConstant.ADD_TEACHER path.
            val uri =
                Uri.parse("xhb_blackboard:\\" + path + "?token=" + token + "&classId=" + it.id)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            intent.putExtra("KEY_NO_SHARE", true)
            hostContext.startActivity(intent)
        }
    }

    private fun shareClassroom(platform: SharePlatform) {
        // A separate thread is used because acquire can block, and click listeners run on the UI
        // thread, which would stall until the token arrives.
        val thread = object : Thread() {
            override fun run() {
                try {
                    // Blocks until a permit exists: indefinitely before the token callback,
                    // immediately after it.
                    tokenSemaphore.acquire()
                    classroom?.let{
                        // Copies the token onto the classroom, the same object that is passed to
                        // shareTeacherInvite below.
                        it.classShareToken = shareToken
                        // The share call is posted to MainApplication.mainHandler rather than made
                        // on this worker thread.
                        MainApplication.mainHandler.post {
                            ApplicationHelper.getInstance().shareTeacherInvite(
                                hostActivity,
                                platform,
                                classroom,
                                object: ShareCallback{
                                    // Share results are ignored, since all three callbacks are
                                    // empty.
                                    override fun onSuccess(platform: SharePlatform) {}

                                    override fun onError(platform: SharePlatform) {}

                                    override fun onCancel(platform: SharePlatform) {}
                                })
                        }
                    }
                } catch (e: InterruptedException) {
                    LogUtils.logError(e.message)
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    currentThread().interrupt()
                } finally {
                    // Returning the permit lets the next share thread pass acquire without a new
                    // token request.
                    tokenSemaphore.release()
                }
            }
        }
        shareThreads.add(thread)
        thread.start()
    }

    /**
     * Returns true and shows the forbid-new-member toast when the classroom is locking; returns
     * false when it is not or when classroom is null.
     */
    private fun rejectIfLocked(): Boolean {
        classroom?.let{
            if (it.locking) {
                ToastHelper.show(R.string.forbid_new_member_toast)
                return true
            }
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Interrupting wakes threads still blocked in acquire, for example when the token callback
        // never fired, so they do not outlive the fragment.
        shareThreads.forEach { it.interrupt() }
        shareThreads.clear()
        super.onDestroy()
    }

    companion object {

        /** 实例 */
        fun newInstance(classroom: Classroom): InviteTeacherFragment {
            // Stores the classroom under classroom_key, the key that onCreate reads.
            val fragment = InviteTeacherFragment()
            val args = Bundle()
            args.putSerializable("classroom_key", classroom)
            fragment.arguments = args
            return fragment
        }
    }

}
