/*
 * Bundles a list of AlbumImage items with an untyped extra value, so both travel together as one
 * result.
 */
package org.ixnozo.blackboard.android.model;

import java.util.List;

import org.ixnozo.blackboard.android.support.album.model.AlbumImage;

public final class EditImageResult {
    private List<? extends AlbumImage> images;
    private Object anotherData;

    public EditImageResult(List<? extends AlbumImage> images, Object anotherData) {
        this.images = images;
        this.anotherData = anotherData;
    }

    public final List<AlbumImage> getImages() {
        // The wildcard list is cast unchecked to List<AlbumImage>. Reading from it works because
        // every element is some AlbumImage.
        return (List<AlbumImage>)images;
    }

    public final Object getAnotherData() {
        return anotherData;
    }

}
