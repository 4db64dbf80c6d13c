/*
 * Hosts a paging child fragment of images and an ImageGraffitiView for drawing over the image
 * being shown. onCreate builds the DialogHelper, then creates the child fragment from intent
 * extras, then sets up the graffiti view and title bar, and last wires the draw button. The draw
 * button opens the graffiti view on the child fragment's current image. onGraffitiSaved records
 * the saved file in graffitiMap under the current page key and swaps it into the pager. The child
 * fragment reports loading through loadingListener, which enables or disables the draw button.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Image
import me.yokeyword.fragmentation.ISupportFragment
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.GraffitiEditor
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.ImageGraffitiView
import org.ixnozo.blackboard.android.ui.dialog.helper.DialogHelper
import org.ixnozo.blackboard.android.ui.widget.TitleView

open class MultiplePagesImageGraffitiActivity : BaseActivity() {

    companion object {

    }

    protected var dialogHelper: DialogHelper? = null
        private set

    protected var childFragment: MultiplePagesChildFragment? = null
        private set
    /**
     * Outer key is whatever currentPeople() returns for the page. The inner map goes from the
     * original image to its saved graffiti image, so saving the same original again overwrites the
     * earlier entry.
     */
    protected val graffitiMap = mutableMapOf<Any, MutableMap<Image, Image>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_pages_image_graffiti)

        dialogHelper = DialogHelper(this)

        initData()
        initGraffitiView()
        initClickListeners()
    }

    /**
     * The child fragment is created only when both the data list and the default selection extras
     * are present. Otherwise childFragment stays null, and showGraffiti and onGraffitiSaved do
     * nothing.
     */
    private fun initData() {
        val dataList = getDataList()
        if (dataList != null) {
            val defaultSelectPeople = getDefaultSelectPeople()
            if (defaultSelectPeople != null) {
                // Falls back to the first item, index 0, when the extra is absent.
                val defaultSelectIndex = intent.getIntExtra("key_default_select_index", 0)
                val fragmentName = MultiplePagesChildFragment::class.java.name
                // Any fragment already registered under the child fragment's class name is removed
                // before the new one is loaded into the same container.
                val existFragment = supportFragmentManager.findFragmentByTag(fragmentName)
                if (existFragment != null) {
                    supportFragmentManager.beginTransaction().remove(existFragment).commit()
                }
                val newFragment = MultiplePagesChildFragment.newInstance(dataList, defaultSelectPeople, defaultSelectIndex)
                childFragment = newFragment
                childFragment?.run {
                    // Lets the child fragment disable the draw button while a page is loading and
                    // re-enable it afterwards.
                    loadingListener = { isEnable ->
                        findViewById<TextView>(R.id.multiplePageImageGraffitiBtn).isEnabled = isEnable
                    }
                }
                loadRootFragment(R.id.multiplePageShowDataLayout, newFragment as ISupportFragment)
            }
        }
    }

    private fun initGraffitiView() {
        findViewById<ImageGraffitiView>(R.id.multiplePageGraffitiView).setGraffiti(GraffitiEditor())
        initTitleView()
    }

    private fun initTitleView() {
        findViewById<TitleView>(R.id.multiplePageGraffitiImageTitleView).setTitleText(R.string.graffiti)
        findViewById<TitleView>(R.id.multiplePageGraffitiImageTitleView).setTitleColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TitleView>(R.id.multiplePageGraffitiImageTitleView).setBackgroundColor(ContextCompat.getColor(this, R.color.black))

        findViewById<TitleView>(R.id.multiplePageGraffitiImageTitleView).setBackBtnIcon(R.drawable.icon_20px_arrow_left_white_only)
        findViewById<TitleView>(R.id.multiplePageGraffitiImageTitleView).showBackBtn().setBackBtnPadding(R.string.back_20107_3).setBackBtnOnClick {
            onBackPressedSupport()
        }
        findViewById<TitleView>(R.id.multiplePageGraffitiImageTitleView).setRightTextBtn(R.string.confirm, Consumer<View> { })

        // The confirm button starts enabled and in white text; subclasses can grey it out through
        // setConfirmEnabled(false).
        setConfirmEnabled(true)
    }

    private fun initClickListeners() {
        findViewById<TextView>(R.id.multiplePageImageGraffitiBtn).setOnClickListener {
            EventDispatcher.onViewClick(it)
            showGraffiti()
        }
    }

    protected fun getDataList() =
            kotlin.run {
                // Yields null when the extra is missing or is not an ArrayList; the element type
                // is cast without being checked.
                intent.getSerializableExtra("key_data").let { if (it is ArrayList<*>) it else null } as ArrayList<MultipleDataWrapper>?
            }

    /**
     * Open so subclasses can supply the selection; a null result stops initData from creating the
     * child fragment.
     */
    open fun getDefaultSelectPeople() =
            intent.getSerializableExtra("key_default_select_people")

    open fun setConfirmEnabled(enable: Boolean) {
        val confirmView = findViewById<TitleView>(R.id.multiplePageGraffitiImageTitleView).getRightTextBtn()
        confirmView.isEnabled = enable
        // Enabled uses white text, and disabled uses graffiti_title_enable_text_color.
        confirmView.setTextColor(ContextCompat.getColor(this,
                if (enable) R.color.white else R.color.graffiti_title_enable_text_color))
    }

    /**
     * 显示 涂鸦视图
     */
    open fun showGraffiti() {
        // 获取当前显示的 涂鸦 对象类型（原图）
        childFragment?.run {
            // When the child fragment has no current image, the graffiti view is not shown.
            currentImageAt()?.let {
                val graffitiView = findViewById<ImageGraffitiView>(R.id.multiplePageGraffitiView)
                graffitiView.show(this@MultiplePagesImageGraffitiActivity, null, it)
            }
        }
    }

    /**
     * Called with the file path of a saved drawing, and does nothing unless the child fragment has
     * a first visible image and a current page key.
     */
    open fun onGraffitiSaved(savePath: String) {
        childFragment?.run {
            // 获取涂鸦图原图
            currentFirstVisibleImage()?.let {
                // 获取涂鸦图预览
                val previewImage = currentRefreshedImage()
                // The preview is read before replaceCurrentImage runs, so the swap targets the
                // image that was on screen when the save arrived.
                val graffitiSavedImg = Image(savePath, "")
                currentPeople()?.let { pageId ->
                    val pageImageMap = graffitiMap[pageId] ?: mutableMapOf()
                    pageImageMap[it] = graffitiSavedImg
                    graffitiMap[pageId] = pageImageMap
                    replaceCurrentImage(previewImage, graffitiSavedImg)
                }
            }

        }
    }

}
