/*
 * Android-side name for the protocol DiscussionView, adding no members.
 */
package org.ixnozo.blackboard.android.model;

import org.ixnozo.blackboard.protocol.model.DiscussionView;

public class Discussion extends DiscussionView {}
