/*
 * Type-level annotation kept at runtime; its one string attribute, empty by default, is read
 * through reflection on the annotated class.
 */
package com.quanetia.tray.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface GroupBy {
    /**
     * groupBy字段名
     *
     * @return 默认为空字符串
     */
    String after() default "";
}
