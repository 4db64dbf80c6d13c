/*
 * Pairs a file with a millis value. The value is a boxed Long, so it is null after the no-argument
 * constructor until setMillis is called.
 */
package org.ixnozo.blackboard.android.ui.model;

import java.io.File;

public class RecordFile {
	private File file;
	private Long millis;
	public void setFile(File file) {
		this.file = file;
	}
	public void setMillis(Long millis) {
		this.millis = millis;
	}
	public RecordFile() {
	}
	public RecordFile(File file, Long millis) {
		this.file = file;
		this.millis = millis;
	}
	public File getFile() {
		return file;
	}
	public Long getMillis() {
		return millis;
	}
}
