package com.ixravel.coremedia.audio.model;

/**
 * An audio item the player can play: its id, title, audio URL and cover image URL.
 */
public interface BaseMediaModel {

    String getMediaId();

    String getMediaTitle();

    String getMediaUrl();

    String getMediaImageUrl();
}
