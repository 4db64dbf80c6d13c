/*
 * A plain holder that a picture-folder listing fills through setters and reads through getters.
 * Nothing checks or derives values, so the count and first path stay whatever the filler set, and
 * a fresh instance has null strings, a zero count and false.
 */
package org.ixnozo.blackboard.android.model;

/** One folder of the device's pictures: its id and name, its first picture and how many it holds. */
public class PhotoDirInfo {
    private String dirId;
    private String dirName;
    private String firstPicPath;
    private int picCount;
    private boolean userOtherPicSoft;

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getFirstPicPath() {
        return firstPicPath;
    }

    public void setFirstPicPath(String firstPicPath) {
        this.firstPicPath = firstPicPath;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public void setUserOtherPicSoft(boolean userOtherPicSoft) {
        this.userOtherPicSoft = userOtherPicSoft;
    }
}
