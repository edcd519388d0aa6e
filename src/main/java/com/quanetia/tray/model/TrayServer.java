/*
 * JPA entity for tray_server, one row per server entry holding a display name, host, comment,
 * status, a message, a local flag and the last sync time. The identity and shared columns come
 * from BaseModel.
 */
package com.quanetia.tray.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * <p></p>
 *
 * @Description: 服务器列表
 */
@Entity
@Table(name = "tray_server")
public class TrayServer extends BaseModel implements Serializable {

    @Column(name = "name")
    private String name;

    @Column(name = "host")
    private String host;

    @Column(name = "comment")
    private String comment;

    @Column(name = "status")
    private String status;

    /**
     * Boxed Boolean, so the flag can be null as well as true or false, and unboxing it without a
     * check can throw.
     */
    @Column(name = "local")
    private Boolean local;

    @Column(name = "message")
    private String message;

    /**
     * TIMESTAMP keeps both the date and the time of day. Unlike the private fields, this one is
     * protected, so subclasses can reach it directly.
     */
    @Column(name = "SYNC_TIME")
    @Temporal(value = TemporalType.TIMESTAMP)
    protected Date syncTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the given Date object itself, so later changes to that object also show up in this
     * entity.
     */
    public void setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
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
