/*
 * Copies every track of a video, sample by sample and without re-encoding, into a new MPEG-4 file.
 * The work runs on a single-thread executor, so scheduled conversions run one after another in the
 * order they were queued. scheduleVideoConvert queues convert, which tells a snapshot of the
 * observers about the start, about progress at intervals, and then about either the finish or an
 * error, all on the executor's thread. Cancelling sets a volatile flag on the shared
 * VideoEditedInfo, which the copy loop checks before each sample. getWithAndHeight reads a file's
 * shown size on the caller's thread and never uses the queue.
 */
package com.ixravel.coremedia;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.ixravel.coremedia.core.FileLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Converts videos one at a time on its own thread and reads their size. A conversion writes the
 * original's tracks into a new MPEG-4 file at outputPath; its start, progress, end and failure
 * go to the registered callbacks (on the conversion thread).
 */
public final class VideoController {

    public interface VideoConvertCallback {
        void onStartingConvert(VideoEditedInfo videoEditedInfo);

        void onProgressConvert(VideoEditedInfo videoEditedInfo);

        void onConvertFinished(VideoEditedInfo videoEditedInfo);

        void onConvertError(VideoEditedInfo videoEditedInfo);
    }

    /** One conversion: where from, where to, at which quality, and how far it has got. */
    public static class VideoEditedInfo {

        public enum BitrateLevel {
            LOW, MEDIUM, HIGH
        }

        public String id;
        public String originalPath;
        public String outputPath;
        public BitrateLevel bitrateLevel = BitrateLevel.HIGH;
        /**
         * Set from any thread by cancelVideoConvert; volatile so the conversion thread sees it at
         * its next loop check.
         */
        volatile boolean cancelled;
        /**
         * Written only by convert on the conversion thread; volatile so readers on other threads
         * see the latest fraction.
         */
        private volatile float progress;

        /** From 0 to 1. */
        public float getProgress() {
            return progress;
        }
    }

    private static final VideoController INSTANCE = new VideoController();

    /**
     * Guarded by this object's lock; addObserver skips a callback already present, so each
     * callback is told at most once per event.
     */
    private final List<VideoConvertCallback> observers = new ArrayList<>();
    /**
     * One worker thread, so a second conversion waits until convert has returned for the first.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    private VideoController() {
    }

    public static VideoController get() {
        return INSTANCE;
    }

    public synchronized void addObserver(VideoConvertCallback callback) {
        if (!observers.contains(callback)) {
            observers.add(callback);
        }
    }

    public synchronized void removeAllCallbacks() {
        observers.clear();
    }

    /**
     * A copy taken under the lock, so a callback can add observers or clear them while the copy is
     * being walked.
     */
    private synchronized List<VideoConvertCallback> observers() {
        return new ArrayList<>(observers);
    }

    public void scheduleVideoConvert(final VideoEditedInfo info) {
        // The info object stays shared with the caller; if it is cancelled before this task runs,
        // the copy loop never runs and the conversion ends in onConvertError.
        queue.execute(() -> convert(info));
    }

    /** A conversion not yet finished stops and reports an error. */
    public void cancelVideoConvert(VideoEditedInfo info) {
        // Only sets the flag; convert leaves its loop before the next sample with ok still false,
        // so the partial output is deleted and observers get onConvertError.
        if (info != null) {
            info.cancelled = true;
        }
    }

    /**
     * Width and height as shown (a rotated video's are swapped), or null when the file cannot be
     * read.
     */
    public int[] getWithAndHeight(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing key gives null, and Integer.parseInt then throws NumberFormatException,
            // which the catch below turns into a null result.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Rotation is compared as metadata text, and any other value, null included, keeps the
            // stored order; e.g. 1920x1080 with "90" gives {1080, 1920}.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                return new int[]{height, width};
            }
            return new int[]{width, height};
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        } finally {
            try {
                // The retriever is released on every path; an error from release itself is dropped
                // so it cannot replace the result.
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void convert(VideoEditedInfo info) {
        // Start is reported before the source is opened, so a source that cannot be read still
        // gets onStartingConvert followed by onConvertError.
        for (VideoConvertCallback callback : observers()) {
            callback.onStartingConvert(info);
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            extractor.setDataSource(info.originalPath);
            muxer = new MediaMuxer(info.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to the muxer's track index, because addTrack numbers
            // tracks independently.
            int[] outTracks = new int[trackCount];
            // The longest declared track duration, used as the progress denominator; it stays 0
            // when no track declares one, and then no progress is reported.
            long durationUs = 0;
            // Starts at 1 MiB and grows to the largest declared max input size, so one buffer can
            // hold any sample of any track.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // With every track selected, readSampleData returns samples from all of them, and
                // getSampleTrackIndex tells which track each sample belongs to.
                extractor.selectTrack(i);
                outTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // MediaMuxer takes an orientation hint only before start, so rotation is read and
            // applied here; a non-numeric value throws and ends in the error path.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(info.originalPath);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    muxer.setOrientationHint(Integer.parseInt(rotation));
                }
            } finally {
                retriever.release();
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long lastReport = 0;
            while (!info.cancelled) {
                bufferInfo.size = extractor.readSampleData(buffer, 0);
                // A negative size means the extractor has no samples left; this is the only place
                // ok becomes true.
                if (bufferInfo.size < 0) {
                    ok = true;
                    break;
                }
                bufferInfo.offset = 0;
                bufferInfo.presentationTimeUs = extractor.getSampleTime();
                bufferInfo.flags = extractor.getSampleFlags();
                muxer.writeSampleData(outTracks[extractor.getSampleTrackIndex()], buffer, bufferInfo);
                extractor.advance();
                // Progress goes out at most once per half second of media time: with durationUs
                // 10_000_000 and a last report at 2_000_000, a sample at 2_600_000 sets progress
                // to 0.26.
                if (durationUs > 0 && bufferInfo.presentationTimeUs - lastReport > 500_000) {
                    lastReport = bufferInfo.presentationTimeUs;
                    // Capped because a sample time can exceed the declared duration.
                    info.progress = Math.min(1f, bufferInfo.presentationTimeUs / (float) durationUs);
                    for (VideoConvertCallback callback : observers()) {
                        callback.onProgressConvert(info);
                    }
                }
            }
            // Reached both at end of input and on cancel; if stop throws, the catch clears ok.
            muxer.stop();
        } catch (Exception e) {
            FileLog.e(e);
            ok = false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignore) {
                }
            }
        }
        // Callbacks run only after the extractor and muxer are released, so a finished file is
        // closed when listeners see it.
        if (ok) {
            info.progress = 1f;
            for (VideoConvertCallback callback : observers()) {
                callback.onConvertFinished(info);
            }
        } else {
            // Any failure or cancel removes the partly written output before the error callbacks
            // run.
            new File(info.outputPath).delete();
            for (VideoConvertCallback callback : observers()) {
                callback.onConvertError(info);
            }
        }
    }
}
