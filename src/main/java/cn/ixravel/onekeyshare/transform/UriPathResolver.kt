/*
 * Maps a content, document or file URI to a file-system path, or returns null when it can't. On
 * KitKat and later, document URIs are split by provider authority. External-storage ids name a
 * volume and a relative path, download ids are numbers looked up in the public downloads table,
 * and media ids name a type and a row id queried in MediaStore. Other content URIs are queried for
 * their DATA column, except the photos provider, whose last path segment is returned. File URIs
 * give their path.
 */
package cn.ixravel.onekeyshare.transform

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

object UriPathResolver {

    fun getPathFromUri(context: Context, uri: Uri): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = getDocumentId(uri)
                // For example, primary:Pictures/a.png splits into primary and Pictures/a.png. Only
                // the primary volume is resolved; any other volume falls through to the final
                // null.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // A non-numeric id gives null.
                val id = getDocumentId(uri).toLongOrNull() ?: return null
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    id
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                val documentId = getDocumentId(uri)
                // For example, image:57 gives type image and row id 57, which is matched against
                // _id in the images table.
                val split = documentId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                return getDataColumn(context, contentUri!!, "_id=?", arrayOf(split[1]))
            }
        } else if ("content".equals(uri.scheme!!, ignoreCase = true)) {
            // For this provider the last path segment is returned as is, without a query.
            return if (isGooglePhotosUri(uri)) {
                uri.lastPathSegment
            } else {
                getDataColumn(context, uri, null, null)
            }
        } else if ("file".equals(uri.scheme!!, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    private fun isDocumentUri(context: Context, uri: Uri): Boolean {
        val pathSegments = uri.pathSegments
        if (pathSegments.size < 2) {
            return false
        }
        return "document" == pathSegments[0]
    }

    /**
     * Returns the decoded second segment. For example, .../document/primary%3APictures%2Fa.png
     * gives primary:Pictures/a.png.
     */
    private fun getDocumentId(uri: Uri): String {
        val pathSegments = uri.pathSegments
        if (pathSegments.size < 2) {
            throw IllegalArgumentException("Not a document: $uri")
        }
        if ("document" != pathSegments[0]) {
            throw IllegalArgumentException("Not a document: $uri")
        }
        return pathSegments[1]
    }

    /**
     * Reads the DATA column of the first row the query returns. It returns null if the provider
     * gives no cursor or no rows. getColumnIndexOrThrow throws when the provider has no DATA
     * column.
     */
    private fun getDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        context.contentResolver.query(
            uri,
            arrayOf(MediaStore.Images.Media.DATA),
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                return cursor.getString(index)
            }
        }
        return null
    }

    /**
     * The provider authority alone decides how getPathFromUri parses the document id.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    private fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }
}
