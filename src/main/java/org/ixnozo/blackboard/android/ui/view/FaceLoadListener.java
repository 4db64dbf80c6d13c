package org.ixnozo.blackboard.android.ui.view;

import org.ixnozo.blackboard.android.util.ContentFormatter;

/**
 * The faces are loaded: the page dots show the page on view.
 */
class FaceLoadListener implements ContentFormatter.OnLoadListener {

    private final AddFaceBottomView view;

    FaceLoadListener(AddFaceBottomView view) {
        this.view = view;
    }

    @Override
    public void onLoaded() {
        view.updatePointIndicator(view.currentPage);
    }
}
