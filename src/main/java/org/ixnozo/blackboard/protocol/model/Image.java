/*
 * Serializable holder of the original and thumbnail strings for one image. Both constructors let
 * callers fill it at once or through setters.
 */
package org.ixnozo.blackboard.protocol.model;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Image implements Serializable {

	private String original;
	private String thumbnail;

	public Image() {

	}

	public Image(String original, String thumbnail) {

		this.original = original;
		this.thumbnail = thumbnail;
	}

	public String getOriginal() {
		return original;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public String toString() {
		// Commons-lang reflection lists every field in short-prefix style, for example
		// Image[original=a,thumbnail=b].
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);

	}
}
