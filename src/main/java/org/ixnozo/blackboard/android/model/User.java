package org.ixnozo.blackboard.android.model;

import org.ixnozo.blackboard.protocol.model.UserView;

/**
 * Android-side alias for a user's profile as the protocol sends it, with no fields of its own.
 */
public class User extends UserView {}
