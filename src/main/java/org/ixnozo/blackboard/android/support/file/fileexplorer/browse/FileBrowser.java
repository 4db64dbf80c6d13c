/*
 * Builds lists of files for a file explorer from cursor queries and opens a chosen file in the
 * viewer for its type. Listing runs from getFilesByTypes to getFilesByType, then scanCategory,
 * then collectFromCursor. Each category is queried through FileCategoryHelper, sorted by
 * FileSortHelper's current method, and read into FileInfo items. openFile maps the describer's
 * type string to a branch. Images open in a pager and videos in a player. Audio passes through
 * PreviewNetworkGuard before a playlist dialog is shown, and documents or other files go to a
 * chooser screen. The playlist helper is created on the first audio use and kept for later calls.
 */
package org.ixnozo.blackboard.android.support.file.fileexplorer.browse;

import android.app.Activity;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.common.module.facade.base.ui.ActivityStack;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.media.FileDescriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.FileDisplayBundle;
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.audioitems.PlaylistData;
import org.ixnozo.blackboard.android.support.audio.helper.PlayListDialogHelper;
import org.ixnozo.blackboard.android.support.file.apis.FileCategoryHelper;
import org.ixnozo.blackboard.android.support.file.apis.FileSortHelper;
import org.ixnozo.blackboard.android.support.file.info.FileInfo;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;

public class FileBrowser {

    /**
     * Host activity that supplies string resources and is the launch context for the image pager
     * and the video player.
     */
    private FragmentActivity activity;
    private FileCategoryHelper categoryHelper;
    private FileSortHelper sortHelper;
    /**
     * Checks the network state before audio preview starts.
     */
    private PreviewNetworkGuard previewGuard;

    public FileBrowser(FragmentActivity activity) {
        this.activity = activity;
        this.categoryHelper = new FileCategoryHelper(activity);
        this.sortHelper = new FileSortHelper();
        this.previewGuard = new PreviewNetworkGuard(activity);
    }

    /**
     * Builds a synthetic directory entry that no scan produced, named from a string resource and
     * typed 10. A new object is returned on each call, so callers may change it.
     */
    public FileInfo createSmallBag() {
        FileInfo item = new FileInfo();
        item.setDir(true);
        item.setFileName(activity.getString(R.string.small_bag));
        item.setType(10);
        return item;
    }

    /**
     * Returns a new list and never null. ALL scans DOC, PICTURE and MUSIC and joins them in that
     * order, and each of those three alone scans only itself. Any other enum value scans nothing
     * and gives an empty list.
     */
    public List<FileInfo> getFilesByType(FileCategoryHelper.FileCategoryType fileType) {

        List<FileInfo> result = new ArrayList<FileInfo>();
        List<FileInfo> docList = new ArrayList<FileInfo>();
        List<FileInfo> pictureList = new ArrayList<FileInfo>();
        List<FileInfo> musicList = new ArrayList<FileInfo>();

        if(fileType==FileCategoryHelper.FileCategoryType.ALL){
            /* 执行扫描*/
            this.scanCategory(
                    FileCategoryHelper.FileCategoryType.DOC, this.categoryHelper, docList);
            this.scanCategory(
                    FileCategoryHelper.FileCategoryType.PICTURE, this.categoryHelper, pictureList);
            this.scanCategory(
                    FileCategoryHelper.FileCategoryType.MUSIC, this.categoryHelper, musicList);

        }else if(fileType == FileCategoryHelper.FileCategoryType.DOC){
            this.scanCategory(
                    FileCategoryHelper.FileCategoryType.DOC, this.categoryHelper, docList);

        }else if(fileType == FileCategoryHelper.FileCategoryType.PICTURE){
            this.scanCategory(
                    FileCategoryHelper.FileCategoryType.PICTURE, this.categoryHelper, pictureList);

        }else if(fileType == FileCategoryHelper.FileCategoryType.MUSIC){
            this.scanCategory(
                    FileCategoryHelper.FileCategoryType.MUSIC, this.categoryHelper, musicList);
        }

        /* 合并 */
        if(fileType==FileCategoryHelper.FileCategoryType.ALL){
            result.addAll(docList);
            result.addAll(pictureList);
            result.addAll(musicList);

        }else if (fileType==FileCategoryHelper.FileCategoryType.DOC){
            result.addAll(docList);

        }else if (fileType==FileCategoryHelper.FileCategoryType.PICTURE){
            result.addAll(pictureList);

        }else if (fileType==FileCategoryHelper.FileCategoryType.MUSIC){
            result.addAll(musicList);
        }

        LogUtils.debugWithTag("FileExplorer","db scan count:" + result.size());

        return result;
    }

