/*
 * Collection helpers that map lists through a BiConvert and build separator-joined strings.
 */
package com.zenvatro.tool.adb

fun <T, R> List<T>.convertList(convert: BiConvert<T, R>): MutableList<R> {
    val ret = mutableListOf<R>()
    for (elem in this) {
        val item = convert.apply(elem)
        ret.add(item)
    }
    return ret
}


/**
 * For ["a","b"] with ' ' this gives "a b", and an empty collection gives "".
 */
fun <T : CharSequence> Collection<T>.join(c: Char): String {

    return buildString {
        var first = true
        for (element in this@join) {
            if (!first) append(c)
            first = false
            append(element)
        }
    }
}
