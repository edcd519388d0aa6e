/*
 * Maps one row of tray_param, a named value with a comment, to fields bound by @Column to the
 * alias t.
 */
package com.quanetia.tray.vo;

import com.quanetia.tray.annotation.Column;
import com.quanetia.tray.annotation.From;
import com.quanetia.tray.annotation.OrderBy;

@From(after = "tray_param t ")
@OrderBy(after = "t.CREATE_TIME DESC")
public class TrayParamItem extends BaseItem {
	@Column(name = "t.ID")
	private String id;
	@Column(name = "t.param_name")
	private String paramName;
	@Column(name = "t.param_value")
	private String paramValue;
	@Column(name = "t.comment")
	private String comment;

	public TrayParamItem() {
	}

	public TrayParamItem(String id) {
		this.id = id;
	}

	/**
	 * Builds a name/value pair with id and comment left null.
	 */
	public TrayParamItem(String paramName, String paramValue) {
		this.paramName = paramName;
		this.paramValue = paramValue;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setParamName(final String paramName) {
		this.paramName = paramName;
	}

	public void setParamValue(final String paramValue) {
		this.paramValue = paramValue;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public String getComment() {
		return comment;
	}

}
