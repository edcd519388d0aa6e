/*
 * JPA entity mapped to tray_record, holding a batch key, a large text payload, host and remote
 * host, type, comment, status and a numeric difference value per row. The identity and shared
 * columns come from BaseModel. Its setters return void, unlike the chained setters of TrayParam.
 */
package com.quanetia.tray.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Table(name = "tray_record")
@Proxy(lazy = false)
public class TrayRecord extends BaseModel implements Serializable {

    @Column(name = "op_batch")
    private String opBatch;

    @Column(name = "content")
    @Lob
    private String content;

    @Column(name = "type")
    private String type;

    @Column(name = "host")
    private String host;

    @Column(name = "remote_host")
    private String remoteHost;

    @Column(name = "comment")
    private String comment;

    /**
     * Boxed Long, so a missing value is null rather than zero, and callers must check before
     * unboxing.
     */
    @Column(name = "dif_time")
    private Long difTime;

    /**
     * Free-text status; nothing here restricts which values are stored.
     */
    @Column(name = "status")
    private String status;

    public void setOpBatch(String opBatch) {
        this.opBatch = opBatch;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDifTime(Long difTime) {
        this.difTime = difTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOpBatch() { return opBatch;}

    public String getContent() { return content;}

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

    public String getStatus() {
        return status;
    }
}
