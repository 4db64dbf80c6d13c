/*
 * Copies a file byte for byte, unpacks a zip archive into a folder, or packs files into a flat
 * archive. copyFile checks the first four bytes with isZip and then either does a plain stream
 * copy or calls unzip. Each public path moves bytes through copy with an 8 KiB buffer, and
 * makeParent creates any missing folders before writing. Nothing is kept between calls.
 */
package org.ixnozo.blackboard.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Copying files, and zip archives in and out. */
public class FileCopyUtils {

    /**
     * Reads until read returns -1 and writes only the n bytes just read, because the last read may
     * fill the buffer only partly. Neither stream is closed here, so the caller owns both. unzip
     * needs this, because its ZipInputStream must stay open for the next entry.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * A null parent means a bare relative name, so there is no folder to make. If mkdirs fails,
     * that shows up later, when FileOutputStream cannot open the file.
     */
    private static void makeParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Copies source to target, its folder created. A zip archive (the xp packages that
     * XpLoadingActivity and RouterHelper download, then look for main.js in target) is extracted
     * into the folder target instead.
     */
    public static void copyFile(File source, File target) throws IOException {
        // The source is opened once for this check and again for the copy or the unzip.
        if (isZip(source)) {
            unzip(source, target);
            return;
        }
        makeParent(target);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /**
     * Looks for the "PK\3\4" local file header. A file shorter than four bytes, including an empty
     * one, counts as not a zip.
     */
    private static boolean isZip(File file) throws IOException {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        }
    }

    /** Extracts the archive into dir. */
    public static void unzip(File zip, File dir) throws IOException {
        // Canonical paths resolve "..", so each entry's real location can be compared with dir.
        // For example, with dir /a/out, the entry "../out2/f" resolves to /a/out2/f. That starts
        // with "/a/out" but not with "/a/out/", so the added separator makes it fail and the loop
        // throws. Entries written before the throw stay on disk.
        String dirPath = dir.getCanonicalPath();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                String outPath = out.getCanonicalPath();
                if (!outPath.equals(dirPath) && !outPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                // Archives need not list their folders, so each file entry creates its own parents
                // too.
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    makeParent(out);
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(in, os);
                    }
                }
            }
        }
    }

    /** Packs the files (null or missing ones skipped) side by side into the archive at zipPath. */
    public static void zipFiles(File[] files, String zipPath) throws IOException {
        // Entries are named by bare file name. Two files with the same name from different folders
        // make ZipOutputStream throw a ZipException for the duplicate entry. An array where every
        // file is skipped gives an archive with no entries.
        File zip = new File(zipPath);
        makeParent(zip);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }
}
