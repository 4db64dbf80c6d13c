// Stand-in for Imaging (me.kareluo.imaging) IMGMode: what a finger does on the IMGView.
package me.kareluo.imaging.core;

public enum IMGMode {
    NONE, DOODLE, CLIP
}
