/*
 * Supplies comparators that order FileInfo entries for a file list. Each comparator shares one
 * base that first keeps directories and files in separate groups, then breaks ties inside a group
 * by name, size, modified time or extension. The constructor registers all four in a map keyed by
 * SortMethod, and getComparator returns the one for the method last passed to setSortMethod, which
 * is name by default. Because the comparators are inner objects, they read this helper's
 * sortReversed flag each time they compare.
 */
package org.ixnozo.blackboard.android.support.file.apis;

import java.util.Comparator;
import java.util.HashMap;

import org.ixnozo.blackboard.android.support.file.info.FileInfo;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;

/*
 * FileSortHelper:文件排序的工具类
 */
public class FileSortHelper {

    /**
     * Raw Comparator whose compare casts both arguments to FileInfo, so passing any other type
     * throws ClassCastException.
     */
    abstract class FileComparator implements Comparator {
        public int compare(Object arg1, Object arg2) {
            return compareItems((FileInfo) arg1, (FileInfo) arg2);
        }

        public int compareItems(FileInfo arg1, FileInfo arg2) {
            // directories come before files, or after them when sortReversed is set
            if (arg1.isDir() == arg2.isDir()) {
                return compareFileInfo(arg1, arg2);
            }
            if (sortReversed) {
                return arg1.isDir() ? 1 : -1;
            }
            return arg1.isDir() ? -1 : 1;
        }

        /**
         * Called only when both entries are directories or both are files.
         */
        protected abstract int compareFileInfo(FileInfo arg1, FileInfo arg2);
    }

    public static enum SortMethod {
        name, size, date, type
    }

    /**
     * Starts false, which keeps directories before files.
     */
    private boolean sortReversed = false;
    private HashMap<SortMethod, Comparator<FileInfo>> comparators = new HashMap<SortMethod, Comparator<FileInfo>>();
    private Comparator<FileInfo> nameComparator = new FileComparator() {
        @Override
        public int compareFileInfo(FileInfo arg1, FileInfo arg2) {
            return arg1.getFileName().compareToIgnoreCase(arg2.getFileName());
        }
    };

    /**
     * Maps a long difference to -1, 0 or 1 so it fits the int that compare returns.
     */
    private int sign(long arg) {
        if (arg > 0) {
            return 1;
        } else if (arg < 0) {
            return -1;
        }
        return 0;
    }

    private Comparator<FileInfo> sizeComparator = new FileComparator() {
        @Override
        public int compareFileInfo(FileInfo arg1, FileInfo arg2) {
            return sign(arg1.getFileSize() - arg2.getFileSize());
        }
    };

    private Comparator<FileInfo> dateComparator = new FileComparator() {
        @Override
        public int compareFileInfo(FileInfo arg1, FileInfo arg2) {
            // The operands are swapped so a larger modified time sorts first: times 200 and 100
            // give sign(100 - 200) = -1, which puts the newer entry ahead.
            return sign(arg2.getModifiedDate() - arg1.getModifiedDate());
        }
    };

    private Comparator<FileInfo> typeComparator = new FileComparator() {
        @Override
        public int compareFileInfo(FileInfo arg0, FileInfo arg1) {
            // Orders by extension first, ignoring case, and only on equal extensions by the base
            // name, so a.txt comes after z.doc.
            int result = FileUtil.getExtension(arg0.getFileName()).compareToIgnoreCase(
                    FileUtil.getExtension(arg1.getFileName()));
            if (result != 0) {
                return result;
            }
            return FileUtil.getNameWithoutExtension(arg0.getFileName()).compareToIgnoreCase(
                    FileUtil.getNameWithoutExtension(arg1.getFileName()));
        }
    };

    private SortMethod sortMethod = SortMethod.name;

    public FileSortHelper() {
        comparators.put(SortMethod.name, nameComparator);
        comparators.put(SortMethod.size, sizeComparator);
        comparators.put(SortMethod.date, dateComparator);
        comparators.put(SortMethod.type, typeComparator);
    }

    public void setSortMethod(SortMethod sort) {
        sortMethod = sort;
    }

    public SortMethod getSortMethod() {
        return sortMethod;
    }

    public Comparator<FileInfo> getComparator() {
        // Returns null if setSortMethod was given null, since no map entry has that key.
        return comparators.get(sortMethod);
    }

}
