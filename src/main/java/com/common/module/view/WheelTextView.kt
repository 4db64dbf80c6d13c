package com.common.module.view

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text item of a wheel; text sizes are in sp.
 */
class WheelTextView(context: Context?) : AppCompatTextView(context!!)
