/*
 * Plain data holder pairing a numeric id with a list of ImageBrief images; the setter stores the
 * given list reference and the getter returns that same reference.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.data;

import com.ixravel.logic.model.ImageBrief;

import java.util.List;

/**
 * 识别结果数据
 *
 */
public class RecognitionData {
    /**
     * 图片集
     */
    private List<ImageBrief> images;

    private long id;

    public List<ImageBrief> getImages() {
        return images;
    }

    public void setImages(List<ImageBrief> images) {
        this.images = images;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
