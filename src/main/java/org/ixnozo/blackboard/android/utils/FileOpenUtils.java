/*
 * Registers files with the Android media store so they show up in media apps. openFile picks a
 * route by extension: images and videos get a media store row built from the file's name, path,
 * size, times and MIME type, followed by a media scanner broadcast; other files only get the
 * broadcast. Each route returns quietly when BlackboardFileUtils reports the file missing, and
 * provider or broadcast failures are only logged.
 */
package org.ixnozo.blackboard.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixravel.commons.Logger2;

import java.io.File;

import org.ixnozo.blackboard.android.support.media.selector.util.VideoInfoReader;

public class FileOpenUtils {
	public static final String TAG = FileOpenUtils.class.getSimpleName();
	
	/**
	 * 通知媒体库更新文件
	 * @param path
	 */
	public static void scanFile(Context ctx, String path) {
		File file = new File(path);
		// A missing file ends the call with no broadcast.
		if(!BlackboardFileUtils.getInstance().isFileExisting(file)){
			return ;
		}
		try{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
			Uri uri = Uri.fromFile(file);  
			intent.setData(uri);
			ctx.sendBroadcast(intent);
		}catch(Exception e){
			Logger2.logStackTrace(e);
		}
	}
	
	/**
	 * Indexes an existing file as an image; the type comes from the caller, as no content check is
	 * made.
	 */
	public static void insertImage(Context context, String path) {
		File file = new File(path);
		if(!BlackboardFileUtils.getInstance().isFileExisting(file)){
			return ;
		}
        long dateTaken = toValidTime(System.currentTimeMillis());
        
        ContentValues values = new ContentValues();
        
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // These two times are stored in seconds, so milliseconds are divided by 1000 and
        // truncated, e.g. 5250 ms becomes 5.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.MIME_TYPE,
        		getImageMimeType(file.getPath()));
        
        try{
	        context.getContentResolver().insert(
	                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }catch(Exception e){
			Logger2.logStackTrace(e);
		}
        
        // The scan still runs when the insert above failed.
        scanFile(context, path);
    }
	
	public static void insertVideo(Context ctx, String path) {
		File file = new File(path);
		if(!BlackboardFileUtils.getInstance().isFileExisting(file)){
			return ;
		}
		long dateTaken = toValidTime(System.currentTimeMillis());
		// Read before the insert and put into DURATION exactly as returned.
		long duration = VideoInfoReader.getInstance().getVideoDuration(path);
		
		ContentValues v = new ContentValues();
		
		v.put(MediaStore.Video.Media.TITLE, file.getName());
		v.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		// DATE_TAKEN stays in milliseconds, unlike the two times below.
		v.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		v.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000);
		v.put(MediaStore.Video.Media.DATE_ADDED, dateTaken / 1000);
		v.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Video.Media.SIZE, file.length());
		v.put(MediaStore.Video.Media.MIME_TYPE, getVideoMimeType(path));
		v.put(MediaStore.Video.Media.DURATION, duration);
		
		try{
			ctx.getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		}catch(Exception e){
			Logger2.logStackTrace(e);
		}
		
		scanFile(ctx, path);
	}

	/**
	 * Makes a saved file visible in the gallery: pictures (jpg, jpeg, png, gif) and videos (mp4,
	 * mpeg4, 3gp) go into the media store, any other file is only scanned.
	 */
	public static void openFile(Context context, String path) {
		// Lower-casing makes the match ignore case, so "CLIP.MP4" is treated as a video.
		String lower = path.toLowerCase();
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")) {
			insertImage(context, path);
		} else if (lower.endsWith(".mp4") || lower.endsWith(".mpeg4") || lower.endsWith(".3gp")) {
			insertVideo(context, path);
		} else {
			scanFile(context, path);
		}
	}

	private static String getImageMimeType(String fileName) {
		String lower = fileName.toLowerCase();
		// Suffixes are checked without the dot; any other ending falls back to image/jpeg, reached
		// only when insertImage gets a path outside the four endings openFile sends it.
		if (lower.endsWith("jpg")||lower.endsWith("jpeg")) {
			return "image/jpeg";
		} else if (lower.endsWith("png")) {
			return "image/png";
		} else if (lower.endsWith("gif")) {
			return "image/gif";
		} else {
			return "image/jpeg";
		}
}

	private static String getVideoMimeType(String fileName) {
		String lower = fileName.toLowerCase();
		// Any ending other than 3gp falls back to video/mp4.
		if (lower.endsWith("mp4") || lower.endsWith("mpeg4")) {
			return "video/mp4";
		} else if (lower.endsWith("3gp")) {
			return "video/3gp";
		} else {
			return "video/mp4";
		}
	}
	
	/**
	 * Non-positive times are replaced with the current time.
	 */
	private static long toValidTime(long time){
		return time > 0 ? time : System.currentTimeMillis();
	}
}
