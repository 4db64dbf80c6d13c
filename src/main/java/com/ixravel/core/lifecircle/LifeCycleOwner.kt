package com.ixravel.core.lifecircle

/**
 * A screen (activity or fragment) whose lifecycle others can follow.
 */
interface LifeCycleOwner {

    val lifeCycle: Lifecycle
}
