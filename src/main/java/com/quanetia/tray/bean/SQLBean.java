/*
 * Carries a SQL string along with its bound values, held both as an ordered list and as a map
 * keyed by integer position.
 */
package com.quanetia.tray.bean;

import java.util.List;
import java.util.Map;

public class SQLBean {
    /**
     * The fields are package-private, so code in the same package can read them directly,
     * bypassing the getters.
     */
    String sql;
    List<Object> list;
    Map<Integer, Object> valueMap;

    public void setSql(final String sql) {
        this.sql = sql;
    }

    public void setList(final List<Object> list) {
        this.list = list;
    }

    public void setValueMap(final Map<Integer, Object> valueMap) {
        this.valueMap = valueMap;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getList() {
        return list;
    }

    public Map<Integer, Object> getValueMap() {
        return valueMap;
    }
}
