/*
 * Contract for a view that shows a loading state, reports error codes and text messages, and can
 * be asked whether loading is under way.
 */
package org.ixnozo.blackboard.android.features.growth.callback;

/**
 * Loading view
 */
public interface LoadingView {

    public void showLoading();



    public void setLoading(boolean loading);

    public void showErrorCode(int code);

    public void showMessage(String content);

    public boolean isLoading();
}
