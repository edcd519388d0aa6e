/*
 * Holds a check time and a resolve time as plain strings; nothing here parses or validates their
 * format.
 */
package com.quanetia.tray.vo;

public class TraySyncParamItem {
	private String checkTime;
	private String resolveTime;

	public void setCheckTime(final String checkTime) {
		this.checkTime = checkTime;
	}

	public void setResolveTime(final String resolveTime) {
		this.resolveTime = resolveTime;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public String getResolveTime() {
		return resolveTime;
	}

}
