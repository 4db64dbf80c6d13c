/*
 * Drives the option-editing part of a survey question screen. setup binds the views and configures
 * OptionManagerView for two to 200 options. It seeds the view from existing options or with two
 * blank ones, and shows a max-selection picker only for multiple-choice questions. Image actions
 * on an option start the album or the image preview for a result, and pendingOptionIndex remembers
 * which option it is for. The host must pass results to onActivityResult, which writes the chosen
 * image back. After each count change or add, the multiple-choice maximum is clamped between 2 and
 * the option count.
 */
package org.ixnozo.blackboard.android.features.message.survey.convert

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.survey.QuestionType
import com.ixravel.logic.model.survey.SurveyOptionsV2
import java.io.File
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.OptionManagerView
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity
import org.ixnozo.blackboard.android.ui.dialog.MaxOptionDialog
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * Presenter for survey option editing.
 */
class SurveyOptionPresenter {

    /**
     * Held as a plain Context, but cast to Activity and FragmentActivity when launching screens
     * and dialogs, so setup must receive an activity.
     */
    private var mContext: Context? = null

    private var optionType = QuestionType.SINGLE

    private lateinit var optionManagerView: OptionManagerView

    private lateinit var addOptionBtn: View

    private lateinit var selectOptionNumView: TextView

    private lateinit var optionMaxNumParent: ViewGroup

    /**
     * Position of the option waiting for an image result; -1 means no option is waiting.
     */
    private var pendingOptionIndex = -1



