/*
 * Carries an upgrade request made of uploaded jar files, a comment and a time string, set through
 * setters that return this for chaining.
 */
package com.quanetia.tray.vo;

import org.springframework.web.multipart.MultipartFile;

public class TrayUpgradeItem {
	private MultipartFile[] jars;
	private String comment;
	private String time;

	/**
	 * Stores the given array itself, not a copy, so later changes to that array show here.
	 */
	public TrayUpgradeItem setJars(final MultipartFile[] jars) {
		this.jars = jars;
		return this;
	}

	public TrayUpgradeItem setComment(final String comment) {
		this.comment = comment;
		return this;
	}

	public TrayUpgradeItem setTime(final String time) {
		this.time = time;
		return this;
	}

	public MultipartFile[] getJars() {
		return jars;
	}

	public String getComment() {
		return comment;
	}

	public String getTime() {
		return time;
	}

}
