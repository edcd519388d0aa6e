/*
 * Maps one row of tray_server to Java fields through @Column bindings on alias t, ordered by
 * CREATE_TIME and given a @Limit of 1000 by the class annotations. Besides name and host it keeps
 * a status, a message, a local flag and create, update and sync timestamps, set through the
 * setters after either constructor.
 */
package com.quanetia.tray.vo;

import com.quanetia.tray.annotation.Column;
import com.quanetia.tray.annotation.From;
import com.quanetia.tray.annotation.Limit;
import com.quanetia.tray.annotation.OrderBy;

import java.util.Date;

@From(after = "tray_server t ")
@OrderBy(after = "t.CREATE_TIME")
@Limit(1000)
public class TrayServerItem extends BaseItem {
	@Column(name = "t.ID")
	private String id;
	@Column(name = "t.create_time")
	private Date createTime;
	@Column(name = "t.update_time")
	private Date updateTime;
	/**
	 * Only name and host give equalTag as "="; the other columns keep the annotation's default.
	 */
	@Column(name = "t.name", equalTag = "=")
	private String name;
	@Column(name = "t.host", equalTag = "=")
	private String host;
	@Column(name = "t.comment")
	private String comment;
	@Column(name = "t.status")
	private String status;
	/**
	 * Boolean, not boolean, so the flag has three states: true, false, or null when unset.
	 */
	@Column(name = "t.local")
	private Boolean local;
	@Column(name = "t.message")
	private String message;
	@Column(name = "t.sync_time")
	private Date syncTime;

	public TrayServerItem() {
	}
	
	/**
	 * Sets only the id; every other field stays null.
	 */
	public TrayServerItem(String id) {
		this.id = id;
	}
	
	public void setId(final String id) {
		this.id = id;
	}

	public void setCreateTime(final Date createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(final Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setHost(final String host) {
		this.host = host;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public void setLocal(final Boolean local) {
		this.local = local;
	}

	public void setMessage(final String message) {
		this.message = message;
	}
	
	public void setSyncTime(final Date syncTime) {
		this.syncTime = syncTime;
	}
	
	/**
	 * Overrides BaseItem's getId with the value bound to t.ID.
	 */
	@Override
	public String getId() {
		return id;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public String getComment() {
		return comment;
	}

	public String getStatus() {
		return status;
	}

	public Boolean getLocal() {
		return local;
	}

	public String getMessage() {
		return message;
	}

	public Date getSyncTime() {
		return syncTime;
	}
	

}
