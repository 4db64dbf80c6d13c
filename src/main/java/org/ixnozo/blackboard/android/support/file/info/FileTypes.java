/*
 * Classifies files by extension into numeric type codes, media categories, MIME strings and icon
 * resources. A static block fills extensionCodes with every known extension and also files each
 * one in a per-category map, while mimeTypes is keyed by uppercase extension. The code ranges
 * carry the category: 101–106 audio, 301–302 video, 401–404 image and 501–507 document. The
 * is*Code checks test those ranges, and getMediaType and getDescriberMediaType use them after a
 * lookup. getTypeCode and getFileIcon split a full file name at its last dot, whereas getMimeType
 * and the two media-type methods expect the extension alone.
 */
package org.ixnozo.blackboard.android.support.file.info;

import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.MediaType;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.HashMap;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.LogUtils;

/**
 * 文件类型类，用于匹配文件的类型编码和ICOM
 */
public final class FileTypes {
	
	/**
	 * Master table from lowercase extension to type code; each entry is duplicated in exactly one
	 * category map below.
	 */
	private static HashMap<String,Integer> extensionCodes = new HashMap<String,Integer>();
	
	private static HashMap<String,Integer> documentCodes = new HashMap<String,Integer>();
	
	private static HashMap<String,Integer> otherCodes = new HashMap<String,Integer>();
	
	private static HashMap<String,Integer> imageCodes = new HashMap<String,Integer>();
	
	private static HashMap<String,Integer> audioCodes = new HashMap<String,Integer>();
	
	private static HashMap<String,Integer> videoCodes = new HashMap<String,Integer>();
	
	/**
	 * Keys are uppercase extensions; document entries map to full MIME types, while every audio
	 * entry maps to the bare string "audio".
	 */
	private static HashMap<String,String> mimeTypes = new HashMap<String,String>();
	
