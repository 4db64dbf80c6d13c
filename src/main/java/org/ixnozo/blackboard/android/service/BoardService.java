package org.ixnozo.blackboard.android.service;

/**
 * Service of the message board (notices and messages of the user's classes). Registered in MainApplication; its operations are added as the screens that
 * call them come into the build.
 */
public interface BoardService {
}
