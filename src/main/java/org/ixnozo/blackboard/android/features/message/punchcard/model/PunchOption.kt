/*
 * Holds an option label and its content text, both non-null; equality compares both.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

data class PunchOption(val option:String, val content:String)
