/*
 * Maps one row of tray_local_record to Java fields: the class annotations give the table under
 * alias t, the @OrderBy column and a @Limit of 1000, and each @Column names the aliased column a
 * field is bound to. It has the same fields as TrayRecordItem plus status, and is filled through
 * either constructor and the setters.
 */
package com.quanetia.tray.vo;

import com.quanetia.tray.annotation.Column;
import com.quanetia.tray.annotation.From;
import com.quanetia.tray.annotation.Limit;
import com.quanetia.tray.annotation.OrderBy;

import java.util.Date;

@From(after = "tray_local_record t ")
@OrderBy(after = "t.CREATE_TIME")
@Limit(1000)
public class TrayLocalRecordItem extends BaseItem {
	@Column(name = "t.ID")
	private String id;
	@Column(name = "t.op_batch")
	private String opBatch;
	@Column(name = "t.content")
	private String content;
	@Column(name = "t.type")
	private String type;
	@Column(name = "t.host")
	private String host;
	@Column(name = "t.remote_host")
	private String remoteHost;
	@Column(name = "t.comment")
	private String comment;
	/**
	 * Long rather than long, so a missing value stays null instead of becoming 0.
	 */
	@Column(name = "t.dif_time")
	private Long difTime;
	@Column(name = "t.CREATE_TIME")
	private Date createTime;
	@Column(name = "t.status")
	private String status;

	public TrayLocalRecordItem() {
	}

	/**
	 * Sets only the id and leaves every other field null.
	 */
	public TrayLocalRecordItem(String id) {
		this.id = id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setOpBatch(final String opBatch) {
		this.opBatch = opBatch;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setHost(final String host) {
		this.host = host;
	}

	public void setRemoteHost(final String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	public void setDifTime(final Long difTime) {
		this.difTime = difTime;
	}

	public void setCreateTime(final Date createTime) {
		this.createTime = createTime;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	/**
	 * Overrides BaseItem's getId with the value bound to t.ID.
	 */
	@Override
	public String getId() {
		return id;
	}

	public String getOpBatch() {
		return opBatch;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public String getComment() {
		return comment;
	}

	public Long getDifTime() {
		return difTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getStatus() {
		return status;
	}

}
