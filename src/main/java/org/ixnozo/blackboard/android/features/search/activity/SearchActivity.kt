/*
 * Screen that searches messages by keyword and lists the matches. Submitting with the search key
 * or changing the text calls searchKeyword. searchKeyword records the keyword and subscribes to
 * the search facade across all categories. Each answer replaces the adapter data in showResults
 * and toggles the empty-state view. Whenever the facade's ready observable emits, the last
 * recorded keyword is searched again. Every subscription is registered through addDisposable.
 */
package org.ixnozo.blackboard.android.features.search.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.MessageSearchFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.present.MessageListHolder
import kotlinx.android.synthetic.main.search_activity.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.search.adapter.SearchResultAdapter
import org.ixnozo.blackboard.android.ui.widget.EditSearchView

//【消息】搜索
class SearchActivity : BaseActivity() {

    private lateinit var adapter: SearchResultAdapter
    /**
     * The same list is handed to the adapter at construction.
     */
    private val results = ArrayList<Message>()
    /**
     * Holds the most recent keyword so the ready callback can repeat it. It is null until the
     * first search, so an early ready event searches with null.
     */
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.search_activity)

        val context: Context = this
        recycle_view.layoutManager = LinearLayoutManager(context)
        edit_search_view.setOnCloseSearchListener {
            finish()
        }
        edit_search_view.keyDelegate = object : EditSearchView.KeyDelegate {
            override fun onSearch(editText: EditText) {
                val searchText = edit_search_view!!.searchText
                // An empty submit only shows a toast and starts no search.
                if (TextUtils.isEmpty(searchText)) {
                    ToastHelper.show(R.string.search_no_key)
                } else {
                    searchKeyword(searchText)
                }
            }
        }
        edit_search_view.setOnTextChangedListener( object : EditSearchView.OnTextChangedListener{
            // On a text change, the cancel button gets its label and a click that logs the view
            // click, shows the keyboard and closes the screen.
            override fun onTextChanged2(text: String) {
                edit_search_view.setCancelText(R.string.cancel)
                edit_search_view.cancelClickListener = View.OnClickListener {
                    EventDispatcher.onViewClick(it)
                    edit_search_view.showKeyboard()
                    finish()
                }
            }
        })
        val cancelText = edit_search_view.cancelText
        cancelText.contentDescription= DensityUtils.getString(context, R.string.search_cancel)
        setupTextListener()



        // The lateinit adapter must be assigned before the ready subscription below, because
        // showResults reads it when a search answers.
        adapter = SearchResultAdapter(context, results)
        recycle_view.adapter = adapter

        blank_fill_view.setContentText(resources.getString(R.string.no_search_taps)).setImageResource(R.drawable.img_100px_search)
        val facade = MessageSearchFacade.getInstance()
        addDisposable(facade.observeReady().subscribe(object : ValueListener.ValueListenerBase<Boolean>() {
            // The value is not checked, so any emission (true, false or null) triggers a new
            // search.
            override fun onValue(value: Boolean?) {
                searchKeyword(keyword)
            }
        }))
    }

    private fun setupTextListener() {
        edit_search_view.setOnTextChangedListener(object : EditSearchView.OnTextChangedListener {
            override fun onTextChanged2(text: String) {

                // Clearing the text hides the list and empty view without searching, so the
                // adapter keeps its last data until the next search.
                if (TextUtils.isEmpty(text)) {
                    recycle_view.visibility = View.GONE
                    edit_search_view.setClearBtnVisibility(false)
                    blank_fill_view.visibility = View.GONE
                } else {
                    recycle_view.visibility = View.VISIBLE
                    blank_fill_view.visibility = View.GONE

                    edit_search_view.setClearBtnVisibility(true)
                    // Every non-empty change starts another search subscription.
                    searchKeyword(text)

                }
            }

        })
    }

    private fun searchKeyword(keyword: String?) {
        this.keyword = keyword
        val facade = MessageSearchFacade.getInstance()
        addDisposable(facade.search(keyword, Message.Category.ALL.type).subscribe(object : ValueListener.ValueListenerBase<MessageListHolder>() {
            override fun onValue(value: MessageListHolder) {
                run { showResults(value) }
            }
        }))
    }

    private fun showResults(value: MessageListHolder) {
        adapter.setNewData(value.messages)
        // For example, an answer with no messages leaves zero items, and the empty-state view
        // appears.
        if (adapter.itemCount > 0) {
            blank_fill_view.visibility = View.GONE
        } else {
            blank_fill_view.visibility = View.VISIBLE
        }
    }
}
