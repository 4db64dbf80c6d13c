/*
 * A title-less dialog fragment that inflates the all-right layout; a tap on its root view
 * dismisses it.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.common.module.facade.base.ui.BaseDialogFragment
import org.ixnozo.blackboard.android.R

/**
 * 全部正确：识别结果全对时弹出的提示（每张图片只弹一次，由调用方记录），点击任意处关闭
 */
class OralAllRightDialog : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_oral_all_right, container, false)
        // The click listener sits on the inflated root, so taps that no child handles close the
        // dialog.
        view.setOnClickListener { dismiss() }
        return view
    }
}
