/*
 * Finds files through MediaStore by category and turns cursor rows into FileInfo objects.
 * queryFiles maps a category to a content URI, adds a MIME-type selection for DOC and a sort
 * order, then returns the resolver's cursor. It returns null when the category has no URI.
 * getFileItem reads the path column from such a cursor, checks it against DocumentFileFilter, and
 * returns a FileInfo only for accepted non-directories. The nested FileFilter classes accept a
 * file by the suffix after its last dot, looked up in one of the FileTypes code maps in both lower
 * and upper case.
 */
package org.ixnozo.blackboard.android.support.file.apis;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import com.common.module.DebugFlags;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.file.info.FileInfo;
import org.ixnozo.blackboard.android.support.file.info.FileTypes;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileCategoryHelper {


  /**
   * 文件类型
   */
  public static enum FileCategoryType {
    /**
     * Only ALL, DOC, MUSIC and PICTURE get a content URI in getContentUri. queryFiles returns null
     * for EXCEL, VIDEO and OTHER.
     */
    ALL,    // 所有文件
    DOC,    // 文档
    /**
     * Spreadsheets. Its display name is the same string resource as DOC's.
     */
    EXCEL,
    PICTURE,// 图片
    VIDEO,  // 视频
    MUSIC,  // 音乐
    OTHER; // 其他文件
  }

  /** Accepts the suffixes of every type FileTypes knows (FileTypes.getExtensionCodes()). */
  public static class AllFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
      return hasSuffixIn(file, FileTypes.getExtensionCodes());
    }
  }

  /** Accepts the suffixes listed in FileTypes.getDocumentCodes(). */
  public static class DocFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
      return hasSuffixIn(file, FileTypes.getDocumentCodes());
    }
  }

  /** Accepts spreadsheets: xls and xlsx. */
  public static class ExcelFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
      // Lowercases the whole name, so "A.XLSX" matches. This filter does not consult FileTypes.
      String name = file.getName().toLowerCase();
      return name.endsWith(".xls") || name.endsWith(".xlsx");
    }
  }

  /**
   * Looks up the text after the last dot of the file name in both cases. For example, "Report.Pdf"
   * checks "pdf" and "PDF". A name with no dot is rejected.
   */
  private static boolean hasSuffixIn(File file, java.util.Map<String, Integer> codes) {
    String name = file.getName();
    int dotPosition = name.lastIndexOf(".");
    if (dotPosition == -1) {
      return false;
    }
    String suffix = name.substring(dotPosition + 1);
    return codes.containsKey(suffix.toLowerCase()) || codes.containsKey(suffix.toUpperCase());
  }

  /**
   * Accepts suffixes found in FileTypes.getAudioCodes(), the same set that MusicFileFilter uses.
   */
  public static class ZipFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
      // Unlike hasSuffixIn, this searches for the last dot in the absolute path, not just the file
      // name.
      int dotPosition = file.getAbsolutePath().lastIndexOf(".");
      if (dotPosition != -1) {
        String fileSuffix = file.getAbsolutePath().substring(dotPosition + 1);
        if (FileTypes.getAudioCodes().containsKey(fileSuffix.toUpperCase()) ||
            FileTypes.getAudioCodes().containsKey(fileSuffix.toLowerCase())) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Accepts suffixes found in FileTypes.getDocumentCodes(), the same set that DocFileFilter uses.
   */
  public static class ApkFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
      int dotPosition = file.getAbsolutePath().lastIndexOf(".");
      if (dotPosition != -1) {
        String fileSuffix = file.getAbsolutePath().substring(dotPosition + 1);
        if (FileTypes.getDocumentCodes().containsKey(fileSuffix.toLowerCase()) ||
            FileTypes.getDocumentCodes().containsKey(fileSuffix.toUpperCase())) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Accepts suffixes found in FileTypes.getOtherCodes().
   */
  public static class PictureFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
      int dotPosition = file.getAbsolutePath().lastIndexOf(".");
      if (dotPosition != -1) {
        String fileSuffix = file.getAbsolutePath().substring(dotPosition + 1);
        if (FileTypes.getOtherCodes().containsKey(fileSuffix.toLowerCase()) ||
            FileTypes.getOtherCodes().containsKey(fileSuffix.toUpperCase())) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Accepts suffixes found in FileTypes.getAudioCodes().
   */
  public static class MusicFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
      int dotPosition = file.getAbsolutePath().lastIndexOf(".");
      if (dotPosition != -1) {
        String fileSuffix = file.getAbsolutePath().substring(dotPosition + 1);
        if (FileTypes.getAudioCodes().containsKey(fileSuffix.toLowerCase()) ||
            FileTypes.getAudioCodes().containsKey(fileSuffix.toUpperCase())) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Accepts suffixes found in FileTypes.getVideoCodes().
   */
  public static class VideoFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
      int dotPosition = file.getAbsolutePath().lastIndexOf(".");
      if (dotPosition != -1) {
        String fileSuffix = file.getAbsolutePath().substring(dotPosition + 1);
        if (FileTypes.getVideoCodes().containsKey(fileSuffix.toLowerCase()) ||
            FileTypes.getVideoCodes().containsKey(fileSuffix.toUpperCase())) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Accepts suffixes found in FileTypes.getExtensionCodes(), the same set as AllFileFilter. This
   * is the filter getFileItem applies.
   */
  public static class DocumentFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
      int dotPosition = file.getAbsolutePath().lastIndexOf(".");
      if (dotPosition != -1) {
        String fileSuffix = file.getAbsolutePath().substring(dotPosition + 1);
        if (FileTypes.getExtensionCodes().containsKey(fileSuffix.toUpperCase()) ||
            FileTypes.getExtensionCodes().containsKey(fileSuffix.toLowerCase())) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * 文件类型 --- 文件显示名称键值对应
   */
  private static HashMap<FileCategoryType, Integer> categoryNames = new HashMap<FileCategoryType, Integer>();
  static {
    // EXCEL reuses the document name, and VIDEO and OTHER get no entry, so a lookup for them gives
    // null.
    categoryNames.put(FileCategoryType.ALL, R.string.category_all);
    categoryNames.put(FileCategoryType.DOC, R.string.category_document);
    categoryNames.put(FileCategoryType.EXCEL, R.string.category_document);
    categoryNames.put(FileCategoryType.PICTURE, R.string.category_picture);
    categoryNames.put(FileCategoryType.MUSIC, R.string.category_music);
  }
  /**
   * Returns the value that getExtensionCodes maps to the lowercased suffix, or -100 when the
   * suffix is unknown. For example, "/x/a.Doc" looks up "doc". With no dot, lastIndexOf gives -1,
   * so the whole path is used as the suffix.
   */
  public static int getIconByExtension(String path) {
    String extension = path.substring(path.lastIndexOf(".") + 1);
    if (FileTypes.getExtensionCodes().containsKey(extension.toLowerCase())) {
      return FileTypes.getExtensionCodes().get(extension.toLowerCase());
    } else {
      return -100;
    }
  }

  public List<FileCategoryType> getCategories() {
    // Returns the field itself, so a caller's changes to the list affect this helper.
    return categories;
  }

  public void setCategories(List<FileCategoryType> categories) {
    // Replaces the contents in place, keeping the same list object that getCategories hands out.
    this.categories.clear();
    this.categories.addAll(categories);
  }

  private Context context;
  private List<FileCategoryType> categories = new ArrayList<>();

  public FileCategoryHelper(Context context) {
    this.context = context;
    // A new helper starts with only ALL in its category list.
    categories.add(FileCategoryType.ALL);
  }

  /**
   * The filter applied by getFileItem to every row path.
   */
  private FileFilter fileFilter = new DocumentFileFilter();

  public Cursor queryFiles(FileCategoryType category, FileSortHelper.SortMethod sort) {
    Uri contentUri = getContentUri(category);
    String selection = getSelection(category);
    // Always null, because buildDocumentSelection writes the MIME values directly into the
    // selection text.
    String[] selectionArgs = null;
    String sortOrder = getSortOrder(sort);
    // The selection and sort are built first, but a category with no URI ends the call here with
    // null. The error is logged only in debug builds.
    if (contentUri == null) {
      if (DebugFlags.isDebugEnabled()) {
        Log.e("FileCategoryHelper", "invalid uri, category:" + category.name());
      }
      return null;
    }
    // The column order matters: getFileItem reads index 1 as the DATA path.
    String[] projection = new String[]{MediaStore.Files.FileColumns._ID, FileColumns.DATA,
        FileColumns.SIZE, FileColumns.DATE_MODIFIED};
    Cursor cursor = context.getContentResolver().query(
        contentUri, projection, selection, selectionArgs, sortOrder);
    return cursor;
  }

  private Uri getContentUri(FileCategoryType category) {
    Uri uri = null;
    switch (category) {
      case DOC:
      case ALL:
        uri = MediaStore.Files.getContentUri("external");
        break;
      case MUSIC:
        uri = MediaStore.Audio.Media.getContentUri("external");
        break;
      case PICTURE:
        uri = MediaStore.Images.Media.getContentUri("external");
        break;
    }
    return uri;
  }

  private String getSortOrder(FileSortHelper.SortMethod sort) {
    // Stays null for any value not listed, which leaves ordering to the provider's default.
    String sortOrder = null;
    switch (sort) {
      case name:
        sortOrder = FileColumns.TITLE + " asc";
        break;
      case size:
        sortOrder = FileColumns.SIZE + " asc";
        break;
      case date:
        sortOrder = FileColumns.DATE_MODIFIED + " desc";
        break;
      case type:
        // Sorting by type orders by MIME type and then by title within each type.
        sortOrder = FileColumns.MIME_TYPE + " asc, " + FileColumns.TITLE + " asc";
        break;
    }
    return sortOrder;
  }

  private String getSelection(FileCategoryType category) {
    String selection = null;
    // Only DOC is narrowed. ALL, MUSIC and PICTURE return every row of their table.
    switch (category) {
      case DOC:
        selection = buildDocumentSelection();
        break;
    }
    return selection;
  }

  private String buildDocumentSelection() {
    StringBuilder selection = new StringBuilder();
    for (String mimeType : FileUtil.getDocumentMimeTypes()) {
      // Each MIME type adds a "(mime_type=='x') OR " clause.
      selection.append("(" + FileColumns.MIME_TYPE + "=='" + mimeType + "') OR ");
    }
    // Cuts after the last ")" to drop the trailing " OR ". With types a and b this gives
    // "(mime_type=='a') OR (mime_type=='b')".
    String selectionStr = selection.substring(0, selection.lastIndexOf(")") + 1);
    return selectionStr;
  }

  /**
   * The cursor must already be positioned on a row of a queryFiles result, where column 1 is the
   * DATA path.
   */
  public FileInfo getFileItem(Cursor cursor) {
    String fileName = cursor.getString(1);
    // Paths that DocumentFileFilter rejects yield null.
    if (!fileFilter.accept(new File(fileName))) {
      return null;
    }
    FileInfo appFile = FileUtil.createFileInfo(fileName);
    // Directories and paths that FileUtil.createFileInfo could not turn into a FileInfo both yield
    // null.
    if (appFile != null && !appFile.isDir()) {
      return appFile;
    }
    return null;
  }
}
