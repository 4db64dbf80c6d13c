/*
 * Enumerates the four origins a message can have: normal, forward, share or template.
 */
package org.ixnozo.blackboard.android.features.message.common.model;

public enum From {
    Normal, Forward, Share, Template
}
