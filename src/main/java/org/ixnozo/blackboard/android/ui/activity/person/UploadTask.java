package org.ixnozo.blackboard.android.ui.activity.person;

import java.io.File;

/** Uploads a photo chosen in the album as the new avatar. */
class UploadTask extends UploadAvatarTask {
    UploadTask(MeInfoActivity activity, File file) {
        super(activity, file);
    }
}
