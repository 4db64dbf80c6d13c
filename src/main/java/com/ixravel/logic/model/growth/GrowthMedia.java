/*
 * Holds the media attached to a growth item: a list of images, at most one video and at most one
 * audio, all set and read through plain accessors.
 */
package com.ixravel.logic.model.growth;

import java.io.Serializable;
import java.util.List;

/**多媒体信息实体
 */
public class GrowthMedia implements Serializable {

    /**
     * String constants that spell out the three media field names: image, video and audio.
     */
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    private List<GrowthImageBean> image;
    private GrowthVideoBean video;
    private GrowthAudioBean audio;

    public List<GrowthImageBean> getImage() {
        return image;
    }

    public void setImage(List<GrowthImageBean> image) {
        this.image = image;
    }

    public GrowthVideoBean getVideo() {
        return video;
    }

    public void setVideo(GrowthVideoBean video) {
        this.video = video;
    }

    public GrowthAudioBean getAudio() {
        return audio;
    }

    public void setAudio(GrowthAudioBean audio) {
        this.audio = audio;
    }

    /**
     * The nested parts are printed with the list's and each bean's own toString.
     */
    @Override
    public String toString() {
        return "GrowthMedia{" +
                "image=" + image +
                ", video=" + video +
                ", audio=" + audio +
                '}';
    }
}
