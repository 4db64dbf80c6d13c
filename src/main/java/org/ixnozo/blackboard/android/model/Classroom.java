/*
 * Android-side name for the protocol ClassroomView, adding no members.
 */
package org.ixnozo.blackboard.android.model;

import org.ixnozo.blackboard.protocol.model.ClassroomView;

public class Classroom extends ClassroomView {}
