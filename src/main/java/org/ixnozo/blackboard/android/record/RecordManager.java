package org.ixnozo.blackboard.android.record;

/**
 * Records voice messages and plays voice files; one recording or playback at a time.
 */
public interface RecordManager {

    /** Starts recording into a new file; stop ends it and hands the file to the registered callbacks. */
    void record();

    /** Plays the file or URL from the given millisecond; a negative position plays from the start. */
    void play(String path, int position);

    /** Ends the recording or playback under way, if any. */
    void stop();
}
