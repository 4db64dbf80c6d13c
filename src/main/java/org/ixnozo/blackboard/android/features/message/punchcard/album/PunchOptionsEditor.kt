/*
 * Sets up the option list in a punch form. bind looks up the OptionManagerView and the add button,
 * then configures two to five text-only options of up to 50 characters each. The click handler and
 * the view's count callback both drive the button's visibility: it hides when an add reaches five
 * and reappears when the count drops below five. bind must run before isFull or getOptions, since
 * every field is lateinit and reading it earlier throws.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import android.content.Context
import android.view.View
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.survey.SurveyOptionsV2
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.OptionManagerView

class PunchOptionsEditor {

    private lateinit var context: Context
    private lateinit var optionManagerView: OptionManagerView
    private lateinit var addOptionBtn: View

    companion object {
        const val MIN_OPTIONS = 2
        const val MAX_OPTIONS = 5
    }

    /**
     * options may be null or empty; then two blank options are added, otherwise the given ones are
     * copied in.
     */
    fun bind(context: Context, contentView: View, options: MutableList<out SurveyOptionsV2>?) {
        this.context = context
        optionManagerView = contentView.findViewById(R.id.option_manager_view)
        addOptionBtn = contentView.findViewById(R.id.btn_add_list)
        setupOptions(options)
    }

    private fun setupOptions(options: MutableList<out SurveyOptionsV2>?) {
        optionManagerView.setMinOptionCount(MIN_OPTIONS)
        optionManagerView.setMaxOptionCount(MAX_OPTIONS)
        optionManagerView.setNoImage(true)
        optionManagerView.setOptionTextMaxLength(50)

        addOptionBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventDispatcher.onViewClick(v)
                val count = optionManagerView.addOption()
                // addOption returns the new count, e.g. the fifth add returns 5 and hides the
                // button.
                if (count >= MAX_OPTIONS) {
                    addOptionBtn.visibility = View.GONE
                }
            }
        })

        optionManagerView.setListener(object : OptionManagerView.OptionManagerListener {
            override fun onOptionClick(view: View?, option: OptionManagerView.OptionBean?) {
            }

            // This callback never hides the button; hiding happens only in the click handler
            // above.
            override fun onCountChanged(count: Int) {
                if (count < MAX_OPTIONS) {
                    addOptionBtn.visibility = View.VISIBLE
                }
            }

            override fun onImageRemoved(position: Int) {
            }

            override fun onOptionChanged(option: OptionManagerView.OptionBean?) {
            }

        })

        if (options.isNullOrEmpty()) {
            addEmptyOptions()
        } else {
            fillOptions(options)
        }
    }

    private fun addEmptyOptions() {
        // 0..MIN_OPTIONS - 1 runs for 0 and 1, adding exactly MIN_OPTIONS blank rows.
        for (i in 0..MIN_OPTIONS - 1) {
            optionManagerView.addOption()
        }
    }

    private fun fillOptions(options: MutableList<out SurveyOptionsV2>) {
        val list = arrayListOf<OptionManagerView.OptionBean>()
        // Each option keeps its list position as index, and its value becomes the row text.
        for (index in 0 until options.size) {
            val optionBean = OptionManagerView.OptionBean()
            optionBean.image = options.get(index).image
            optionBean.index = index
            optionBean.text = options.get(index).value
            list.add(optionBean)
        }
        optionManagerView.setOptionBeans(list)
    }

    /**
     * Returns whatever OptionManagerView.validateOptions reports; no counting happens here.
     */
    fun isFull(): Boolean = optionManagerView.validateOptions()

    fun getOptions(): MutableList<OptionManagerView.OptionBean> {
        return optionManagerView.options
    }

}
