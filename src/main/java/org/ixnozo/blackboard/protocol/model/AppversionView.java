/*
 * Plain bean holding an app version check for one operating system: the version name and
 * description, the URL to fetch an update from, and the update and constraint flags. It extends
 * ViewObject and adds only getters and setters with no checks, so the strings start null and the
 * flags start false until set.
 */
package org.ixnozo.blackboard.protocol.model;

public class AppversionView extends ViewObject {

	private String os;
	private boolean constraint;
	private boolean update;
	private String updateUrl;
	private String versionDesc;
	private String versionName;

	public String getOs() {
		return os;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isConstraint() {
		return constraint;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setConstraint(boolean constraint) {
		this.constraint = constraint;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
