/*
 * Counts any query's rows by wrapping the whole query as a derived table aliased count_t.
 */
package com.quanetia.tray.dao;

/**
 * 由查询语句生成计数语句
 */
public class SqlParser {

    public String getSmartCountSql(String sql) {
        return "select count(*) from (" + sql + ") count_t";
    }
}
