/*
 * Provides a relative guide for the teacher's first guide page whose offsetMargin leaves the
 * library-computed margins unchanged.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.app.hubert.guide.model.RelativeGuide

class TeacherGuide(@LayoutRes resId: Int, gravity: Int) : RelativeGuide(resId, gravity) {
    override fun offsetMargin(marginInfo: RelativeGuide.MarginInfo, viewGroup: ViewGroup, view: View) {
        // 保持默认位置，不做偏移
    }
}