    /**
     * Joins the lists for each requested type in list order, and a null list gives an empty
     * result. A repeated type is scanned again, so its files appear twice. Example: for [PICTURE,
     * ALL, DOC], PICTURE is scanned, then ALL discards it, keeps only the ALL result and stops, so
     * DOC is never scanned.
     */
    public List<FileInfo> getFilesByTypes(List<FileCategoryHelper.FileCategoryType> typeList) {
        if(null == typeList) return new ArrayList<FileInfo>();

        List<FileInfo> result = new ArrayList<FileInfo>();
        for (FileCategoryHelper.FileCategoryType type:typeList) {
            List<FileInfo> typeResult = getFilesByType(type);
            if(null == typeResult) continue;

            if(type == FileCategoryHelper.FileCategoryType.ALL){
                result.clear();
                result.addAll(typeResult);
                break;
            }
            result.addAll(typeResult);
        }
        return result;
    }

    /* 按类型进行扫描 */
    private void scanCategory(FileCategoryHelper.FileCategoryType fType,
                              FileCategoryHelper helper, List<FileInfo> set){
        // The cursor may be null, and closing it is left to collectFromCursor.
        Cursor c = helper.queryFiles(fType, this.sortHelper.getSortMethod());

        collectFromCursor(c, helper, set);

    }

    /* 遍历游标 */
    private void collectFromCursor(Cursor c, FileCategoryHelper helper, List<FileInfo> list){
        // Rows for which getFileItem returns null are skipped. An exception is logged and ends the
        // loop, but items already added stay in the list. The cursor is closed in every case, and
        // a null cursor simply yields nothing.
        try {
            while (c != null && c.moveToNext()) {
                FileInfo fileItem = helper.getFileItem(c);
                if (null != fileItem) {
                    list.add(fileItem);
                }
            }
        }catch (Exception e){
            Logger2.logStackTrace(e);
        }finally {
            if(c != null) c.close();
        }
    }

