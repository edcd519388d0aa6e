/*
 * Plain holder for one record payload: the target table name, the unique-column value, the
 * operation batch and the content as a string.
 */
package com.quanetia.tray.bean;

public class RecordBean {
    /**
     * The table name is stored exactly as given, with no checking of its form.
     */
    private String table;
    /**
     * 表字段
     */
    private String uniqueColumn;

    /**
     * 操作批次号
     */
    private String opBatch;

    /**
     * 内容
     */
    private String content;

    public String getTable() {
        return table;
    }

    public String getUniqueColumn() {
        return uniqueColumn;
    }

    public String getOpBatch() {
        return opBatch;
    }

    public String getContent() {
        return content;
    }

    public void setTable(final String table) {
        this.table = table;
    }

    public void setUniqueColumn(final String uniqueColumn) {
        this.uniqueColumn = uniqueColumn;
    }

    public void setOpBatch(final String opBatch) {
        this.opBatch = opBatch;
    }

    public void setContent(final String content) {
        this.content = content;
    }
}
