/*
 * Type-level annotation kept at runtime that carries one string, empty unless set on the annotated
 * class.
 */
package com.quanetia.tray.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OrderBy {
    /**
     * order字段内容
     *
     * @return 默认为空字符串
     */
    String after() default "";
}
