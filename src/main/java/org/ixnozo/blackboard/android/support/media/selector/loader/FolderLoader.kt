/*
 * loadFolders starts a named worker thread that runs query and posts its folders back through a
 * main-looper Handler. cancel, and each newer loadFolders call, stop an earlier load from
 * reporting; this is checked once more just before the listener runs. query builds the MediaStore
 * selection for the type key, walks the rows, and puts each medium both into the leading all-media
 * folder and into the folder of its parent directory. A failing query reports an empty list rather
 * than an error.
 */
package org.ixnozo.blackboard.android.support.media.selector.loader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.media.selector.config.MediaTypeUtils
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMedia
import org.ixnozo.blackboard.android.support.media.selector.entity.LocalMediaFolder

/**
 * Reads the device's media of one type key from MediaStore, newest first, off the main thread, and
 * hands them back on the main thread as folders: first one folder with everything (named camera
 * roll, or all audio for audio), then one per directory. A folder filter keeps only the folder of
 * that name. Without multiFormat only JPEG and PNG pictures are taken.
 */
class FolderLoader(
    context: Context,
    private val mediaType: Int,
    private val folderFilter: String?,
    private val loaderId: Int
) {

    interface FolderLoadListener {
        fun onFoldersLoaded(folders: List<LocalMediaFolder?>?)
    }

    private val context = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile because the main thread writes these flags and the worker thread reads them.
     */
    @Volatile
    private var cancelled = false

    @Volatile
    private var generation = 0

    fun loadFolders(multiFormat: Boolean, listener: FolderLoadListener) {
        // Reset here, so a cancel made before this call doesn't stop the new load.
        cancelled = false
        val gen = ++generation
        Thread({
            val folders = try {
                query(multiFormat)
            } catch (e: Exception) {
                emptyList()
            }
            // Only the newest load reports: once a second call has raised generation to 2, the
            // first load's result, tagged 1, is dropped.
            mainHandler.post { if (!cancelled && gen == generation) listener.onFoldersLoaded(folders) }
        }, "media-loader-$loaderId").start()
    }

    /** A load under way no longer reports. */
    fun cancel() {
        cancelled = true
    }

    private fun query(multiFormat: Boolean): List<LocalMediaFolder> {
        // Audio comes from its own table with no selection; images and videos come from the files
        // table filtered by MEDIA_TYPE.
        val uri = if (mediaType == 3) MediaStore.Audio.Media.EXTERNAL_CONTENT_URI else MediaStore.Files.getContentUri("external")
        val selection = StringBuilder()
        val args = ArrayList<String>()
        if (mediaType != 3) {
            val types = when (mediaType) {
                MediaTypeUtils.imageType() -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                MediaTypeUtils.videoType() -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                else -> listOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            }
            // One placeholder per media type, e.g. "media_type IN (?,?)" for all media, with both
            // type numbers as the arguments.
            selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append(" IN (")
                .append(types.joinToString(",") { "?" }).append(")")
            types.forEach { args.add(it.toString()) }
        }
        // Read back by index below, so this order must match cursor indexes 0 to 5.
        val projection = arrayOf(
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, "duration"
        )
        val all = LocalMediaFolder(context.getString(if (mediaType == 3) R.string.all_audio else R.string.camera_roll))
        // Keeps insertion order; with rows newest first, each folder's place follows its newest
        // medium.
        val byDirectory = LinkedHashMap<String, LocalMediaFolder>()
        context.contentResolver.query(
            uri, projection, if (selection.isEmpty()) null else selection.toString(), args.toTypedArray(),
            MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext() && !cancelled) {
                val path = cursor.getString(0) ?: continue
                val mime = cursor.getString(1) ?: ""
                // Without multiFormat, image/gif for example is skipped; videos and audio pass
                // whatever their type.
                if (!multiFormat && mime.startsWith("image") && mime != "image/jpeg" && mime != "image/png") continue
                val media = LocalMedia().apply {
                    this.path = path
                    pictureType = mime
                    mimeType = MediaTypeUtils.getTypeKey(mime)
                    size = cursor.getLong(2)
                    width = cursor.getInt(3)
                    height = cursor.getInt(4)
                    duration = cursor.getLong(5)
                }
                all.images!!.add(media)
                // Keyed by the directory's name alone, so same-named directories in different
                // places share one folder. The same LocalMedia object sits in both lists.
                val directory = java.io.File(path).parentFile?.name ?: continue
                byDirectory.getOrPut(directory) { LocalMediaFolder(directory) }.images!!.add(media)
            }
        }
        val folders = ArrayList<LocalMediaFolder>()
        folders.add(all)
        folders.addAll(byDirectory.values)
        // The all-media folder stays only if its own name matches the filter.
        return if (folderFilter == null) folders else folders.filter { it.name == folderFilter }
    }
}
