/*
 * Plain holder for one image payload: its operation batch, its update time, its content and its
 * file path. There is no validation, so every field may be null.
 */
package com.quanetia.tray.bean;

public class ImageBean {
    private String opBatch;
    /**
     * Unlike the Date fields in BaseColumn, the time here is a boxed Long, which stays null until
     * set.
     */
    private Long updateTime;
    private String content;
    private String path;

    public void setOpBatch(final String opBatch) {
        this.opBatch = opBatch;
    }

    public void setUpdateTime(final Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public String getOpBatch() {
        return opBatch;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public String getContent() {
        return content;
    }

    public String getPath() {
        return path;
    }
}
