/*
 * Answers two user queries from singletons: the current user's id, and whether the user manages at
 * least one classroom.
 */
package org.ixnozo.blackboard.android.support.flutter.module

import android.content.Context
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import org.ixnozo.blackboard.android.support.flutter.listener.FlutterRouteInfo

open class FlutterUserModuleImpl(private val context: Context) : FlutterRouteInfo {

    override fun getRouteName(): String = Myself.get().userId

    override fun isModal(): Boolean = ClassroomFacade.get().getManagedClassrooms().isNotEmpty()

}
