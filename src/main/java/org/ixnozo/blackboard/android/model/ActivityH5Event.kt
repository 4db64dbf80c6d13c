/*
 * Holds an activity's type, id and world tag as mutable fields.
 */
package org.ixnozo.blackboard.android.model

class ActivityH5Event(var activityType : Int,
                      var activityId : String,
                      var worldTag : String)
