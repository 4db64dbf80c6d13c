package org.ixnozo.blackboard.android.features.message.live.model

import com.ixravel.logic.model.liveclass.LiveUser

/**
 * One row of the audience list: its type (3000-3006, see AudienceAdapter), the user of a user
 * row and the text of the online-count row.
 */
class AudienceItem {
    var type: Int = 0
    lateinit var liveUser: LiveUser
    var count: String = ""
}
