package org.ixnozo.blackboard.android.support.media.selector.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/** Reads a local video's length, size and first frame (MediaMetadataRetriever). */
public class VideoInfoReader {

    /** What was read: the frame (scaled), or the saved thumbnail's path, and the pixel size. */
    public static class VideoInfo {
        private final Bitmap bitmap;
        private final String thumbnail;
        private final int width;
        private final int height;

        VideoInfo(Bitmap bitmap, String thumbnail, int width, int height) {
            this.bitmap = bitmap;
            this.thumbnail = thumbnail;
            this.width = width;
            this.height = height;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private static final VideoInfoReader INSTANCE = new VideoInfoReader();
    private File thumbnailDir;

    public static VideoInfoReader getInstance() {
        return INSTANCE;
    }

    /** Prepares the folder the thumbnails of readInfo go to. */
    public void init() {
        thumbnailDir = BlackboardFileUtils.getInstance().getVideoPreviewDir();
    }

    /** The length in ms, 0 when it can't be read. */
    public long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            release(retriever);
        }
    }

    /** The first frame scaled to fit width x height, with the video's size; null when unreadable. */
    public VideoInfo getVideoInfo(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            float scale = Math.min(1f, Math.min(width / (float) frame.getWidth(), height / (float) frame.getHeight()));
            Bitmap scaled = scale >= 1f ? frame : Bitmap.createScaledBitmap(frame,
                    Math.max(1, Math.round(frame.getWidth() * scale)), Math.max(1, Math.round(frame.getHeight() * scale)), true);
            return new VideoInfo(scaled, null, frame.getWidth(), frame.getHeight());
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    /** The first frame saved as a JPEG thumbnail, with the video's size; null when unreadable. */
    public VideoInfo readInfo(String path) {
        VideoInfo frame = getVideoInfo(path, Integer.MAX_VALUE, Integer.MAX_VALUE);
        if (frame == null) {
            return null;
        }
        if (thumbnailDir == null) {
            init();
        }
        File thumbnail = new File(thumbnailDir, UUID.randomUUID() + ".jpg");
        try (OutputStream out = new FileOutputStream(thumbnail)) {
            frame.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return new VideoInfo(null, thumbnail.getAbsolutePath(), frame.getWidth(), frame.getHeight());
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // Releasing a retriever that never opened a source can fail; nothing is held then.
        }
    }
}
