/*
 * Lists every HttpServerConfig.Environment as a radio option, marks the one stored in
 * AppPreferences, and saves a new pick back to the preferences. Each radio's id is its index in
 * ENVIRONMENTS, which lets the group's change handler map the checked id straight back to an
 * environment. Each radio also carries RestartClickListener, so a tap both saves the choice and
 * runs that handler.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.ixravel.core.network.HttpServerConfig
import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.AppPreferences

class ChangeEnvDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_change_env, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val style = R.style.generalDialogStyle
        return Dialog(requireContext(), style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cleared first so that the title and options are built fresh each time the view is
        // created.
        view.findViewById<RadioGroup>(R.id.radio_group).removeAllViews()

        // Collected in the same order as ENVIRONMENTS, so names[i] is the name of ENVIRONMENTS[i].
        val names = ArrayList<String>()
        for (env in ENVIRONMENTS) {
            names.add(env.getName())
        }

        /* 标题 */
        val textView = TextView(requireContext())
        textView.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textView.setText(R.string.modify_test_environment)
        // The title goes into the RadioGroup ahead of the options; because it is not a
        // RadioButton, it plays no part in the checked id.
        view.findViewById<RadioGroup>(R.id.radio_group).addView(textView)

        /* 选项 */

        val rg = view.findViewById<RadioGroup>(R.id.radio_group)
        val preferences = AppPreferences.getInstance(requireContext())
        val environment = preferences.environment
        for (i in names.indices) {
            val name = names[i]
            val radio = RadioButton(requireContext())
            val layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(requireContext(), 48f)
            )
            // The id is the index i, so the third environment gets id 2, which onCheckedChanged
            // uses as the index into ENVIRONMENTS.
            radio.id = i
            radio.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
            radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            radio.text = name
            // Matching by name marks the stored environment as selected when the dialog opens.
            radio.isChecked = name == environment.getName()


            /* FIXME 保存到Preferences后再重启 */
            radio.setOnClickListener(RestartClickListener)

            rg.addView(radio, layoutParams)
        }

        /*radio setOnCheckedChangeListener 设置change监听事件*/
        view.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            // Runs when a tap checks a radio that was not already checked, and stores
            // ENVIRONMENTS[position]. A tap toggles the radio before its click listener runs, so
            // the pick is saved before RestartClickListener acts. Tapping the radio that is
            // already checked fires no change event, but its click listener still runs.
            override fun onCheckedChanged(group: RadioGroup, position: Int) {
                EventDispatcher.onRadioCheck(this, group, position)
                val preferences = AppPreferences.getInstance(requireContext())
                preferences.environment = ENVIRONMENTS[position]
                group.check(position)
            }
        })

    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        // Widens the window to the screen's width while keeping its height to the content.
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * The order of values() fixes both the order of the options and the mapping from id to
         * environment.
         */
        private val ENVIRONMENTS = HttpServerConfig.Environment.values()
    }

}
