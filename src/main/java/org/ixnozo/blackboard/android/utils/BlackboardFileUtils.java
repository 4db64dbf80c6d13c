/*
 * Gives the app one place to find its storage. A lazily made shared instance hands out fixed
 * sub-folders under a root, which is the app's external files folder or, when that is unavailable,
 * its internal files folder, and creates each sub-folder when asked for it. Most folder getters
 * take their context from Starter.getContext(); the ones with a Context parameter use the
 * caller's. Around these it offers UUID-named file paths, copying, reading, JPEG saving, recursive
 * deletion, size counting and formatting, filtered listing, and resolving a Uri to a path. The
 * class holds no state beyond the instance, so its methods need no call order.
 */
package org.ixnozo.blackboard.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixravel.coremedia.core.Starter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's folders and files (under the app's external files folder, else its internal one) and
 * file helpers.
 */
public class BlackboardFileUtils {

    /**
     * Unit codes for getSizeInUnit; any other value is treated as bytes.
     */
    public static final int SIZE_B = 1;
    public static final int SIZE_KB = 2;
    public static final int SIZE_MB = 3;
    public static final int SIZE_GB = 4;

    /**
     * volatile, so a thread that sees the field as non-null also sees the finished object in the
     * double-checked getInstance.
     */
    private static volatile BlackboardFileUtils instance;

    public static BlackboardFileUtils getInstance() {
        // The unlocked check keeps later calls from taking the lock. The second check inside it
        // stops two threads that both saw null from each making an instance.
        if (instance == null) {
            synchronized (BlackboardFileUtils.class) {
                if (instance == null) {
                    instance = new BlackboardFileUtils();
                }
            }
        }
        return instance;
    }

