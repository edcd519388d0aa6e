/*
 * Carries the user name and password of a login form, with plain accessors and no checks.
 */
package com.quanetia.tray.vo;

/**
 * 登录用户
 */
public class TrayUserItem {
	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}
}
