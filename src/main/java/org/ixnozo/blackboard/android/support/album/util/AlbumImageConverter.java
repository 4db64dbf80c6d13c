package org.ixnozo.blackboard.android.support.album.util;

import android.text.TextUtils;

import com.ixravel.logic.model.Image;

import org.ixnozo.blackboard.android.support.album.model.AlbumImage;

import java.util.ArrayList;
import java.util.List;

/** Between album images and their paths. */
public class AlbumImageConverter {

    /**
     * The paths of album images, or the originals of edited images (com.ixravel.logic.model.Image),
     * in order; null gives an empty list.
     */
    public static List<String> convert(List<?> images) {
        List<String> paths = new ArrayList<>();
        if (images != null) {
            for (Object image : images) {
                paths.add(image instanceof Image ? ((Image) image).getOriginal() : ((AlbumImage) image).getPath());
            }
        }
        return paths;
    }

    /** An image for each path, all with the same original flag. */
    public static ArrayList<AlbumImage> convert(List<String> paths, boolean original) {
        ArrayList<AlbumImage> images = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                images.add(new AlbumImage(path, original));
            }
        }
        return images;
    }

    /** The index of the first image with the path, -1 when none has it. */
    public static int indexOfPath(List<AlbumImage> images, String path) {
        if (images == null || path == null) {
            return -1;
        }
        for (int i = 0; i < images.size(); i++) {
            if (TextUtils.equals(images.get(i).getPath(), path)) {
                return i;
            }
        }
        return -1;
    }
}
