/*
 * Mutable data holder for one audio track: media id, title, artist, album, URL, an integer
 * progress, a position and a duration.
 */
package org.ixnozo.blackboard.android.support.audio.module;

public class AudioTrackInfo {

    private String mediaId;
    private String title;
    private String artist;
    private String album;
    private String url;
    /**
     * Primitive, so it reads 0 until set.
     */
    private int progress;
    /**
     * Boxed and null until setPosition, which takes a primitive int.
     */
    private Integer position;
    /**
     * Boxed and null until set, so callers unboxing getDurationMillis must handle null.
     */
    private Long durationMillis;

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(Long durationMillis) {
        this.durationMillis = durationMillis;
    }

    
}