    /**
     * Must run before any other method, since it initializes the lateinit views. maxNum is shown
     * only for multiple-choice questions.
     */
    fun setup(context: Context, optionType: QuestionType, contentView: View, options: List<SurveyOptionsV2>?, maxNum: Int) {

        this.mContext = context

        this.optionType = optionType

        optionManagerView = contentView.findViewById(R.id.option_manager_view)

        addOptionBtn = contentView.findViewById(R.id.btn_add_list)

        optionMaxNumParent = contentView.findViewById(R.id.parent_max_select_option)

        selectOptionNumView = optionMaxNumParent.findViewById(R.id.tv_option_num)

        initOptionManager(options)

        if (optionType == QuestionType.MULTIPLE) {

            optionMaxNumParent.visibility = View.VISIBLE

            selectOptionNumView.text = maxNum.toString()

            optionMaxNumParent.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {

                    EventDispatcher.onViewClick(view)

                    showMaxOptionDialog()

                }

            })

        } else {

            optionMaxNumParent.visibility = View.GONE

        }

    }


    private fun showMaxOptionDialog() {

        // Falls back to 2 when the shown number does not parse.
        var currentNum = 2

        try {

            currentNum = selectOptionNumView.text.toString().toInt()

        } catch (ignored: NumberFormatException) {

        }


        // The dialog is given the current option count and the shown maximum. A pick replaces the
        // shown number, and cancel only closes the dialog.
        val dialog = MaxOptionDialog.newInstance(optionManagerView.options.size, currentNum)

        dialog.setListener(object : MaxOptionDialog.MaxOptionListener {

            override fun onSelected(num: Int) {

                selectOptionNumView.text = num.toString()

                dialog.dismiss()

            }


            override fun onCancel() {

                dialog.dismiss()

            }

        })

        val fm = (mContext as FragmentActivity).supportFragmentManager

        dialog.show(fm, "fragment_option_dialog")

    }


    private fun initOptionManager(options: List<SurveyOptionsV2>?) {

        optionManagerView.setMinOptionCount(2)

        optionManagerView.setMaxOptionCount(200)

        optionManagerView.setListener(object : OptionManagerView.OptionManagerListener {

            override fun onOptionClick(view: View, bean: OptionManagerView.OptionBean) {

            }


            // The album result is handled in onActivityResult's 1001 branch, which applies the
            // first picked image to this position.
            override fun onImageRemoved(position: Int) {

                pendingOptionIndex = position

                startAlbum(false)

            }


            override fun onOptionChanged(bean: OptionManagerView.OptionBean) {

                // Previews the option's current image with request 103. A 102 result from the
                // preview replaces or clears this option's image.
                pendingOptionIndex = bean.getIndex()

                val imageList = ArrayList<AlbumImage>()

                imageList.add(AlbumImage(bean.getImage().getOriginal(), false))

                ImagePreviewPagerActivity.launch(mContext as Activity, imageList, 0, 103)

            }


            override fun onCountChanged(count: Int) {

                clampSelectOptionNum()

            }

        })


        addOptionBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {

                EventDispatcher.onViewClick(view)

                optionManagerView.addOption()

                clampSelectOptionNum()

            }

        })


        if (options != null && !options.isEmpty()) {

            fillOptionBeans(options)

        } else {

            addEmptyOptions()

        }

    }


    /**
     * Only multiple-choice questions have a maximum. For example, with 3 options a shown 5 becomes
     * 3 and a shown 1 becomes 2, while values in between stay as they are.
     */
    private fun clampSelectOptionNum() {

        if (optionType != QuestionType.MULTIPLE) return

        val count = optionManagerView.options.size

        val maxNum = selectOptionNumView.text.toString().toInt()

        if (maxNum > count) {

            selectOptionNumView.text = count.toString()

        } else if (maxNum < 2) {

            selectOptionNumView.text = 2.toString()

        }

    }


    private fun addEmptyOptions() {

        // Adds two blank options, matching the minimum count set in initOptionManager.
        for (i in 0..1) {

            optionManagerView.addOption()

        }

    }


    private fun fillOptionBeans(options: List<SurveyOptionsV2>) {

        val beans = ArrayList<OptionManagerView.OptionBean>()

        val size = options.size

        // Each bean's index is its position in the given list, so three options get indexes 0, 1
        // and 2.
        for (i in 0..size - 1) {

            val bean = OptionManagerView.OptionBean()

            bean.setImage(options[i].getImage())

            bean.setIndex(i)

            bean.setText(options[i].getValue())

            beans.add(bean)

        }

        optionManagerView.setOptionBeans(beans)

    }


    private fun startAlbum(showOriginal: Boolean) {

        val albumIntent = Intent(mContext, AlbumActivity::class.java)

        albumIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        val bundle = Bundle()

        // Extras for AlbumActivity: an image number of 8 and the showOriginal flag.
        bundle.putInt("imagenum", 8)

        bundle.putBoolean("showOriginal", showOriginal)

        albumIntent.putExtras(bundle)

        (mContext as Activity).startActivityForResult(albumIntent, 1006)

    }


    fun onActivityResult(requestCode: Int, resultCode: Int, albumData: Intent?) {

        // Preview result: a non-empty list sets the option's image from the first file, an empty
        // list removes it, and the pending index is reset either way.
        if (requestCode == 103 && resultCode == 102 && albumData != null) {

            val images = albumData.getSerializableExtra("KEY_IMAGE_LIST") as ArrayList<AlbumImage>

            if (pendingOptionIndex >= 0) {

                if (!images.isEmpty()) {

                    optionManagerView.setOptionImage(pendingOptionIndex, ContentUtils.toImage(File(images[0].getPath())))

                } else {

                    optionManagerView.setOptionImage(pendingOptionIndex, null)

                }

                pendingOptionIndex = -1

            }



        } else if (resultCode == 1001 && albumData != null) {

            // Matched on the result code alone, whatever the request code. The pending index is
            // kept when the list is empty, so a later result can still apply to that option.
            val albumList = albumData.getSerializableExtra("albumlist") as List<AlbumImage>

            if (pendingOptionIndex >= 0 && !albumList.isEmpty()) {

                optionManagerView.setOptionImage(pendingOptionIndex, ContentUtils.toImage(File(albumList[0].getPath())))

                pendingOptionIndex = -1

            }

        }

    }


    /**
     * Validation is left entirely to OptionManagerView, and options exposes that view's current
     * beans.
     */
    fun hasValidOptions(): Boolean = optionManagerView.validateOptions()

    val options: List<OptionManagerView.OptionBean>
        get() = optionManagerView.options

}
