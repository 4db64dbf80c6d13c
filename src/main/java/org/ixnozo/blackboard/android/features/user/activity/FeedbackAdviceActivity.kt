/*
 * Lets the user write feedback with a chosen type and up to nine images, submit it through
 * FeedbackPresenter, and page through earlier feedback in a list. Two lists, albumImages and
 * imageFiles, hold the chosen images at matching indexes. Album picks, preview edits and file
 * results all update both lists, and submit reads them side by side. History paging goes through
 * presenter.cancelTasks(page), and onFeedbackSubmitted stores the next page number and switches
 * the empty view and load-more. A successful submit sets a result code and finishes.
 */
package org.ixnozo.blackboard.android.features.user.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.logic.entity.Device
import com.ixravel.logic.http.response.FeedbackAdviceResponse
import com.ixravel.logic.model.FeedbackAdvice
import com.ixravel.logic.model.Image

import com.common.module.rx.ViewClicks
import com.common.module.region.DensityUtils

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import java.io.File

import kotlinx.android.synthetic.main.activity_feedback_advice.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.actions.FeedbackPresenter
import org.ixnozo.blackboard.android.features.user.adapter.FeedbackAdapter
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.adapter.AlbumImageAdapter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.support.media.activity.MediaBaseActivity
import org.ixnozo.blackboard.android.ui.dialog.AdviceTypeDialog
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.common.CommonHelper

