/*
 * Holds one eagerly created shared instance whose mutable isEnabled flag starts as false.
 */
package org.ixnozo.blackboard.android.features.user.common

class SessionState private constructor() {

    companion object Provider {
        private val instance = SessionState()

        @JvmStatic
        fun getInstance(): SessionState {
            return instance
        }
    }

    var isEnabled = false
}