    /**
     * fileDescribers is the surrounding listing, used to build the image gallery and the audio
     * playlist. previewType goes to the network guard for audio, and bag sets the need-bag flag
     * for documents and other files. The type string must not be null, because switching on a null
     * String throws NullPointerException. An unrecognized type leaves result at -1, so nothing
     * opens.
     */
    public void openFile(FileDescriber currentFileDescriber, List<FileDescriber> fileDescribers, int previewType, boolean bag) {
        final int FILE_IMAGE = 0;
        final int FILE_AUDIO = 2;
        final int FILE_VIDEO = 1;
        final int FILE_DOC = 3;
        final int FILE_OTHER = 4;

        String fileType = currentFileDescriber.getFileType();
        int result = -1;
        switch (fileType){
            case "IMAGE":
                result = FILE_IMAGE;
                break;
            case "VIDEO":
                result = FILE_VIDEO;
                break;
            case "AUDIO":
                result = FILE_AUDIO;
                break;
            case "DOCUMENT":
                result = FILE_DOC;
                break;
            case "OTHER":
                result = FILE_OTHER;
                break;
        }

        switch (result){
            case FILE_IMAGE: /* image */

                ArrayList<Image> images = new ArrayList<>();
                int pos = 0;
                int index = 0;
                // The gallery holds only non-folder IMAGE entries, and pos counts only those, so
                // it is the current image's index in the gallery, not in fileDescribers. Example:
                // for [folder, IMAGE a, DOCUMENT b, IMAGE c] with c current, images is [a, c] and
                // pos is 1. If no id matches, pos stays 0.
                for (int i = 0, len = fileDescribers.size(); i < len; i++) {
                    FileDescriber describer = fileDescribers.get(i);
                    if (describer.isFolder()) {
                        continue;
                    }
                    if (describer.getFileType().equals("IMAGE")) {
                        if (currentFileDescriber.getId().equals(describer.getId())) {
                            pos = index;
                        }
                        Image image = new Image(describer.getUrl(), "");
                        String url = describer.getUrl();
                        // Only entries whose size exceeds 1024 get a small thumbnail URL; smaller
                        // ones leave the thumbnail unset.
                        if (describer.getSize() > 1024) {
                            url = UrlAdapter.thumbnailBySize(url, UrlAdapter.Size.SMALL);
                            image.setThumbnail(url);
                        }
                        index++;
                        images.add(image);

                    }
                }
                ImagePagerActivity.startAtWithOptions(activity, images, pos, R.drawable.img_party_logo);

                break;

            case FILE_VIDEO: /* video */


                Video video = new Video();
                video.setPlayUrl(currentFileDescriber.getUrl());
                video.setCoverUrl(currentFileDescriber.getCoverUrl());
                video.setTitle(currentFileDescriber.getName());
                // The cover URL is read as a local path, and its size is stored in whole kilobytes
                // by integer division. For example, 5000 bytes gives 4, and a missing file gives
                // 0. With an empty cover URL the size is left unset.
                if (!StringUtils.isEmpty(currentFileDescriber.getCoverUrl())) {
                    File coverFile = new File(currentFileDescriber.getCoverUrl());
                    long size = 0;
                    if (coverFile.exists()) {
                        size = coverFile.length() / 1024;
                    }
                    video.setCoverSize(size);
                }

                VideoPlayer2.getInstance().play(activity, video);

                break;

            case FILE_AUDIO: /* audio */

                /* 判断网络 */
                previewGuard.checkNetworkAndPreview(v -> {
                    // Runs only when the guard lets playback go ahead; the playlist is built from
                    // the whole listing and the current file.
                    PlaylistData playlistData = AudioHelper.buildFileAudioList(fileDescribers, currentFileDescriber);
                    // The dialog helper is created once and reused for later audio opens on this
                    // browser.
                    if (audioHelper == null){
                        audioHelper = new PlayListDialogHelper(PreviewNetworkGuard.AUDIO_NAV_PREVIEW_NEED_TRAFFIC_REMIND);
                    }
                    audioHelper.setPlayData(activity, playlistData.getItems(),playlistData.getIndex());
                }, previewType, currentFileDescriber);

                break;

            case FILE_DOC: /* document */
            case FILE_OTHER: /* other */

                // Uses the activity on top of ActivityStack rather than the host activity. If
                // there is none, the file is not opened.
                Activity act = ActivityStack.getInstance().getCurrentActivity();
                if (act != null){
                    FileDisplayBundle bundle = new FileDisplayBundle();
                    bundle.setNeedBag(bag);
                    bundle.fileDescriber = currentFileDescriber;
                    bundle.attachment = ContentUtils.toMessageAttachment(currentFileDescriber);
                    bundle.attachmentType = currentFileDescriber.getFileType();
                    FileOpenChooserActivity.start(act, bundle);
                }

                break;
        }

    }

    /**
     * Set only by the audio branch of openFile and null until the first audio file is opened.
     */
    private PlayListDialogHelper audioHelper;

    /**
     * Gives callers the same helper that the scans use.
     */
    public FileCategoryHelper getCategoryHelper() {
        return categoryHelper;
    }
}
