package com.ixravel.logic.model;

/**
 * One comment of a batch of corrections on a homework result: the corrected picture.
 */
public class BatchCorrectCommentCell {

    private Image image;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
