/*
 * Describes a new app version for one phone OS: name, description, download URL, and flags for
 * whether an update is offered and whether it is constrained; validate requires version name, OS
 * and URL in that order.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class CreateAppversionRequest implements Request, Validatable {
	/**
	 * Neither flag is checked by validate, and both default to false.
	 */
	private boolean constraint;
	private String os;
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

	@Override
	public void validate() {
		// These use notEmpty where most other requests use notBlank, and versionDesc is left
		// optional.
		Validates.notEmpty(versionName, "必须填写版本号");
		Validates.notEmpty(os, "必须填写手机类型");
		Validates.notEmpty(updateUrl, "必须填写下载地址");
	}
}
