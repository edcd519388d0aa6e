package com.quanetia.tray.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read at runtime by reflection. An empty name means the field's own name is used as the column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * 列名
     *
     * @return 默认为属性名
     */
    String name() default "";

    /**
     * 语句连接符
     *
     * @return 默认为and，其他有：and，or，like等同sql语句
     */
    String linkTag() default "and";

    /**
     * 等号
     *
     * @return 默认为空
     */
    String equalTag() default "";

    /**
     * 是否是日期类型
     *
     * @return 默认为false
     */
    boolean toDate() default false;

    /**
     * 是否需要加密转化器
     *
     * @return 默认为false
     */
    boolean encryptConverter() default false;
}
