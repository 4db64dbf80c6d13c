/*
 * Empty callback for places that need a no-argument lambda.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

val RemoteLoginNoop: () -> Unit = {}
