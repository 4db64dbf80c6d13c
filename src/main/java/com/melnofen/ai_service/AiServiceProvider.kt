/*
 * Runs the AI service setup when Android creates this provider during app startup, passing the
 * application context to AiServiceInit. The data methods are stubs that return null or 0, so the
 * provider serves no data.
 */
package com.melnofen.ai_service

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.melnofen.ai_service.config.AiServiceInit

class AiServiceProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // If context is null the cast yields null and initialize receives null; returning true
        // marks the provider as loaded.
        AiServiceInit.initialize(context?.applicationContext as Application?)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
