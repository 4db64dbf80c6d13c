/*
 * Receives a tap on an image, with the image list and tapped index.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import com.ixravel.logic.model.Image;

import java.util.ArrayList;

/**
 * 点击事件监听
 */
public interface ImageClickListener {
    void onImageClick(ArrayList<Image> images, int position);
}
