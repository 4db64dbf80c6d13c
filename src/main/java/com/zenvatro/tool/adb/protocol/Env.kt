/*
 * Lists four environments as identifier-description pairs. allEnvNames maps allEnv to its
 * identifiers, giving [DEBUG, PRE, RELEASE, DEV].
 */
package com.zenvatro.tool.adb.protocol

import com.zenvatro.tool.adb.BiConvert
import com.zenvatro.tool.adb.convertList

data class Env(val env: String, val desc: String)

private const val ENV_DEBUG = "DEBUG"
private const val ENV_PRE = "PRE"
private const val ENV_RELEASE = "RELEASE"
private const val ENV_DEV = "DEV"
/**
 * Built from the constants rather than from allEnv, so a new environment must be added in both
 * places.
 */
const val availableDesc = "The env, available values are [" + ENV_DEBUG + "," + ENV_PRE + "," + ENV_RELEASE + "," + ENV_DEV + "]"

val allEnv = listOf(
    Env(ENV_DEBUG, "测试"),
    Env(ENV_PRE, "预生产"),
    Env(ENV_RELEASE, "正式"),
    Env(ENV_DEV, "开发")
)

val allEnvNames = ArrayList(allEnv.convertList(object : BiConvert<Env, String> {
    override fun apply(t: Env): String {
        return t.env
    }
}))
