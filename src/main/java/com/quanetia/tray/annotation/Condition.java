/*
 * Field annotation, read at runtime, that holds the settings for one query condition; by default
 * the link is "and" and the clause type is "where".
 */
package com.quanetia.tray.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Condition {

    String value() default "";

    String linkTag() default "and";

    String equalTag() default "";

    String formatType() default "";

    boolean toDate() default false;

    String coditionType() default "where";

    boolean encryptConverter() default false;
}