class FeedbackAdviceActivity : MediaBaseActivity<FeedbackPresenter>(), FeedbackPresenter.FeedbackView {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // Launched for a result with request code 200, so the caller's onActivityResult
            // receives the code set in onSubmitSucceeded.
            activity.startActivityForResult(
                Intent(activity, FeedbackAdviceActivity::class.java),
                200
            )
        }
    }

    /**
     * Must stay index-aligned with albumImages, because submit pairs imageFiles[i] with
     * albumImages[i].
     */
    private val imageFiles = arrayListOf<File>()
    private val albumImages = arrayListOf<AlbumImage>()
    /**
     * Page number passed to the next cancelTasks call; onFeedbackSubmitted sets it to the returned
     * page plus one.
     */
    private var page = 1
    /**
     * Stays null until a type is saved in the dialog, and submit refuses to send while it is null
     * or empty.
     */
    private var questionType: String? = null
    private var adapter: FeedbackAdapter? = null
    private var imageAdapter: AlbumImageAdapter? = null

    /**
     * Assigned only in createPresenter; by Kotlin's lateinit rules, any read before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: FeedbackPresenter

    override fun createPresenter(): FeedbackPresenter? {
        presenter = FeedbackPresenter(this)
        return presenter
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_feedback_advice)
        initTitleBar()
        initRecyclerView()
        initListeners()
        // Requests the first history page using the initial page value of 1.
        presenter.cancelTasks(page)
    }

    private fun initTitleBar() {
        title_view.setTitleText(R.string.me_advice)
        title_view.setBackBtnPadding(R.string.back_20079_5)
            .showBackBtn()
            .setBackBtnOnClick(Consumer<View> { finish() })
        title_view.setRightTextBtnPadding(R.string.submit_20079_3)
            .setRightTextBtn(R.string.common_commit, null)
        // Throttles submit clicks to one per second
        ViewClicks.setClickListenerWithInterval(title_view.getRightTextBtn(), 1000, object : com.ixravel.core.function.Consumer<View> {
            override fun accept(view: View) {
                submit()
            }
        }).apply {
            addDisposable(this)
        }
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        rv_list.layoutManager = layoutManager
        adapter = FeedbackAdapter()
        rv_list.adapter = adapter
        val animator = rv_list.itemAnimator as SimpleItemAnimator
        // Turns off the change animation, so items updated through updateData are redrawn without
        // a cross-fade.
        animator.setSupportsChangeAnimations(false)

        // The history list can only grow downward through load-more, and pull-to-refresh is
        // disabled.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(true)

        imageAdapter = AlbumImageAdapter(this, albumImages, 0)
        gv_image.adapter = imageAdapter

        blank_fill_view.setContentText(getString(R.string.me_advice_record_empty))
            .setImageResource(R.drawable.img_80px_take_notes)
        // Hidden at start; onFeedbackSubmitted shows it only when the first page comes back empty.
        blank_fill_view.visibility = View.GONE
    }

    private fun initListeners() {
        // Loads the next page of earlier feedback
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(layout: RefreshLayout) {
                presenter.cancelTasks(page)
            }
        })

        tv_add_image.setOnClickListener {
            openAlbum()
        }

        ll_type.setOnClickListener {
            createTypeDialog()
        }

        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Setting the truncated text fires onTextChanged again, but the length is then
                // exactly 1000, so the branch does not repeat. For example, pasting 1200
                // characters keeps the first 1000 and moves the cursor to the end.
                if (s != null && s.toString().length > 1000) {
                    et_content.setText(s.toString().substring(0, 1000))
                    et_content.setSelection(1000)
                    CommonHelper.showToast(this@FeedbackAdviceActivity, R.string.common_input_max_tips)
                }
            }
        })

        // The preview gets the whole list and the tapped position under request code 200; its 102
        // result replaces both image lists in onActivityResult.
        gv_image.setOnItemClickListener { _, _, position, _ ->
            ImagePreviewPagerActivity.launch(
                this@FeedbackAdviceActivity,
                albumImages,
                position,
                200
            )
        }
    }

    private fun createTypeDialog() {
        val dialog = AdviceTypeDialog(this)
        dialog.setListener(object : AdviceTypeDialog.Listener {
            override fun onSave(type: String) {
                tv_type.text = type
                // The displayed text and the submitted type are both the string returned by the
                // dialog.
                questionType = type
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })
        dialog.showAtBottom()
    }

    private fun submit() {
        val context = this
        DensityUtils.hideSoftInput(context, et_content)
        val content = et_content.text.toString()
        // Content is trimmed before the check, so whitespace-only input counts as empty; a missing
        // type fails the check the same way.
        if (StringUtils.isEmpty(content.trim()) || StringUtils.isEmpty(questionType)) {
            CommonHelper.showToast(this, R.string.me_advice_error)
        } else if (!NetworkUtils.isAvailable()) {
            CommonHelper.showToast(this, R.string.network_unavailable)
        } else {
            val feedbackAdvice = FeedbackAdvice()
            // The content is trimmed again here, so the sent text has no leading or trailing
            // whitespace.
            feedbackAdvice.content = et_content.text.toString().trim()
            feedbackAdvice.questionType = questionType
            feedbackAdvice.platform = Device.Type.ANDROID.name
            feedbackAdvice.device = Build.MANUFACTURER
            if (imageFiles.isNotEmpty()) {
                val images = arrayListOf<Image>()
                // Walks albumImages by index and reads imageFiles at the same index, so the two
                // lists must be the same length. isOriginal picks the second argument to toImage.
                for (i in albumImages.indices) {
                    val albumImage = albumImages[i]
                    if (albumImage.isOriginal) {
                        images.add(ContentUtils.toImage(imageFiles[i], true))
                    } else {
                        images.add(ContentUtils.toImage(imageFiles[i], false))
                    }
                }
                feedbackAdvice.images = images
            }
            presenter.submitFeedback(context, feedbackAdvice)
        }
    }

    private fun openAlbum() {
        DensityUtils.hideSoftInput(this, et_content)
        // The current count goes to the album so it can limit further picks. With 9 images already
        // chosen, the album does not open and a toast shows instead.
        if (imageFiles.size < 9) {
            AlbumActivity.startAlbum(this, imageFiles.size, 0, false)
        } else {
            val format = getString(R.string.module_max_choose_photo, 9)
            CommonHelper.showToast(this, format)
        }
    }

    private fun addAlbumImages(albumList: ArrayList<AlbumImage>) {
        // New picks are appended, then imageFiles is rebuilt from every album entry so the indexes
        // line up again. For example, 3 existing plus 2 picked gives 5 files.
        albumImages.addAll(albumList)
        imageFiles.clear()
        for (item in albumImages) {
            val file = File(item.path)
            imageFiles.add(file)
        }
        gv_image.visibility = View.VISIBLE
        // The grid is resized to the new image count before the adapter refreshes.
        gv_image.setUpGridView(albumImages.size)
        imageAdapter?.notifyDataSetChanged()
        checkImageLimit()
    }

    private fun checkImageLimit() {
        // A toast appears when no image is attached, and another when the count reaches exactly 9.
        if (imageFiles.isEmpty()) {
            CommonHelper.showToast(this, R.string.msg_add_pic_num)
        } else if (imageFiles.size == 9) {
            val format = getString(R.string.module_max_choose_photo, 9)
            CommonHelper.showToast(this, format)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001: images picked from the album, 102: list edited in the preview
        if (resultCode == 1001 && data != null) {
            addAlbumImages(data.getSerializableExtra("albumlist") as ArrayList<AlbumImage>)
        } else if (resultCode == 102 && data != null) {
            val albumList = data.getSerializableExtra("KEY_IMAGE_LIST") as ArrayList<AlbumImage>
            // The preview result replaces both lists outright, so images removed in the preview
            // are dropped from the submission too. Unlike the album branch, the grid size and the
            // limit toast are not updated here.
            albumImages.clear()
            albumImages.addAll(albumList)
            imageFiles.clear()
            for (albumImage in albumImages) {
                imageFiles.add(File(albumImage.path))
            }
            imageAdapter?.notifyDataSetChanged()
        }
    }

    override fun onFileResult(requestCode: Int, file: File?) {
        if (file != null) {
            // A single returned file is appended to both lists together, keeping their indexes
            // aligned, and is marked non-original.
            imageFiles.add(file)
            albumImages.add(AlbumImage(file.path, false))
            gv_image.visibility = View.VISIBLE
            imageAdapter?.notifyDataSetChanged()
            checkImageLimit()
        }
    }

    override fun shouldUseContentUri(): Boolean {
        // Returns false to MediaBaseActivity.
        return false
    }

    override fun onBitmapResult(requestCode: Int, bitmap: Bitmap?) {}

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the screen leaves the foreground.
        DensityUtils.hideSoftInput(this, et_content)
    }

    override fun onFeedbackSubmitted(response: FeedbackAdviceResponse) {
        // The empty view depends only on the first page, so an empty later page leaves the loaded
        // items visible.
        if (page == 1 && response.dataList.isEmpty()) {
            blank_fill_view.visibility = View.VISIBLE
        } else {
            blank_fill_view.visibility = View.GONE
        }
        page = response.page + 1
        adapter?.updateData(response)
        refreshLayout.finishLoadMore()
        // Load-more stays enabled only while the response reports more pages.
        refreshLayout.setEnableLoadMore(response.hasMore())
    }

    override fun showProgress() {
        refreshLayout.finishLoadMore()
        // The empty view stays hidden while waiting; onFeedbackSubmitted decides whether to show it.
        blank_fill_view.visibility = View.GONE
    }

    override fun onSubmitSucceeded() {
        CommonHelper.showToast(this, R.string.me_advice_commit_success)
        // The caller that used request code 200 receives 4393 as its result before this screen
        // closes.
        setResult(4393)
        finish()
    }
}
