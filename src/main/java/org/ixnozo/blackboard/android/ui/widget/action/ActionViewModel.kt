/*
 * Holds one action's type code, icon drawable resource and label, which ActionItemView reads when
 * it binds.
 */
package org.ixnozo.blackboard.android.ui.widget.action

class ActionViewModel (val type: Int, var imageResId: Int, var text: String){
    companion object{
        const val TYPE_EVALUATION     = 8
    }
}
