/*
 * Converts between dates and text for commons-beanutils. A String target gets a Date formatted to
 * the second, and any other target gets a Date, with numbers and text read through
 * CommonUtils.getDateTime; null stays null.
 */
package com.quanetia.tray.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.Converter;

/**
 * 日期与文本互转，供 ZkBeanUtil 读取日期属性
 */
public class DateConverter implements Converter {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    @Override
    @SuppressWarnings("unchecked")
    public <T> T convert(Class<T> type, Object value) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return (T) (value instanceof Date ? new SimpleDateFormat(PATTERN).format((Date) value) : value.toString());
        }
        return (T) (value instanceof Date ? value : new Date(CommonUtils.getDateTime(value)));
    }
}
