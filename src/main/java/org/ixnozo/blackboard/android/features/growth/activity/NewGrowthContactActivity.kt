/*
 * Lets the user pick classes and members to link to a growth record, then returns the selection to
 * the caller. initData reads the extras and wires three objects together. The presenter loads
 * contacts into LiveData, and each change makes the delegate refresh the list. The adapter's
 * selection events are forwarded to the delegate. setupViews then attaches the adapter, restores
 * state and starts loading, so it must run after initData. Submit sets result 100 with an intent
 * built by the delegate.
 */
package org.ixnozo.blackboard.android.features.growth.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.RoomMember
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.adapter.GrowthContactAdapter2
import org.ixnozo.blackboard.android.features.growth.callback.OnMemberSelectListener
import org.ixnozo.blackboard.android.features.growth.delegate.ContactSelectDelegate
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.ContactListPresenter
import org.ixnozo.blackboard.android.model.ContactItem
import org.ixnozo.blackboard.android.ui.widget.TitleView

// 选择成长记录要关联的班级和成员
class NewGrowthContactActivity : BaseActivity() {
    /**
     * Defaults to 0 when the extra is absent; passed to both restoreState and buildResultIntent.
     */
    private var componentData: Int = 0

    /**
     * Passed to loadContacts; it is empty when the caller gave null or no id.
     */
    private var targetClassroomId = ""

    private lateinit var contactPresenter: ContactListPresenter

    private lateinit var contactAdapter: GrowthContactAdapter2

    private lateinit var contactDelegate: ContactSelectDelegate

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_growth_contact)
        initData()
        setupViews()
    }

    private fun setupViews() {
        findViewById<TitleView>(R.id.titleView).also {
            it.setTitleText(R.string.record_to_which_class)
            it.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
                override fun accept(t: View) {
                    finish()
                }
            })
            it.setRightBtn(R.string.chat_submit) { view ->
                EventDispatcher.onViewClick(view)
                // Only submit sets a result; the back button finishes without one, so the caller
                // gets RESULT_CANCELED.
                setResult(100, contactDelegate.buildResultIntent(componentData))
                finish()
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.adapter = contactAdapter
        }
        // Restores state after the adapter is attached and before contacts start loading.
        contactDelegate.restoreState(componentData)
        contactPresenter.loadContacts(targetClassroomId)
    }

    private fun initData() {
        componentData = intent.getIntExtra("KEY_COMPONENT_DATA_KEY", 0)
        // getStringExtra returns null when the extra is missing, so an empty string is used for
        // this non-null String field instead.
        targetClassroomId = intent.getStringExtra("tar_classroom_id") ?: ""
        contactPresenter = ContactListPresenter()
        // Registered before contactDelegate is assigned, while onChanged dereferences it. This
        // relies on contacts not emitting before initData returns, and loadContacts is only called
        // later, from setupViews.
        contactPresenter.contacts.observe(this, object : Observer<Map<String, ArrayList<ContactItem>>> {
            override fun onChanged(contactsMap: Map<String, ArrayList<ContactItem>>?) {
                contactDelegate.refreshItems()
            }
        })

        contactAdapter = GrowthContactAdapter2().apply {
            // Each adapter event goes unchanged to the delegate by this mapping rather than by
            // name. For example, setSelectedCount calls expandSection with the status, and
            // clearSelection calls startSelecting.
            setListener(object : OnMemberSelectListener {
                override fun setSelectedCount(status: Int) {
                    contactDelegate.expandSection(status)
                }

                override fun onContactSelected(contactItem: ContactItem) {
                    contactDelegate.toggleMembers(contactItem)
                }

                override fun onContactRemoved(contactItem: ContactItem) {
                    contactDelegate.toggleContact(contactItem)
                }

                override fun onMemberSelected(roomMember: RoomMember) {
                    contactDelegate.toggleRoomMember(roomMember)
                }

                override fun clearSelection() {
                    contactDelegate.startSelecting()
                }
            })
        }
        // Assigned last because it needs both the adapter and the presenter. The listener lambdas
        // read it only when the user acts.
        contactDelegate = ContactSelectDelegate(this, contactAdapter, contactPresenter)
    }

    companion object {
        /**
         * A null targetClassroomId is stored as is and read back as an empty string by initData.
         */
        fun start(activity: Activity, targetClassroomId: String?, component: Int, requestCode: Int) {
            Intent(activity, NewGrowthContactActivity::class.java).run {
                putExtra("KEY_COMPONENT_DATA_KEY", component)
                putExtra("tar_classroom_id", targetClassroomId)
                // Any code other than -1 launches for a result with the request code passed in.
                if (requestCode == -1) {
                    activity.startActivity(this)
                } else {
                    activity.startActivityForResult(this, requestCode)
                }
            }
        }
    }
}
