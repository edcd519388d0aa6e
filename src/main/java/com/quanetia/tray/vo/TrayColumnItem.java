/*
 * Describes one column by name, type, label and size, built up by chaining the setters.
 */
package com.quanetia.tray.vo;

public class TrayColumnItem {
	private String name;
	private String type;
	private String label;
	private int size;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Each setter returns this, so a column can be built in one expression, for example new
	 * TrayColumnItem().setName("host").setSize(20); size stays 0 when never set.
	 */
	public TrayColumnItem setName(final String name) {
		this.name = name;
		return this;
	}

	public TrayColumnItem setType(final String type) {
		this.type = type;
		return this;
	}

	public TrayColumnItem setLabel(final String label) {
		this.label = label;
		return this;
	}

	public TrayColumnItem setSize(final int size) {
		this.size = size;
		return this;
	}

}
