/*
 * Maps attachment file names to a type label and icon, and builds the clickable view for one
 * attachment of a message. The view's delete callback removes the attachment through the
 * presenter. Its click handler routes by extension: audio files go to the in-app player as a
 * playlist built from the presenter's audio attachments, and anything else goes to the file
 * chooser screen. The type lookup takes the text after the last dot, while stripExtension cuts at
 * the first dot.
 */
package org.ixnozo.blackboard.android.support.attachment

import android.app.Activity
import android.view.View
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.MessageAttachment
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.partake.mvp.presenter.MessagePartakePresenter
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.ui.widget.fileLink.Callback
import org.ixnozo.blackboard.android.ui.widget.fileLink.FileView
import org.ixnozo.blackboard.android.utils.ContentUtils

internal object AttachmentHelper {

    @JvmStatic
    fun stripExtension(s: String?): String {
        // Cuts at the first dot, so "a.b.doc" gives "a" and ".hidden" gives ""; a name without a
        // dot is returned unchanged, and null gives "".
        return s?.run {
            var name = this
            if (contains(".")) {
                name = substring(0, indexOf("."))
            }
            return name
        } ?: ""
    }

    @JvmStatic
    fun getAttachmentBundle(attachmentPath: String): AttachmentBundle {
        // Takes everything after the last dot, so "x.doc" and "a.b.doc" both give "doc".
        // The min keeps a trailing dot in range: "x." gives ".".
        var extension = attachmentPath
        // Without a dot the whole path is compared, so "doc" alone counts as Word. A dot in a
        // directory name also counts, so "/dir.v2/file" gives "v2/file" and falls to the other
        // type.
        if (extension.contains(".")) {
            extension = extension.substring(
                Math.min(
                    extension.lastIndexOf(".") + 1,
                    extension.length - 1
                )
            )
        }
        val type: String
        val iconRes: Int
        // Comparisons ignore case, so "REPORT.PDF" maps to the PDF type; an empty path or any
        // unlisted extension ends in the other type with the query icon.
        when {
            extension.equals("doc",ignoreCase =  true) ||  extension.equals(
                "docx",
                ignoreCase =  true
            ) -> {
                type = "ATTACHMENT_WORD"
                iconRes = R.drawable.icon_32px_word
            }
            extension.equals("xls", ignoreCase = true) || extension.equals(
                "xlsx",
                ignoreCase = true
            ) -> {
                type = "ATTACHMENT_EXCEL"
                iconRes = R.drawable.icon_32px_excel
            }
            extension.equals("ppt", ignoreCase = true) || extension.equals(
                "pptx",
                ignoreCase = true
            ) -> {
                type = "ATTACHMENT_PPT"
                iconRes = R.drawable.icon_32px_ppt
            }
            extension.equals("pdf", ignoreCase = true) -> {
                type = "ATTACHMENT_PDF"
                iconRes = R.drawable.icon_32px_pdf
            }
            extension.equals("amr", ignoreCase = true) || extension.equals(
                "mp3",
                ignoreCase = true
            ) || extension.equals(
                "wav",
                ignoreCase = true
            ) || extension.equals(
                "m4a",
                ignoreCase = true
            ) || extension.equals("ogg", ignoreCase = true) || extension.equals(
                "wmv",
                ignoreCase = true
            ) -> {
                type = "ATTACHMENT_AUDIO"
                iconRes = R.drawable.icon_32px_music
            }
            else -> {
                type = "ATTACHMENT_OTHER"
                iconRes = R.drawable.icon_32px_query
            }
        }
        return AttachmentBundle(type, iconRes)
    }


     fun createView(activity: Activity, presenter: MessagePartakePresenter,
                    attachment: MessageAttachment): View {
         val view = FileView(activity).apply {
                     setAttachment(attachment)
                     setDeleteListener(object : Callback<MessageAttachment> {
                         // A null payload is ignored; otherwise the single attachment is removed
                         // through the presenter's list-based call.
                         override fun accept(`data`: MessageAttachment?) {
                             `data`?.let {
                                 presenter.removeAttachments(listOf(it))
                             }
                         }
                     })

                     setOnClickListener { v ->
                         EventDispatcher.onViewClick(v)
                         // The click is reported to the event dispatcher before the file is
                         // opened.
                         openFile(activity, presenter, attachment)
                     }
            }
        return view
    }


    private fun openFile(activity: Activity, presenter: MessagePartakePresenter,
                         attachment: MessageAttachment) {
            // openAudio applies this same name-extension test when it filters the playlist, so a
            // clicked audio file passes that filter too.
            if (ContentUtils.isAudioExtension(FileUtil.getExtension(attachment.name))) {
                openAudio(activity, presenter, attachment)
            } else {
                FileOpenChooserActivity.startWithNoShare(activity, attachment, true)
            }
    }

    /**
     * 打开音频播放器
     */
    private fun openAudio(activity: Activity, presenter: MessagePartakePresenter,
                          attachment: MessageAttachment) {
        // Takes the presenter's current list rather than only the clicked attachment, so every
        // audio attachment becomes a track.
        val attachments = presenter.attachmentList().filter {
            ContentUtils.isAudioExtension(FileUtil.getExtension(it.name))
        }
        // Only audio attachments become tracks, so the playlist index matches the position in
        // the filtered list.
        val list : List<AudioTrackInfo> = attachments.map {
            // The album and artist fields both carry the attachment id, while title and mediaId
            // carry its name.
            AudioTrackInfo().apply {
                setAlbum(it.id);
                this.title = it.name;
                this.artist = it.id;
                this.mediaId = it.name;
            }
        }
        val playlist = PlaylistData()
        playlist.items = list
        // indexOf finds the first equal entry, and gives -1 if the clicked attachment is no longer
        // in the presenter's list.
        playlist.index = attachments.indexOf(attachment)
        AudioPlayHelper().playWrapper(activity, playlist)
    }


}
