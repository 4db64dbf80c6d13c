package com.common.module.settings

import android.content.Context
import com.common.module.BaseApplication

/**
 * The font size the user picked, as a step on the font size slider (0 smallest, 1 normal).
 */
object FontSizeStore {

    private const val PREFS = "font_size"
    private const val KEY_POSITION = "position"
    const val DEFAULT_POSITION = 1

    private val prefs
        get() = BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getPosition(): Int = prefs.getInt(KEY_POSITION, DEFAULT_POSITION)

    @JvmStatic
    fun savePosition(position: Int) {
        prefs.edit().putInt(KEY_POSITION, position).apply()
    }
}
