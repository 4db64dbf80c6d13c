package org.ixnozo.blackboard.android.features.xp.helper

/**
 * 缓存操作异常。
 */
class XpCacheException(val s: String, val type: Int = 1) : Exception(s)
