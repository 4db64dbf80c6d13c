/*
 * Holds one picked image whose identity is its path alone.
 */
package org.ixnozo.blackboard.android.support.album.model;

import java.io.Serializable;

/** An image picked from the album: its file path, whether it is sent uncompressed, and a caller's tag. */
public class AlbumImage implements Serializable {

    private String path;
    private boolean isOriginal;
    private Object tag;

    public AlbumImage(String path, boolean isOriginal) {
        this.path = path;
        this.isOriginal = isOriginal;
    }

    public String getPath() {
        return path;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    /**
     * Returns the same field as isOriginal.
     */
    public boolean getOriginal() {
        return isOriginal;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the path; the original flag and tag are ignored. Two images at
        // the same path but with different flags count as equal, for example in List.contains.
        // hashCode follows the same rule.
        if (this == o) return true;
        if (!(o instanceof AlbumImage)) return false;
        String other = ((AlbumImage) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
