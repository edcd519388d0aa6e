/*
 * Reads one bean property as a String through Commons BeanUtils, returning null when the property
 * cannot be accessed.
 */
package com.quanetia.tray.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.BeanUtilsBean2;
import org.apache.commons.beanutils.ConvertUtils;

public class ZkBeanUtil {

    /**
     * Each call installs a new BeanUtilsBean2 as the shared instance and registers DateConverter
     * for Date before reading.
     */
    public static String getProperty(Object bean, String name){
        try {
            BeanUtilsBean.setInstance(new BeanUtilsBean2());
            ConvertUtils.register(new DateConverter(), Date.class);
            return BeanUtilsBean.getInstance().getProperty(bean, name);
        } catch (IllegalAccessException | InvocationTargetException |NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }

    }

}
