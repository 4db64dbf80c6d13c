package org.ixnozo.blackboard.android.service;

/**
 * Service of uploaded files (images, voice). Registered in MainApplication; its operations are added as the screens that
 * call them come into the build.
 */
public interface FileService {
}
