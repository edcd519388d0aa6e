/*
 * Mutable bean for the common record metadata: ids, creation and update times, and who made each
 * change. Each field's @JSONField gives its snake_case JSON key, so fastjson maps createTime to
 * "create_time", for example, in both directions. The getters and setters are plain accessors with
 * no checks, so any field may be null.
 */
package com.quanetia.tray.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * 基本的数据
 */
public class BaseColumn
{
    /**
     * id
     */
    @JSONField(name = "id")
    private String id;
    /**
     * The JSON key differs from the field name only in case style; renaming the Java field leaves
     * the wire key unchanged.
     */
    @JSONField(name = "app_id")
    private String appId;
    @JSONField(name = "company_id")
    private String companyId;
    /**
     * No format is given on the annotation, so fastjson's default date handling applies to both
     * time fields.
     */
    @JSONField(name = "create_time")
    private Date createTime;
    @JSONField(name = "creater_code")
    private String createrCode;
    @JSONField(name = "creater_id")
    private String createrId;
    @JSONField(name = "creater_name")
    private String createrName;
    /**
     * The version is kept as a string, not a number, so it is stored and compared exactly as
     * received.
     */
    @JSONField(name = "op_version")
    private String opVersion;
    @JSONField(name = "update_time")
    private Date updateTime;
    /**
     * The updater fields mirror the creater fields, recording who made the latest change rather
     * than the first.
     */
    @JSONField(name = "updater_code")
    private String updaterCode;
    @JSONField(name = "updater_id")
    private String updaterId;
    @JSONField(name = "updater_name")
    private String updaterName;

    public void setId(final String id) {
        this.id = id;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setCompanyId(final String companyId) {
        this.companyId = companyId;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setCreaterCode(final String createrCode) {
        this.createrCode = createrCode;
    }

    public void setCreaterId(final String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(final String createrName) {
        this.createrName = createrName;
    }

    public void setOpVersion(final String opVersion) {
        this.opVersion = opVersion;
    }

    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdaterCode(final String updaterCode) {
        this.updaterCode = updaterCode;
    }

    public void setUpdaterId(final String updaterId) {
        this.updaterId = updaterId;
    }

    public void setUpdaterName(final String updaterName) {
        this.updaterName = updaterName;
    }

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getCreaterCode() {
        return createrCode;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getOpVersion() {
        return opVersion;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getUpdaterCode() {
        return updaterCode;
    }

    public String getUpdaterId() {
        return updaterId;
    }

    public String getUpdaterName() {
        return updaterName;
    }
}
