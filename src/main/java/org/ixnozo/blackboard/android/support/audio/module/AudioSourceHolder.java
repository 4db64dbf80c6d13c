/*
 * Holds one source string behind a getter and setter; it is null until set.
 */
package org.ixnozo.blackboard.android.support.audio.module;

public class AudioSourceHolder {

    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
