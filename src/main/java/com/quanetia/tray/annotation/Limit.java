/*
 * Type-level annotation kept at runtime that holds a count; when no value is given it defaults to
 * Integer.MAX_VALUE, the largest int.
 */
package com.quanetia.tray.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Limit {
    int value() default Integer.MAX_VALUE;
}
