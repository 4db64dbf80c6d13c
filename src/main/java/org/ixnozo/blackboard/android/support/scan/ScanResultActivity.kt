/*
 * Shows the scan result page: inflates its layout and sets the title bar's text, back icon and a
 * back action that finishes it.
 */
package org.ixnozo.blackboard.android.support.scan

import android.os.Bundle
import com.common.module.facade.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_scan_result.*
import org.ixnozo.blackboard.android.R

/**
 * 扫一扫结果展示Activity
 */
class ScanResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_result)

        setupTitleBar()
    }

    /**
     * Must run after setContentView, since title_layout comes from the inflated layout.
     */
    fun setupTitleBar() {
        this.title_layout.setTitleText(R.string.scan_result_title)
        this.title_layout.setBackBtnIcon(R.drawable.ic_back_arrow)
        this.title_layout.setBackBtnOnClick { finish() }
    }

    companion object {
    }
}
