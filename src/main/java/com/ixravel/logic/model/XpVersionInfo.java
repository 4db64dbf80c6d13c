/*
 * Holds the descriptive and update settings of one app version: identity, display texts, download
 * address, caching and update flags, plus package timestamps. It is a mutable bean filled through
 * setters and read through getters. Several string getters return an empty string where
 * StringUtils reports the stored field empty. Because it is Serializable, its field layout is part
 * of any stored or transferred form.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

public class XpVersionInfo implements Serializable {

	/**
	 * Fixed so that instances serialized earlier still deserialize after compatible changes to the
	 * class; changing the fields does not change this value by itself.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String appId;
	private String name;
	private String logo;
	private String version;
	private String url;
	
	private boolean cached;
	/**
	 * Stays at 300 until setCacheInterval replaces it.
	 */
	private int cacheInterval=300;
	private boolean enableAddToDesktop=false;
	private boolean forceUpdate = false;

	/**
	 * 应用的版本号
	 */
	private String shortVersion;

	/**
	 * 应用的文件包最后修改时间(时间戳）
	 */
	private long createTime;
	
	/**
	 * 小应用简版本
	 */
	private String appMiniVersion;
	
	/**
	 * 小应用文件包最后修改时间(时间戳）
	 */
	private long versionUpdateTime;
	
	/**
	 * Falls back through two sources: appId when it is non-empty, else id when that is non-empty,
	 * else an empty string. For example, an empty appId with id "a1" returns "a1". getId still
	 * returns id unchanged.
	 */
	public String getAppId() {
		if(StringUtils.isEmpty(appId)){
			if(StringUtils.isNotEmpty(id)){
				return id;
			}else{
				return "";
			}
		}
		return appId;
	}

	public String getId() {
		return id;
	}

	public String getShortVersion() {
		return shortVersion;
	}

	public void setShortVersion(String shortVersion) {
		this.shortVersion = shortVersion;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getAppMiniVersion() {
		return appMiniVersion;
	}

	public void setAppMiniVersion(String appMiniVersion) {
		this.appMiniVersion = appMiniVersion;
	}

	public long getVersionUpdateTime() {
		return versionUpdateTime;
	}

	public void setVersionUpdateTime(long versionUpdateTime) {
		this.versionUpdateTime = versionUpdateTime;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns an empty string in place of an empty stored name; getLogo, getVersion and getUrl
	 * apply the same rule.
	 */
	public String getName() {
		if(StringUtils.isEmpty(name)){
			return "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		if(StringUtils.isEmpty(logo)){
			return "";
		}
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getVersion() {
		if(StringUtils.isEmpty(version)){
			return "";
		}
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		if(StringUtils.isEmpty(url)){
			return "";
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public int getCacheInterval() {
		return cacheInterval;
	}

	public void setCacheInterval(int cacheInterval) {
		this.cacheInterval = cacheInterval;
	}

	public boolean isEnableAddToDesktop() {
		return enableAddToDesktop;
	}

	public void setEnableAddToDesktop(boolean enableAddToDesktop) {
		this.enableAddToDesktop = enableAddToDesktop;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/**
	 * Prints the raw fields rather than the getters, so empty values appear as stored (for example
	 * null) rather than as empty strings; shortVersion, createTime, appMiniVersion and
	 * versionUpdateTime are not printed.
	 */
	@Override
	public String toString() {
		return "XpVersionInfo{" +
				"id='" + id + '\'' +
				", appId='" + appId + '\'' +
				", name='" + name + '\'' +
				", logo='" + logo + '\'' +
				", version='" + version + '\'' +
				", url='" + url + '\'' +
				", cached=" + cached +
				", cacheInterval=" + cacheInterval +
				", enableAddToDesktop=" + enableAddToDesktop +
				", forceUpdate=" + forceUpdate +
				'}';
	}
}
