/*
 * Documented type-level annotation kept at runtime; because it is @Inherited, getAnnotation also
 * finds it on subclasses of an annotated class.
 */
package com.quanetia.tray.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ZKDirective {
    /**
     * 执行的语句
     *
     * @return 默认为空字符串
     */
    String value()  default "";
}
