/*
 * Builds response maps holding a code, a message and optional data, with code "200" for success
 * and "-1" for failure; a null data leaves the "data" key out rather than mapping it.
 */
package org.ixnozo.blackboard.android.features.xp.helper

object ResultFactory {
    fun build(code: Any, msg: Any, data: Any?): HashMap<Any, Any> {
        val resp = HashMap<Any, Any>()
        resp.put("code", code)
        resp.put("msg", msg)
        if (data != null) {
            resp.put("data", data)
        }
        return resp
    }

    fun success(data: Any? = null): HashMap<Any, Any> = build("200", "", data)

    fun error(msg: Any): HashMap<Any, Any> = build("-1", msg, null)

    fun error(msg: Any, data: Any): HashMap<Any, Any> = build("-1", msg, data)

    fun result(msg: Any, success: Boolean): HashMap<Any, Any> = build(if (success) "200" else "-1", msg, null)
}
