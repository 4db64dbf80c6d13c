/*
 * Serializable pair of a File and a Long millis value, fixed by the two-argument constructor. The
 * no-argument form leaves both null, and nothing here sets them later.
 */
package org.ixnozo.blackboard.android.support.audio.module;

import java.io.File;
import java.io.Serializable;

public class RecordFile implements Serializable {

    private File file;
    private Long millis;

    public RecordFile() {
    }

    public RecordFile(File file, Long millis) {
        this.file = file;
        this.millis = millis;
    }

    public File getFile() {
        return file;
    }

    public Long getMillis() {
        return millis;
    }

}
