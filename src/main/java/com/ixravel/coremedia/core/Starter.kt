package com.ixravel.coremedia.core

import android.app.Application
import android.content.Context

/**
 * Holds the application for the media library; set once at start-up.
 */
object Starter {

    @JvmStatic
    lateinit var application: Application
        private set

    @JvmStatic
    val context: Context
        @JvmName("context") get() = application

    @JvmStatic
    fun getContext(): Context = application

    /**
     * @param debug whether the app runs a debug build (the library keeps no debug mode of its own)
     */
    @JvmStatic
    fun init(app: Application, debug: Boolean) {
        application = app
    }
}
