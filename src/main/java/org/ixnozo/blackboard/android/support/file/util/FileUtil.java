/*
 * Static helpers for paths and files: splitting the extension, the base name and the file name out
 * of a path string, building a FileInfo snapshot from a path, turning a message attachment into a
 * FileDescriber, checking storage state, and holding a fixed set of document MIME types.
 */
package org.ixnozo.blackboard.android.support.file.util;

import android.os.Environment;
import android.util.Log;

import com.common.module.DebugFlags;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.media.FileDescriber;

import java.io.File;
import java.util.HashSet;
import java.util.Map;

import org.ixnozo.blackboard.android.support.file.apis.FileCategoryHelper;
import org.ixnozo.blackboard.android.support.file.info.FileInfo;

/**
 * @Description: 文件操作工具类
 */
public final class FileUtil {

    private FileUtil()
    {
        // hidden
    }

    /**
     * Filled once in the static block; getDocumentMimeTypes hands out this same set, so a change
     * made by one caller is seen by all callers.
     */
    private static HashSet<String> documentMimeTypes =
            new HashSet<String>();

    static {
        documentMimeTypes
                .add("application/vnd.ms-powerpoint");// .ppt
        documentMimeTypes
                .add("application/mspowerpoint");// .pps
        documentMimeTypes
                .add("application/vnd.openxmlformats-officedocument.presentationml.presentation");// .pptx
        documentMimeTypes
                .add("application/pdf");// .pdf
        documentMimeTypes
                .add("application/msword");// .doc
        documentMimeTypes
                .add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");// .docx
        documentMimeTypes
                .add("text/html");// .html
        documentMimeTypes
                .add("application/vnd.ms-word");
        documentMimeTypes
                .add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); // .xlsx
        documentMimeTypes
                .add("application/vnd.ms-excel"); // .xls
    }

    /**
     * whether the sdcard is available
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static String getExtension(String path) {
        // "/sdcard/a.pdf" gives "pdf"; a path with no dot gives "bin".
        int lastDotPosition = path.lastIndexOf('.');
        if (lastDotPosition != -1) {
            return path.substring(lastDotPosition + 1);
        } else {
            return "bin";
        }
    }

    public static String getNameWithoutExtension(String path) {
        // Keeps the directory part: "/sdcard/a.pdf" gives "/sdcard/a"; with no dot the result is
        // an empty string, not the path.
        int lastDotPosition = path.lastIndexOf('.');
        if (lastDotPosition != -1) {
            return path.substring(0, lastDotPosition);
        } else {
            return "";
        }
    }

    public static String getFileName(String path) {
        // Splits on '/' only: "/sdcard/a.pdf" gives "a.pdf", and a path without '/' gives an empty
        // string.
        int start = path.lastIndexOf('/');
        if (start != -1) {
            return path.substring(start + 1);
        } else {
            return "";
        }
    }

    public static FileInfo createFileInfo(String path) {
        File lFile = new File(path);
        // A path that does not exist yields null, so callers must expect null.
        if (!lFile.exists())
            return null;

        FileInfo lFileInfo = new FileInfo();
        // Every attribute is read from the file at call time; later changes on disk are not
        // reflected in the returned object.
        lFileInfo.setCanRead(lFile.canRead());
        lFileInfo.setCanWrite(lFile.canWrite());
        lFileInfo.setHidden(lFile.isHidden());
        lFileInfo.setFileName(getFileName(path));
        lFileInfo.setModifiedDate(lFile.lastModified());
        lFileInfo.setDir(lFile.isDirectory());

        lFileInfo.setFilePath(path);
        lFileInfo.setFileSize(lFile.length());
        // The type is derived from the extension through FileCategoryHelper, not from the file
        // content.
        lFileInfo.setType(FileCategoryHelper.getIconByExtension(path));

        return lFileInfo;
    }

    public static FileDescriber toFileDescriber(MessageAttachment attachment){
        FileDescriber describer = new FileDescriber();
        describer.setId(attachment.getId());

        // Both id and url are filled from the attachment id.
        describer.setUrl(attachment.getId());
        describer.setName(attachment.getName());

        describer.setFileExtension(FileUtil.getExtension (attachment.getName()));
        String fileSize = null;
        Map<String, String> attrs = attachment.getAttrs();
        // The size is read only when the attrs map has a non-null "size" entry.
        if (attrs != null && attrs.containsKey("size") && attrs.get("size") != null)
            fileSize = attrs.get("size");
        if (fileSize!=null) {
            try {
                // Parsed as int: "2048" gives 2048, while non-numeric text or a value above
                // 2147483647 throws NumberFormatException, so no size is set and the error is
                // logged only when debugging is enabled.
                describer.setSize(Integer.parseInt(fileSize));
            } catch (NumberFormatException e) {
                if (DebugFlags.isDebugEnabled())
                    Log.e("Util", "attachConvertBag: " + e.toString());
            }
        }
        return describer;
    }

    public static HashSet<String> getDocumentMimeTypes() {
        return documentMimeTypes;
    }
}
