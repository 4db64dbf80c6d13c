package com.melnofen.ai_service.util

import android.webkit.MimeTypeMap
import java.util.Locale

object FileUtil {

    /**
     * The MIME type for the file's extension, e.g. "audio/mpeg" for "a.mp3"; null when unknown.
     */
    @JvmStatic
    fun getMimeType(path: String): String? {
        val extension = path.substringAfterLast('.', "").lowercase(Locale.US)
        if (extension.isEmpty()) {
            return null
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
}
