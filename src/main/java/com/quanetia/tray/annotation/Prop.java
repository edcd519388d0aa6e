/*
 * Documented field annotation kept at runtime, whose value gives an entity property name and is
 * empty unless supplied.
 */
package com.quanetia.tray.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Prop {
    /**
     * 属性名
     *
     * @return 实体类属性名
     */
    String value() default "";
}