	static{
		extensionCodes.put("jpg", 401);
		imageCodes.put("jpg", 401);
		extensionCodes.put("jpeg", 402);
		imageCodes.put("jpeg", 402);
		extensionCodes.put("png", 403);
		imageCodes.put("png", 403);
		extensionCodes.put("gif", 404);
		imageCodes.put("gif", 404);
		 extensionCodes.put("mp3", 101);
		 audioCodes.put("mp3", 101);
		 extensionCodes.put("wav", 102);
		 audioCodes.put("wav", 102);
		 extensionCodes.put("amr", 103);
		 audioCodes.put("amr", 103);
		 extensionCodes.put("m4a", 104);
		 audioCodes.put("m4a", 104);
		 extensionCodes.put("ogg", 105);
		 audioCodes.put("ogg", 105);
		 // wmv is stored as audio here and in mimeTypes, and its code 106 lies inside
		 // isAudioCode's range 101..106, so getMediaType returns AUDIO for it.
		 extensionCodes.put("wmv", 106);
		 audioCodes.put("wmv", 106);
		 extensionCodes.put("doc", 501);
		 documentCodes.put("doc", 501);
		 extensionCodes.put("docx",502);
		 documentCodes.put("docx",502);
		 extensionCodes.put("xls", 503);
		 documentCodes.put("xls", 503);
		 extensionCodes.put("xlsx", 504);
		 documentCodes.put("xlsx", 504);
		 extensionCodes.put("pdf", 505);
		 documentCodes.put("pdf", 505);
		 extensionCodes.put("ppt", 506);
		 documentCodes.put("ppt", 506);
		 extensionCodes.put("pptx",507);
		 documentCodes.put("pptx",507);
		 extensionCodes.put("mp4", 301);
		 videoCodes.put("mp4", 301);
		 extensionCodes.put("mov", 302);
		 videoCodes.put("mov", 302);
		
		mimeTypes.put("DOC","application/msword");
		mimeTypes.put("DOCX","application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		mimeTypes.put("XLS","application/xls");
		mimeTypes.put("XLSX","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		mimeTypes.put("PDF","application/pdf");
		mimeTypes.put("PPT","application/mspowerpoint");
		mimeTypes.put("PPTX","application/vnd.openxmlformats-officedocument.presentationml.presentation");
		mimeTypes.put("MP3","audio");
		mimeTypes.put("WAV","audio");
		mimeTypes.put("AMR","audio");
		mimeTypes.put("M4A","audio");
		mimeTypes.put("OGG","audio");
		mimeTypes.put("WMV","audio");
		
	}
	
	/**
	 * Private so the class is used only through its static members.
	 */
	private FileTypes(){
		
	}
	
	/**
	 * 根据文件扩展名获取MimeType
	 * @param fileName 文件扩展名
	 * @return MimeType
	 */
	public static String getMimeType(String fileName){
		// The argument is matched whole after uppercasing, so "pdf" gives "application/pdf", but
		// "report.pdf" and any unlisted extension give null.
		String classifier = fileName.toUpperCase();
		return mimeTypes.get(classifier);
		
	}
	
	/**
	 * 根据文件名获取对应的类型编码
	 * @param fileName 文件名
	 * @return 类型编码
	 */
	public static int getTypeCode(String fileName) {
		// Only the text after the last dot is used: "Report.PDF" yields "pdf" and code 505, while
		// a name with no dot, or an unlisted extension such as "a.zip", returns -1.
		int separatorIndex = fileName.lastIndexOf(".");
		if (separatorIndex != -1) {
			LogUtils.debugWithTag("info", fileName.substring(separatorIndex + 1));
			if (!extensionCodes.containsKey(fileName.substring(separatorIndex + 1).toLowerCase())) {
				return -1;
			}
			return extensionCodes.get(fileName.substring(separatorIndex + 1).toLowerCase());
		}
		return -1;
	}
	
	public static MediaType getMediaType(String fileName){
		if (StringUtils.isEmpty(fileName)){
			return MediaType.FILE;
		}
		
		// The whole lowercased argument is the key, so "MP4" maps to 301 and VIDEO, while
		// "clip.mp4" finds no code and falls back to FILE.
		Integer code = extensionCodes.get(fileName.toLowerCase());
		if (code == null){
			return MediaType.FILE;
		}else if (isDocumentCode(code)){
			return MediaType.DOCUMENT;
		}else if (isAudioCode(code)){
			return MediaType.AUDIO;
		}else if (isImageCode(code)){
			return MediaType.IMAGE;
		}else if (isVideoCode(code)){
			return MediaType.VIDEO;
		}
		
		return MediaType.FILE;
	}
	
	public static FileDescriber.MediaType getDescriberMediaType(String fileName){
		if (StringUtils.isEmpty(fileName)){
			return FileDescriber.MediaType.UNKNOWN;
		}
		
		Integer code = extensionCodes.get(fileName.toLowerCase());
		if (code == null){
			return FileDescriber.MediaType.UNKNOWN;
		}else if (isDocumentCode(code)){
			// Within documents the subtype comes from comparing the argument itself, ignoring
			// case, with each extension; every document code in the table matches one of these
			// branches, so "PPTX" returns PPT.
			if (StringUtils.equalsIgnoreCaseNullSafe(fileName, "ppt")
					|| StringUtils.equalsIgnoreCaseNullSafe(fileName, "pptx")){
				return FileDescriber.MediaType.PPT;
			}else if (StringUtils.equalsIgnoreCaseNullSafe(fileName, "pdf")){
				return FileDescriber.MediaType.PDF;
			}else if (StringUtils.equalsIgnoreCaseNullSafe(fileName, "xls")
					|| StringUtils.equalsIgnoreCaseNullSafe(fileName, "xlsx")){
				return FileDescriber.MediaType.EXCEL;
			}else if (StringUtils.equalsIgnoreCaseNullSafe(fileName, "doc")
					|| StringUtils.equalsIgnoreCaseNullSafe(fileName, "docx")){
				return FileDescriber.MediaType.WORD;
			}
		}else if (isAudioCode(code)){
			return FileDescriber.MediaType.AUDIO;
		}else if (isImageCode(code)){
			return FileDescriber.MediaType.IMAGE;
		}else if (isVideoCode(code)){
			return FileDescriber.MediaType.VIDEO;
		}
		
		return FileDescriber.MediaType.UNKNOWN;
	}
	
	public static int getFileIcon(String fileName){
		return getFileIcon(fileName, false);
	}
	
	
	public static int getFileIcon(String fileName, boolean isUsedInMsg) {
		// Starts from the Word icon, which is kept when the name has no dot, has its last dot at
		// index 0 as in ".doc", or ends in a dot as in "file.".
		int imageId = isUsedInMsg ? R.drawable.ic_message_file_type_word : R.drawable.icon_40px_word;
    	if((fileName.lastIndexOf(".") > 0) && (fileName.lastIndexOf(".") != fileName.length()-1)){
            String fileType = fileName.substring( fileName.lastIndexOf(".")+1 );
	    	if(fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx")) {
	    		imageId = isUsedInMsg ? R.drawable.ic_message_file_type_word : R.drawable.icon_40px_word;
	    	} else if(fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx")) {
	    		imageId = isUsedInMsg ? R.drawable.ic_message_file_type_excel : R.drawable.icon_40px_excel;
	    	} else if(fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("pptx")){
	    		imageId = isUsedInMsg ? R.drawable.ic_message_file_type_ppt : R.drawable.icon_40px_ppt;
	    	} else if(fileType.equalsIgnoreCase("pdf")) {
	    		// This branch and the audio branch below return the same icon whatever isUsedInMsg
	    		// is.
	    		imageId = R.drawable.icon_40px_pdf;
	    	} else if(fileType.equalsIgnoreCase("amr") 
	    			|| fileType.equalsIgnoreCase("mp3")
	    			|| fileType.equalsIgnoreCase("wav")
	    			|| fileType.equalsIgnoreCase("m4a")
	    			|| fileType.equalsIgnoreCase("ogg")
	    			|| fileType.equalsIgnoreCase("wmv")) {
	    		imageId = R.drawable.type_audio;
	    	} else {
	    		// Any other extension, including the image and video ones in the table such as
	    		// "jpg" or "mp4", also gets the Word icon.
	    		imageId = isUsedInMsg ? R.drawable.ic_message_file_type_word : R.drawable.icon_40px_word;
	    	}
    	}
		return imageId;
	}

	public static HashMap<String, Integer> getExtensionCodes() {
		// These getters return the static maps themselves rather than copies, so a caller's
		// changes affect every later lookup.
		return extensionCodes;
	}

	public static HashMap<String, Integer> getDocumentCodes() {
		return documentCodes;
	}

	public static HashMap<String, Integer> getOtherCodes() {
		return otherCodes;
	}

	public static HashMap<String, Integer> getImageCodes() {
		return imageCodes;
	}

	public static HashMap<String, Integer> getAudioCodes() {
		return audioCodes;
	}

	public static HashMap<String, Integer> getVideoCodes() {
		return videoCodes;
	}
	
	/**
	 * 是否是音频的类型编码
	 * @param code 类型编码
	 * @return 是否是音频的类型编码
	 */
	public static boolean isAudioCode(int code){
		// The bounds equal the lowest and highest audio codes in the static block, so a code
		// outside 101..106 would not count as audio.
		return (code >= 101 && code <= 106);
	}
	
	/**
	 * 是否是视频的类型编码
	 * @param code 类型编码
	 * @return 是否是视频的类型编码
	 */
	public static boolean isVideoCode(int code){
		return (code >= 301 && code <= 302);
	}
	
	/**
	 * 是否是图片的类型编码
	 * @param code 类型编码
	 * @return 是否是图片的类型编码
	 */
	public static boolean isImageCode(int code){
		return (code >= 401 && code <= 404);
	}
	
	/**
	 * 是否是文档的类型编码
	 * @param code 类型编码
	 * @return 是否是文档的类型编码
	 */
	public static boolean isDocumentCode(int code){
		// Document codes 501 to 507 cover doc, docx, xls, xlsx, pdf, ppt and pptx in that order.
		return (code >= 501 && code <= 507);
	}
	
}
