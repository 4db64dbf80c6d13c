/*
 * Receives a presenter's results: files loaded for a category helper, the categories being shown,
 * or an error.
 */
package org.ixnozo.blackboard.android.support.file.fileAction;

import java.util.List;

import org.ixnozo.blackboard.android.support.file.apis.FileCategoryHelper;

public interface FileListView<T> {

    void onFilesLoaded(FileCategoryHelper categoryHelper, T files);
    void onCategories(List<FileCategoryHelper.FileCategoryType> types);
    void onError(Throwable e);
}
