/*
 * Extracts a zip asset into app storage and uses MD5 hashes kept in SharedPreferences to decide
 * whether an earlier extraction can be reused. unzipResourceFile hashes the asset on each call and
 * extracts when the stored entity says nothing was unzipped. It also re-extracts after deleting
 * the old folder when checkMD5IsSame2 finds a differing zip hash, file count or per-file hash.
 * After each extraction attempt, saveResourceMD5 records hashes of the files listed for the
 * OffLineSourceEnum. The helpers read mOffLineEnum and zipMD5 set by the current call, so calls on
 * one instance must not overlap.
 */
package com.xs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.constraint.OffLineSourceEnum;
import com.constraint.ZipMD5Entity;
import com.xs.utils.AiUtil;
import com.xs.utils.LocalLog;
import com.xs.utils.MD5Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 解压缩和校验文件合法性
 */
public class ZipMD5Manager {

    private static final String TAG = "ZipMD5Manager";

    /**
     * Preference key read back to rebuild ZipMD5Entity, also used when comparing file counts and
     * hashes.
     */
    public static final String SP_SSOUND_SDK = "ssound_sdk";

    /**
     * Compared against AiUtil.megabytesAvailable(), and extraction needs at least this much free
     * space.
     */
    public static final long SD_AVAILABLE_SIZE = 100;//M

    private Context mContext;

    private String mAssetsFileName;
    private String zipMD5;
    private ZipMD5Entity mResourceEntity;
    private SharedPreferences mSharedPreferences;
    private DecErrorCallback mDecErrorCallback;
    private OnUnzipError mOnUnzipError;

    public interface DecErrorCallback {
        void decErrorCallback(Exception e);
    }

    public interface OnUnzipError {
        void unZipError();
    }

    private OffLineSourceEnum mOffLineEnum;

    public ZipMD5Manager(Context context) {
        mContext = context;
        // The preference file is named by Class.toString, which is "class " followed by the full
        // class name, and mode 0 is private.
        mSharedPreferences = mContext.getSharedPreferences(ZipMD5Manager.class.toString(), 0);
    }

    private ZipMD5Entity getResourceEntity() {
        String sdkNamesStr;
        sdkNamesStr = mSharedPreferences.getString(ZipMD5Manager.SP_SSOUND_SDK, "");
        return new ZipMD5Entity(sdkNamesStr);
    }

    /**
     * @param assetsFileName assetsFileName
     * @param offLineEnum    offLineEnum
     * @param callback       callback
     * @return unzip target File
     */
    public File unzipResourceFile(String assetsFileName, OffLineSourceEnum offLineEnum, DecErrorCallback callback) {
        // A null filePath makes the other overload fall back to the default folder.
        return unzipResourceFile(assetsFileName, null, offLineEnum, callback);
    }

    public File unzipResourceFile(String assetsFileName, String filePath, OffLineSourceEnum offLineEnum, DecErrorCallback callback) {
        mOffLineEnum = offLineEnum;
        mAssetsFileName = assetsFileName;
        File file;
        if (TextUtils.isEmpty(filePath)) {
            // The regex removes the last extension only, for example "res.zip" becomes "res" and
            // "a.b.zip" becomes "a.b". A name without a dot stays unchanged.
            file = new File(externalFilesDir(mContext), assetsFileName.replaceAll("\\.[^.]*$", ""));
        } else {
            file = new File(filePath);
        }
        ZipMD5Entity entity = getResourceEntity();
        // The asset is hashed on every call, even when the extracted files turn out to be
        // reusable.
        zipMD5 = MD5Utils.getMD5ByInputStream(mContext, assetsFileName);
        if (!entity.unzipped) {
            unzipFile(file, assetsFileName, entity, callback);
            LocalLog.w(TAG, "unzipResourceFile: first success");
            return file;
        }
        // Any mismatch wipes the old folder first, so stale files cannot survive next to the new
        // ones.
        if (!checkMD5IsSame2(file, entity)) {
            removeDirectory(file);
            unzipFile(file, assetsFileName, entity, callback);
            LocalLog.w(TAG, "unzipResourceFile: success[2]");
            return file;
        }

        LocalLog.w(TAG, "unzipResourceFile: success");
        return file;
    }

    private void unzipFile(File file, String assetsFileName, ZipMD5Entity entity, DecErrorCallback callback) {
        //保证有最少剩余空间
        float M = AiUtil.megabytesAvailable();
        // With less than 100 MB free, the method returns before saveResourceMD5, so the stored
        // entity is left unchanged.
        if (SD_AVAILABLE_SIZE > M) {
            if (mOnUnzipError != null) {
                mOnUnzipError.unZipError();
            }
            return;
        }
        try {
            ZipMD5Manager.unzip(mContext, assetsFileName, file);
        } catch (Exception e) {
            LocalLog.w(TAG, "unzipResourceFile: failed");
            e.printStackTrace();
            // Extraction errors go to the callback, yet the hashes are still saved for whatever
            // files were written.
            if (callback != null) {
                callback.decErrorCallback(e);
            }
        }
        saveResourceMD5(file, entity);
    }

    /**
     * Registers the listener that is told when extraction is skipped for lack of free space.
     */
    public void setOnUzipErrorListener(OnUnzipError onUnzipError) {
        mOnUnzipError = onUnzipError;
    }

