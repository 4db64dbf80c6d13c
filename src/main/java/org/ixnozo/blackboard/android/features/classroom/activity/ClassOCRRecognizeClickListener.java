/*
 * Click handler fixed to one image path and one flag for whether the image came from the camera.
 * On click it reports the view to EventDispatcher, then asks the OCR activity to recognize that
 * image with the stored flag.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassOCRRecognizeClickListener implements View.OnClickListener {

    private final ClassOCRActivity activity;
    private final String imagePath;
    private final boolean fromCamera;

    ClassOCRRecognizeClickListener(ClassOCRActivity activity, String imagePath, boolean fromCamera) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.fromCamera = fromCamera;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.recognizeImage(imagePath, fromCamera, v);
    }
}
