package org.ixnozo.blackboard.android.service;

import java.io.File;

/**
 * Service of uploaded files (images, voice). Registered in MainApplication.
 */
public interface FileService {

    /** Uploads the image; answers the id it is stored under. */
    String uploadImage(File file);

    /** Uploads the voice recording; answers the id it is stored under. */
    String uploadAudio(File file);
}
