/*
 * Wraps a single punch result; as a plain class, equality is by identity.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.punch.PunchResult

class PunchResultWrapper(val punchResult: PunchResult)
