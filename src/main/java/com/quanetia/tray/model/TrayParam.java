/*
 * JPA entity for tray_param that stores named string parameters, each with an optional comment.
 * The setters can be chained to build a row.
 */
package com.quanetia.tray.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 *
 * 功能描述：参数表
 */
@Entity
@Table(name = "tray_param")
public class TrayParam extends BaseModel implements Serializable {

    /**
     * The unique flag makes schema generation add a unique constraint, so two rows cannot share a
     * parameter name.
     */
    @Column(name = "param_name", unique = true)
    private String paramName;

    @Column(name = "param_value")
    private String paramValue;

    @Column(name = "comment")
    private String comment;

    /**
     * Each setter returns this, so a parameter can be filled in one chained expression.
     */
    public TrayParam setParamName(String paramName) {
        this.paramName = paramName;
        return this;
    }

    public TrayParam setParamValue(String paramValue) {
        this.paramValue = paramValue;
        return this;
    }

    public TrayParam setComment(String comment) {
        this.comment = comment;
        return this;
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
