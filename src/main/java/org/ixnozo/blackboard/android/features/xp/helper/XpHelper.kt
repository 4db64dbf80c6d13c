package org.ixnozo.blackboard.android.features.xp.helper

/**
 * Wraps values handed back to XP pages in the pages' result map (see [ResultFactory]).
 */
class XpHelper private constructor() {

    fun toResultMap(data: Any?): HashMap<Any, Any> = ResultFactory.success(data)

    fun toErrorMap(msg: Any): HashMap<Any, Any> = ResultFactory.error(msg)

    companion object {
        @JvmStatic
        val instance = XpHelper()
    }
}
