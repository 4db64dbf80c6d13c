package org.ixnozo.blackboard.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import org.ixnozo.blackboard.android.BuildConfig
import java.io.File

/**
 * Intents that hand a file, a text message, a phone call or a crop to another app.
 */
object FileShareUtils2 {

    /** A text message to the number(s) with the body filled in. */
    @JvmStatic
    fun createSmsIntent(number: String?, body: String?): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number ?: ""))).putExtra("sms_body", body)

    /** The dialer with the number filled in (the call is not placed). */
    @JvmStatic
    fun getDialIntent(number: String?): Intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number ?: "")))

    /** The system crop of the image, a square of 300 px handed back as the "data" extra. */
    @JvmStatic
    fun createIntentForUri(uri: Uri): Intent = Intent("com.android.camera.action.CROP")
        .setDataAndType(uri, "image/*")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .putExtra("crop", "true")
        .putExtra("aspectX", 1)
        .putExtra("aspectY", 1)
        .putExtra("outputX", 300)
        .putExtra("outputY", 300)
        .putExtra("return-data", true)

    @JvmStatic
    fun shareVideo(context: Context, file: File, title: String?) = share(context, file, "video/*", title)

    @JvmStatic
    fun shareImage(context: Context, file: File, title: String?) = share(context, file, "image/*", title)

    @JvmStatic
    fun shareDocument(context: Context, file: File, title: String?) = share(context, file, "*/*", title)

    /** Offers the file to the apps that take its type, in a chooser with the title. */
    private fun share(context: Context, file: File, type: String, title: String?) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "${BuildConfig.APPLICATION_ID}.provider", file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(Intent.ACTION_SEND)
            .setType(type)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(intent, title)
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
