/*
 * Pairs an expansion type code with a size; the companion names two type codes.
 */
package org.ixnozo.blackboard.android.model

class ContactExpansion (var expansionType : Int, var expansionSize : Int) {
    companion object {
        const val EXPANSION_TYPE_CAN_SPEAK = 1
        const val EXPANSION_TYPE_JOIN = 2
    }
}
