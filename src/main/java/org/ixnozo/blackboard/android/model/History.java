/*
 * Android-side name for the protocol HistoryView, adding no members.
 */
package org.ixnozo.blackboard.android.model;

import org.ixnozo.blackboard.protocol.model.HistoryView;

public class History extends HistoryView {}
