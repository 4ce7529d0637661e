/*
 * Serializable holder for a version code, a version name and its update text, with a constructor
 * that sets all three, a no-argument constructor for setter-based filling, and a toString that
 * prints each field.
 */
package com.welbefen.lib.update.model;

import java.io.Serializable;

public class UpdateContent implements Serializable{
	/**
	 * These fields are package-private, so classes in this package can read and write them without
	 * the accessors.
	 */
	int versionCode;
	String versionName;
	String updateContent;

	public UpdateContent(int versionCode, String versionName, String updateContent) {
		super();
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.updateContent = updateContent;
	}

	public UpdateContent() {
		super();
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	@Override
	public String toString() {
		return "UpdateContent [versionCode=" + versionCode + ", versionName=" + versionName + ", updateContent=" + updateContent
				+ "]";
	}
	
}
