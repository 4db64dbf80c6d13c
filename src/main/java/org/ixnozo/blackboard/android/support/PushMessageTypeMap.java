/*
 * Empty final class with no members.
 */
package org.ixnozo.blackboard.android.support;

public final class PushMessageTypeMap {
}
