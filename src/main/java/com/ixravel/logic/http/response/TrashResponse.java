/*
 * Parses one page of the recycle bin in its constructor. The HttpResponseData base takes the raw
 * JSON, and the data object is then read for the file list, cursor and hasMore, all kept final.
 * Each entry is a TrashFile built by TrashFileParser.parse. TrashFile.getFileType turns the
 * server's type string and the file extension into a MediaType for the icon. TrashFile also has a
 * selected flag that can be changed after parsing.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.TrashFileParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * One page of the recycle bin of the user's files: the files ("trashFile" of data), the cursor for
 * the next page and whether there is one.
 */
public class TrashResponse extends HttpResponseData {

    private final List<TrashFile> trashFile;
    private final long cursor;
    private final boolean hasMore;

    public TrashResponse(JsonString json) {
        // getDataJsonObject reads from what the base constructor built out of json, so that
        // constructor must run before any field is read.
        super(json);
        JSONObject data = getDataJsonObject();
        // SafeJson.optJsonArray fetches the "trashFile" array, and ListParser.parseList turns each
        // element into a TrashFile through TrashFileParser.parse.
        trashFile = ListParser.parseList(SafeJson.optJsonArray(data, "trashFile"), TrashFileParser::parse);
        // A missing cursor becomes 0.
        cursor = SafeJson.optLong2(data, "cursor", 0L);
        hasMore = SafeJson.optBoolean(data, "hasMore");
    }

    public List<TrashFile> getTrashFile() {
        return trashFile;
    }

    public long getCursor() {
        return cursor;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /** A deleted file or folder: who deleted it when, where it came from. Size in KB. */
    public static class TrashFile implements Serializable {

        /** What a file holds, as shown by its icon. */
        public enum MediaType {
            /**
             * There are seven concrete kinds, and getFileType falls back to UNKNOWN for anything
             * it cannot place.
             */
            IMAGE, VIDEO, AUDIO, WORD, PDF, EXCEL, PPT, UNKNOWN
        }

        private String id;
        private String name;
        private String fileType;
        private boolean folder;
        private String fileExtension;
        private String parentDirectory;
        private int size;
        private String source;
        private String deleter;
        private long deleteTime;
        private String coverUrl;
        private String url;
        /**
         * This starts false and changes only through setSelected. It is one of the few mutable
         * states meant to flip after parsing.
         */
        private boolean selected;

        /** From the server's file type (image, video, audio), else from a document's extension. */
        public MediaType getFileType() {
            // The comparison is case-insensitive, so "Image" or "IMAGE" both give IMAGE. A null
            // fileType matches none of the three, because equalsIgnoreCase called on the literal
            // returns false for null. These checks run first, so a type of "video" wins over an
            // extension such as ".pdf".
            if ("image".equalsIgnoreCase(fileType)) {
                return MediaType.IMAGE;
            } else if ("video".equalsIgnoreCase(fileType)) {
                return MediaType.VIDEO;
            } else if ("audio".equalsIgnoreCase(fileType)) {
                return MediaType.AUDIO;
            }
            // A null extension becomes "", which ends in UNKNOWN. Lowercasing with Locale.ROOT
            // turns "DOCX" into "docx" whatever the device locale.
            String ext = fileExtension == null ? "" : fileExtension.toLowerCase(Locale.ROOT);
            // Exactly one leading dot is removed. For example, ".PDF" is lowercased to ".pdf",
            // stripped to "pdf", and gives PDF.
            if (ext.startsWith(".")) {
                ext = ext.substring(1);
            }
            // Any extension not listed, including "", gives UNKNOWN. For example, a null fileType
            // with extension "txt" returns UNKNOWN.
            switch (ext) {
                case "doc":
                case "docx":
                    return MediaType.WORD;
                case "pdf":
                    return MediaType.PDF;
                case "xls":
                case "xlsx":
                    return MediaType.EXCEL;
                case "ppt":
                case "pptx":
                    return MediaType.PPT;
                default:
                    return MediaType.UNKNOWN;
            }
        }

        /**
         * Stores the raw server string. The getter does not return this string but a MediaType
         * derived from it.
         */
        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isFolder() {
            return folder;
        }

        public void setFolder(boolean folder) {
            this.folder = folder;
        }

        /**
         * getFileType reads the extension only when fileType is not image, video or audio.
         */
        public void setFileExtension(String fileExtension) {
            this.fileExtension = fileExtension;
        }

        public void setParentDirectory(String parentDirectory) {
            this.parentDirectory = parentDirectory;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getDeleter() {
            return deleter;
        }

        public void setDeleter(String deleter) {
            this.deleter = deleter;
        }

        public void setDeleteTime(long deleteTime) {
            this.deleteTime = deleteTime;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