    private void saveResourceMD5(File file, ZipMD5Entity entity) {
        // Only files listed for mOffLineEnum are hashed, and listed files that do not exist are
        // skipped.
        List<String> resourceFiles = ZipMD5Entity.listResourceFiles(file, mOffLineEnum);
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < resourceFiles.size(); i++) {
            File resourceFile = new File(resourceFiles.get(i));
            LocalLog.w(TAG, "file'name : " + resourceFile.getName() + "   file.exists: " + resourceFile.exists());
            if (resourceFile.exists()) {
                try {
                    entity.saveFileMd5(jsonObject, mSharedPreferences, resourceFile.getName(), getMd5ByFileToUpperCase(resourceFile),zipMD5);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private boolean checkMD5IsSame2(File file, ZipMD5Entity entity) {
        LocalLog.d(TAG, "before zip md5: " + entity.zipMd5 + "     current zip md5: " + zipMD5);
        // TextUtils.equals treats two nulls as equal, so a null hash matches a null stored value.
        if (!TextUtils.equals(zipMD5, entity.zipMd5)) {
            LocalLog.w(TAG, "Offline resources'MD5 don't equal, checkResourceIsExist : false");
            return false;
        }
        List<String> resourceFiles = ZipMD5Entity.listResourceFiles(file, mOffLineEnum);
        // A different file count triggers re-extraction without hashing anything.
        if (resourceFiles.size() != entity.getFileCount(mSharedPreferences.getString(SP_SSOUND_SDK, ""))) {
            LocalLog.w(TAG, "Offline resources'num don't match, checkResourceIsExist : false");
            return false;
        }
        for (int i = 0; i < resourceFiles.size(); i++) {
            File resourceFile = new File(resourceFiles.get(i));
            LocalLog.d(TAG, "file'name: " + resourceFile.getName());
            if (!resourceFile.exists()) {
                LocalLog.d(TAG, "checkResourceIsExist : false");
                return false;
            }
            try {
                // If this throws FileNotFoundException, the exception is printed and the file
                // counts as matching.
                String md5 = entity.getFileMd5(mSharedPreferences.getString(SP_SSOUND_SDK, ""), resourceFile.getName());
                // Stored hashes come from getMd5ByFileToUpperCase, so both sides of this
                // comparison are upper case.
                if (!md5.equals(getMd5ByFileToUpperCase(resourceFile))) {
                    return false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        LocalLog.d(TAG, "checkResourceIsExist : true");
        return true;
    }

    /**
     * Streams the asset through ZipInputStream and writes each entry under dir, creating parent
     * folders as needed. Both streams are closed in finally, even when an entry fails.
     */
    private static void unzip(Context context, String path, File dir) throws IOException {
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        final AssetManager assets = context.getAssets();
        final InputStream inputStream = assets.open(path);
        ZipEntry entry;
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream, BUFFER_SIZE));
        try {
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    boolean mkDirResult = new File(dir, entry.getName()).mkdirs();
                    LocalLog.d(TAG, "create dir result: " + mkDirResult);
                    continue;
                }
                String fileName = entry.getName();
                File file = new File(dir, fileName);
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                final byte[] bytes = new byte[BUFFER_SIZE];
                final OutputStream outputStream = new FileOutputStream(file);
                try {
                    int length;
                    // read returns -1 at the end of each entry, which ends the copy loop for that
                    // file.
                    while ((length = zipInputStream.read(bytes, 0, bytes.length)) > 0) {
                        outputStream.write(bytes, 0, length);
                    }
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                LocalLog.d(TAG, "current child file is: " + fileName);
            }
        } finally {
            zipInputStream.close();
            inputStream.close();
        }
    }

    private static String getMd5ByFileToUpperCase(File f) throws FileNotFoundException {
        String md5 = MD5Utils.getFileMD5(f);
        return md5.toUpperCase();
    }

    /**
     * Falls back to internal storage when external storage is missing or not mounted.
     */
    private static File externalFilesDir(Context context) {
        File file = context.getExternalFilesDir(null);
        if (file == null || !file.exists()) {
            file = context.getFilesDir();
        }
        return file;
    }

    /**
     * Used both as the input buffer size and as the copy chunk size, which is 8 KB.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Deletes depth-first, with children before their folder. A plain file argument is left alone,
     * and a null entry stops the walk early.
     */
    private static void removeDirectory(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File delFile = files[i];
                if (delFile == null) {
                    return;
                }
                if (delFile.isDirectory()) {
                    removeDirectory(delFile);
                }
                // Each entry is renamed to its path plus the current time before deletion, so the
                // original name is freed even if the delete fails.
                File toDelete = new File(delFile.getAbsolutePath() + System.currentTimeMillis());
                delFile.renameTo(toDelete);
                toDelete.delete();
            }
            File toDelete = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(toDelete);
            toDelete.delete();

        }
    }


    private void setDecErrorCallback(DecErrorCallback decErrorCallback) {
        mDecErrorCallback = decErrorCallback;
    }

    private void decErrorCallback(Exception e) {
        if (mDecErrorCallback != null) {
            mDecErrorCallback.decErrorCallback(e);
        }
    }
}
