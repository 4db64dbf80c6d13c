/*
 * Serializable media for a draft: one audio file with an int duration, and a list of image files.
 * TopicDraft embeds this class, so any list stored here must itself be serializable for a draft to
 * serialize.
 */
package org.ixnozo.blackboard.android.ui.model;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ImageAndAudio implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/*音频时间*/
	private int audioDuration;
	private File audioFile;
	/*图片文件列表*/
	private List<File> imageListFile;
	
	
	
	public int getAudioDuration() {
		return audioDuration;
	}
	public File getAudioFile() {
		return audioFile;
	}
	public List<File> getImageListFile() {
		return imageListFile;
	}
	public void setAudioDuration(int audioDuration) {
		this.audioDuration = audioDuration;
	}
	public void setAudioFile(File audioFile) {
		this.audioFile = audioFile;
	}
	public void setImageListFile(List<File> imageListFile) {
		this.imageListFile = imageListFile;
	}
	
}
