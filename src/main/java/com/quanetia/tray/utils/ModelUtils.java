/*
 * Copies same-named bean properties between objects through Spring's BeanUtils, either all of them
 * or only those whose source value is not null. In the second case the null ones are collected
 * first and passed as properties to ignore, so the target keeps its own values there.
 */
package com.quanetia.tray.utils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 在查询对象与实体之间复制同名属性
 */
public class ModelUtils {

    public static void copyProperties(Object source, Object target) {
        BeanUtils.copyProperties(source, target);
    }

    /**
     * 只复制不为空的属性；source 为空时什么也不做
     */
    public static void copyPropertiesIgnoreNull(Object source, Object target) {
        if (source == null) {
            return;
        }
        BeanWrapper wrapper = new BeanWrapperImpl(source);
        List<String> nullNames = new ArrayList<>();
        for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
            if (wrapper.isReadableProperty(pd.getName()) && wrapper.getPropertyValue(pd.getName()) == null) {
                nullNames.add(pd.getName());
            }
        }
        BeanUtils.copyProperties(source, target, nullNames.toArray(new String[0]));
    }
}
