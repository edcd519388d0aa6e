/*
 * Base for query objects, adding to each subclass's fields a switch for exact matching and a sort
 * column and direction; every subclass must supply getId.
 */
package com.quanetia.tray.vo;

/**
 * 查询条件基类：SQLUtil 按子类字段上的 Column 注解拼接查询语句
 */
public abstract class BaseItem {

    /**
     * true 时所有条件都按等号比较
     */
    private boolean equals;

    private String sortName;

    private String sortOrder;

    public abstract String getId();

    public boolean getEquals() {
        return equals;
    }

    public void setEquals(boolean equals) {
        this.equals = equals;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
