/*
 * Carries an uploaded certificate file and its matching key file as two Spring MultipartFile
 * values, set one at a time through the setters after the empty constructor.
 */
package com.quanetia.tray.vo;

import org.springframework.web.multipart.MultipartFile;

public class TrayCertItem {
	private MultipartFile cert;
	private MultipartFile key;
	
	public TrayCertItem() {}

	public void setCert(final MultipartFile cert) {
		this.cert = cert;
	}

	public void setKey(final MultipartFile key) {
		this.key = key;
	}

	public MultipartFile getCert() {
		return cert;
	}

	public MultipartFile getKey() {
		return key;
	}
	
}
