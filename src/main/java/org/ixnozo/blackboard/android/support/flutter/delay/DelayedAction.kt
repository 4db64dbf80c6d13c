/*
 * Holds one runnable together with the delay before it should run.
 */
package org.ixnozo.blackboard.android.support.flutter.delay

class DelayedAction(val action: Runnable, val delayMillis: Long)
