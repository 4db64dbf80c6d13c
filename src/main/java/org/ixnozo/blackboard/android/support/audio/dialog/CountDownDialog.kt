/*
 * Shows a number in a transparent-styled dialog whose layout is inflated once, at construction.
 */
package org.ixnozo.blackboard.android.support.audio.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import org.ixnozo.blackboard.android.R

class CountDownDialog(context: Context) :
	Dialog(context, R.style.transparentDialogStyle){

	init {
		setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_audio_count_down,null))
	}

	fun setCount(count: Long) {
		// The text view is looked up on each call, after init has already set the content view.
		findViewById<TextView>(R.id.tv_count).text = count.toString()
	}
}
