/*
 * Holds one page of a query result: offset and size are fixed at construction, while the total
 * count and the page's rows are set afterwards; total stays 0 and data stays null until then.
 */
package com.quanetia.tray.bean;

import java.util.List;

/**
 * 分页结果
 */
public class Pager {
    private int offset;
    private int size;
    private int total;
    private List data;

    public Pager(int offset, int size) {
        this.offset = offset;
        this.size = size;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }
}
