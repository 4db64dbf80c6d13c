/*
 * Android-side name for the protocol SurveyView, adding no members.
 */
package org.ixnozo.blackboard.android.model;

import org.ixnozo.blackboard.protocol.model.SurveyView;

public class Survey extends SurveyView {}