    private static File root(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files folder stands in and the getters still return a path.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** The folder name under the app's root, created when missing. */
    private static File dir(Context context, String name) {
        // Names such as image/download are nested paths, and mkdirs makes every missing parent.
        // The check runs on each call, so a folder deleted later is made again.
        File dir = new File(root(context), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File dir(String name) {
        return dir(Starter.getContext(), name);
    }

    /** The file when it exists, else null. */
    private static File existing(File file) {
        return file.exists() ? file : null;
    }

    public File getDownloadImageDir() {
        return dir("image/download");
    }

    public File getImageCacheDir() {
        return dir("image/cache");
    }

    public File getAudioDownloadDir() {
        return dir("audio");
    }

    public File getVideoDownloadDir() {
        return dir("video/download");
    }

    public File getVideoRecordDir() {
        return dir("video/record");
    }

    public File getVideoPreviewDir() {
        return dir("video/preview");
    }

    public File getVideoCompressDir() {
        return dir("video/compress");
    }

    public File getApkDir() {
        return dir("apk");
    }

    public File getSheetDir() {
        return dir("sheet");
    }

    public File getLogDir() {
        return dir("log");
    }

    public File getAgoraLogDir() {
        return dir("log/agora");
    }

    public File getPdfCacheDir() {
        return dir("pdf");
    }

    public File getAttachmentDir() {
        return dir("attachment");
    }

    /**
     * The context's internal cache folder, outside root and not created here.
     */
    public File getCacheDir() {
        return Starter.getContext().getCacheDir();
    }

    public File getExternalFileDir(Context context) {
        return root(context);
    }

    public File getXpDir(Context context) {
        return dir(context, "xp");
    }

    public File getFlutterDir(Context context) {
        return dir(context, "flutter");
    }

    public File getOssRecordDir(Context context) {
        return dir(context, "oss");
    }

    public File getInternalLogDir(Context context) {
        // Always under the internal files folder, unlike getLogDir, which follows root and may be
        // on external storage.
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getDatabaseFile(Context context) {
        // Only resolves the path; the database file is not created here.
        return context.getDatabasePath("blackboard.db");
    }

    /** The log files: null while they do not exist. */
    public File getStudioLogFile() {
        return existing(new File(getLogDir(), "studio.log"));
    }

    public File getCrashLogFile() {
        return existing(new File(getLogDir(), "crash.log"));
    }

    public File getAiEngineLogFile() {
        return existing(new File(getLogDir(), "aiengine.log"));
    }

    public File getAiEngineProvisionFile() {
        return existing(new File(getLogDir(), "aiengine.provision"));
    }

    public File createJpgFile() {
        // Only a path with a random UUID name in an existing folder; nothing is written until a
        // caller writes it.
        return new File(getImageCacheDir(), UUID.randomUUID() + ".jpg");
    }

    public File createWavFile() {
        return new File(getAudioDownloadDir(), UUID.randomUUID() + ".wav");
    }

    /** type 0: a MediaRecorder file (.aac); else a PCM recorder's file (.wav). */
    public File createAudioFile(int type) {
        return new File(getAudioDownloadDir(), UUID.randomUUID() + (type == 0 ? ".aac" : ".wav"));
    }

    public File createCompressVideoFile() {
        return new File(getVideoCompressDir(), UUID.randomUUID() + ".mp4");
    }

    public boolean isFileExisting(File file) {
        return file != null && file.exists();
    }

    public static boolean isExternalStorageMounted() {
        // Independent of root, which does not consult it and falls back on its own.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Copies source to target (its folder created). */
    public void copyFile(File source, File target) throws IOException {
        // FileOutputStream fails when the target's folder is missing, so the folder is made first;
        // an existing target is overwritten.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams are closed even when copying throws, and the IOException reaches the
        // caller.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end and may fill only part of the buffer, so each round writes
        // only the first n bytes.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** The file's bytes, null when it can't be read. */
    public byte[] readBytes(File file) {
        // A missing path or a folder gives null at once, instead of an exception from opening it.
        if (file == null || !file.isFile()) {
            return null;
        }
        // The whole file is buffered in memory before it is returned.
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's text (UTF-8), null when it can't be read. */
    public static String readTextFile(File file) {
        byte[] bytes = getInstance().readBytes(file);
        // Bytes that are not valid UTF-8 become replacement characters instead of causing a
        // failure.
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Writes the bitmap as JPEG into file and gives it back; null when it fails. */
    public static File saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most detail; JPEG stores no alpha, so transparent areas are
            // not preserved.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean deleteFile(File file) {
        // File.delete returns false for a missing file or a non-empty folder; neither case throws.
        return file != null && file.delete();
    }

    public boolean deleteFileByPath(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes everything inside dir, dir itself kept. */
    public static void deleteChildren(File dir) {
        // listFiles gives null for a path that is not a folder or cannot be read, so a plain file
        // or a missing path is left alone.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A folder must be emptied first, because delete fails on a folder that still has
            // entries.
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }

    public static void clearDirectory(File dir) {
        deleteChildren(dir);
    }

    /** The size of a file or folder (all it holds) in SIZE_B, SIZE_KB, SIZE_MB or SIZE_GB. */
    public double getSizeInUnit(String path, int unit) {
        // Example: a folder holding two files of 786,432 bytes, with SIZE_MB, gives 1,572,864 /
        // 1,048,576 = 1.5.
        double size = sizeOf(new File(path));
        switch (unit) {
            case SIZE_KB:
                return size / 1024;
            case SIZE_MB:
                return size / (1024 * 1024);
            case SIZE_GB:
                // 1024*1024*1024 is 1,073,741,824, which still fits in an int, and the division is
                // done in double.
                return size / (1024 * 1024 * 1024);
            default:
                return size;
        }
    }

    private static long sizeOf(File file) {
        // A missing path is neither a file nor a listable folder, so it counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** "512B", "1.5KB", "2.25MB", "1.02GB". */
    public String formatFileSize(long size) {
        // #.## gives at most two decimals and drops trailing zeros; the decimal separator follows
        // the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) return size + "B";
        // Example: 1536 is not below 1024 but is below 1,048,576, so 1536 / 1024.0 = 1.5 gives
        // "1.5KB".
        if (size < 1024 * 1024) return df.format(size / 1024.0) + "KB";
        if (size < 1024 * 1024 * 1024) return df.format(size / (1024.0 * 1024)) + "MB";
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** The files under dir (into sub-folders when recursive) that any filter accepts. */
    public List<File> listFilesByFilters(File dir, List<? extends FileFilter> filters, boolean recursive) {
        List<File> result = new ArrayList<>();
        // A null or unreadable dir gives an empty list, not null.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return result;
        }
        for (File child : children) {
            // Folders never appear in the result; they are only searched when recursive is set.
            if (child.isDirectory()) {
                if (recursive) {
                    result.addAll(listFilesByFilters(child, filters, true));
                }
                continue;
            }
            for (FileFilter filter : filters) {
                if (filter.accept(child)) {
                    result.add(child);
                    // break adds a file only once, even when several filters accept it; an empty
                    // filter list accepts nothing.
                    break;
                }
            }
        }
        return result;
    }

    public List<File> listFilesFiltered(File dir, FileFilter filter, boolean recursive) {
        List<FileFilter> filters = new ArrayList<>();
        filters.add(filter);
        return listFilesByFilters(dir, filters, recursive);
    }

    /** The file path of a file: or content: Uri, null when it has none. */
    public String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // A null cursor is allowed in try-with-resources and is simply not closed; a real cursor
        // is closed on every path.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks
                // the DATA column, and the catch turns that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Reached when the query returns no cursor or no row.
        return null;
    }
}
