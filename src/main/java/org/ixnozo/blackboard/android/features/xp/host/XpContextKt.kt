/*
 * Context extensions that cast to XP page interfaces and return null when the context does not
 * implement them.
 */
@file:JvmName("XpContextKt")

package org.ixnozo.blackboard.android.features.xp.host

import android.content.Context

/**
 * 安全获取 Context 中隐含的 [XpPageListener]
 */
fun Context.getXpStack(): XpPageListener? {
    return this as? XpPageListener
}

/**
 * 安全获取 Context 中隐含的 [XpPageHost]
 */
fun Context.getXpHost(): XpPageHost? {
    return this as? XpPageHost
}

fun Context.getXpTopChild(): XpPagePresenter? {
    return getXpHost()?.finishLoadMore()
}
