/*
 * Lets the user review and correct a list of contacts before importing them into a classroom.
 * start passes the classroom id and contacts as extras, and onCreate wraps each Contact in a
 * ContactItem2 for the list. A tap on a field opens an edit dialog, and a long press asks to
 * delete the row. hasInvalidMobile runs at start and after every edit, flagging mobiles that fail
 * PhoneValidator so the adapter paints them in a warning colour. The confirm button fills blank
 * names and blocks the import while any mobile is invalid or the list is empty. Otherwise it sends
 * the import, reloads the classroom off the main thread and opens its member list.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.AppExecutors
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.facade.service.impl.InputDialogService
import com.common.module.view.dialog.InputDialog
import com.common.module.view.dialog.InputDialogListener
import com.ixravel.commons.PhoneValidator
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.http.request.classroom.ImportContactsRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Contact
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_class_ocr_editor.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.common.CommonHelper

class ClassImportEditActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemChildLongClickListener {

    companion object {
        @JvmStatic
        fun start(activity: Activity, classroomId: String, contacts: ArrayList<Contact>) {
            val intent = Intent(activity, ClassImportEditActivity::class.java)
            // The keys "classroomId" and "contacts" must match the reads in onCreate and in the
            // confirm button handler.
            intent.putExtra("classroomId", classroomId)
            intent.putExtra("contacts", contacts)
            activity.startActivity(intent)
        }
    }

    /**
     * Set in onCreate before hasInvalidMobile first runs; its data list is the live list that the
     * dialogs edit and the confirm handler sends.
     */
    lateinit var adapter:ContactAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_ocr_editor)
        // A missing extra gives null, and the list then simply starts empty.
        val contactList = this.intent.getSerializableExtra("contacts") as MutableList<Contact>?
        val layoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager
        val data = ArrayList<ContactItem2>()
        if (null!=contactList){
            for (item in contactList){
                data.add(ContactItem2(item))
            }
        }
        adapter = ContactAdapter(R.layout.item_location_failed_content, data)
        recycler_view.adapter = adapter
        recycler_view.setHasFixedSize(true)
        // Runs once on first display so bad numbers are coloured before any edit; it needs adapter
        // to be assigned first.
        hasInvalidMobile()
        title_view.setTitleText(R.string.edit_info_desc)
        title_view.showBackBtn().setBackBtnOnClick{finish()}
        title_view.setRightTextBtn(R.string.confirm_import_desc) {
            val classId = intent.getStringExtra("classroomId")
            val list = adapter.data
            // contacts without a name are imported under their mobile number
            val addMobileList = arrayListOf<ContactItem2>()
            // Names are rewritten on the items themselves, so a filled name stays even if a check
            // below stops the import.
            for (item in list){
                if(TextUtils.isEmpty(item.contact.name)){
                    addMobileList.add(item)
                }
            }
            for (item in addMobileList){
                item.contact.name = item.contact.mobile
            }
            // Validation comes before the empty check; on an empty list it returns false, so the
            // empty-list toast is still reached.
            val invalid = hasInvalidMobile()
            if (invalid){
                CommonHelper.showToast(this@ClassImportEditActivity, R.string.class_member_import_phone_error)
                return@setRightTextBtn
            }
            if (adapter.data.isEmpty()){
                CommonHelper.showToast(this@ClassImportEditActivity, R.string.class_member_import_no_data)
                return@setRightTextBtn
            }
            // Only the wrapped Contact objects are sent; the isSelected flags stay local to this
            // screen.
            val contacts = arrayListOf<Contact>()
            for (contactItem in adapter.data){
                contacts.add(contactItem.contact)
            }
            val request = ImportContactsRequest(classId, contacts)
            // addDisposable ties the subscription to the activity, and only onValue is overridden
            // here, so the handling below starts from a delivered response.
            this.addDisposable(ClassroomFacade.getInstance().importContacts(request).addObserver(LoadingDialogCallback()).subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>(){
                override fun onValue(value: BooleanResponse) {
                    onImportResult(value)
                }

                // The success toast is shown for any delivered response; the BooleanResponse value
                // is not read.
                private fun onImportResult(value: BooleanResponse) {
                    // The response arrives asynchronously, so the screen may already be destroyed;
                    // in that case nothing is shown or reloaded.
                    if(!this@ClassImportEditActivity.isActivityDestroyed) {
                        CommonHelper.showToast(this@ClassImportEditActivity, R.string.class_member_import_success)
                        // reload the classroom before showing its member list
                        Observable.just(classId)
                                .map(ClassroomLoader)
                                .subscribeOn(AppExecutors.getScheduler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<Classroom> {
                                    // ClassroomLoader runs on the AppExecutors scheduler and this
                                    // callback on the main thread, so starting the next activity
                                    // happens on the UI thread.
                                    override fun accept(t: Classroom) {
                                        showMembers(t)
                                    }
                                })
                    }
                }

                private fun showMembers(classroom: Classroom) {
                    // Checked again because the classroom reload adds a second asynchronous gap.
                    if(!this@ClassImportEditActivity.isActivityDestroyed) {
                        // Opens the member list in the MANAGER role, then finish closes this
                        // editor.
                        ClassAllMembersActivity.start(this@ClassImportEditActivity, classroom.id, Classroom.Role.MANAGER)
                        finish()
                    }
                }
            }))
        }

        adapter.setOnItemChildClickListener(this)
        adapter.setOnItemChildLongClickListener(this)
    }

    // flags every contact whose mobile number is invalid and returns whether any was found
    private fun hasInvalidMobile(): Boolean {
        var flag = false
        var list = adapter.data
        // Each flag is cleared as well as set. For example, a mobile corrected in the edit dialog
        // goes from isSelected true to false on the next call and loses its warning colour.
        for (item in list){
            val mobile = item.contact.mobile
            val validPhone = PhoneValidator.isValidPhone(mobile)
            if (!validPhone){
                item.isSelected = true
                flag = true
            }else{
                item.isSelected = false
            }
        }
        // A single full refresh after the loop redraws every row, which also shows text just
        // changed in the edit dialog.
        adapter.notifyDataSetChanged()
        return flag
    }

    inner class ContactAdapter(resId: Int, item: MutableList<ContactItem2>?) : BaseQuickAdapter<ContactItem2, BaseViewHolder>(resId, item) {

        override fun convert(helper: BaseViewHolder, item: ContactItem2) {
            val contact = item.contact
            // All three text views take both click and long click, so onItemChildClick and
            // onItemChildLongClick receive taps on any field.
            helper.setText(R.id.tv_content, contact.name)
                    .setText(R.id.tv_address, contact.address)
                    .setText(R.id.tv_phone, contact.mobile)

                    .addOnClickListener(R.id.tv_content)
                    .addOnClickListener(R.id.tv_address)
                    .addOnClickListener(R.id.tv_phone)

                    .addOnLongClickListener(R.id.tv_content)
                    .addOnLongClickListener(R.id.tv_address)
                    .addOnLongClickListener(R.id.tv_phone)

            // Here isSelected means the mobile failed validation, so only tv_phone changes colour.
            val colorId = if (item.isSelected) R.color.func_tip_text_color else R.color.com_button_neighbor_color
            helper.setTextColor(R.id.tv_phone, CommonHelper.getResString(this@ClassImportEditActivity, colorId))
        }
    }

    /**
     * Pairs a Contact with the invalid-mobile flag kept by hasInvalidMobile; the Contact itself is
     * edited in place.
     */
    class ContactItem2(val contact: Contact) { var isSelected:Boolean = false }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The !! asserts that the tapped position still holds an item.
        var item = (adapter.getItem(position) as ContactItem2?)!!
        // The view id picks which field is prefilled and later overwritten; any other id gives an
        // empty prefill and no field is changed.
        var originText = when (view.id) {
            R.id.tv_content -> item.contact.name
            R.id.tv_address -> item.contact.address
            R.id.tv_phone -> item.contact.mobile
            else -> ""
        }
        val inputDialog = InputDialogService.peekInstance().createDialog(this).setTitle(R.string.re_edit_desc).setHint(R.string.please_input).setConfirmButton(getString(R.string.confirm), object : InputDialogListener{
            override fun onInput(dialog: InputDialog, result: String) {
                // Empty input shows a toast and returns before dismissDialog, so the dialog stays
                // open for another try.
                if (TextUtils.isEmpty(result)) {
                    CommonHelper.showToast(this@ClassImportEditActivity, R.string.class_member_import_input_not_null)
                    return
                }
                // view and item were captured at tap time, so the result lands on the same contact
                // field that was tapped.
                when (view.id) {
                    R.id.tv_content -> item.contact.name = result
                    R.id.tv_address -> item.contact.address = result
                    R.id.tv_phone -> item.contact.mobile = result
                }

                // Rechecks every mobile so the phone colour follows the new value.
                hasInvalidMobile()
                dialog.dismissDialog()
            }
        }).setInputText(originText)
        inputDialog.show(this.supportFragmentManager, "inputDialog")
        // The keyboard request is posted 50 ms later rather than made right after show().
        ContentUtils.postDelayed2(Runnable {
            ContentUtils.showSoftInput2(this@ClassImportEditActivity, inputDialog.getEditText())
        }, 50)
    }

    override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        view.isPressed = true
        // The position is fixed now and handed to ConfirmDeleteListener, which removes that index
        // only when the user confirms.
        val dialog = CommonDialogService.peekInstance().createDialog(this).setTitle(R.string.confirm_delete_desc).addButton(R.string.dialog_cancel, CancelDialogListener())
            .addButton(R.string.confirm, ConfirmDeleteListener(adapter, position))
        dialog.show(this.supportFragmentManager, "tipsDialog")
        // Returning true consumes the long click.
        return true
    }
}
