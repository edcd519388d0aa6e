/*
 * Declares a native query's result columns from the fields of a target class that carry the
 * project's Column annotation, typing each through a fixed table of Hibernate types; fields whose
 * type is not in the table are declared untyped, so Hibernate infers the type from the result set.
 */
package com.quanetia.tray.config;

import com.quanetia.tray.annotation.Column;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.query.NativeQuery;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.BooleanType;
import org.hibernate.type.DoubleType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.hibernate.type.Type;

/**
 * 按查询对象的字段类型声明原生查询的列，以便 Transformers.aliasToBean 填充字段
 */
public class AddScalar {

    /**
     * Primitive and boxed forms share a type; Date maps to a timestamp, keeping the time of day.
     */
    private static final Map<Class<?>, Type> TYPES = new HashMap<>();

    static {
        TYPES.put(String.class, StringType.INSTANCE);
        TYPES.put(Date.class, TimestampType.INSTANCE);
        TYPES.put(Long.class, LongType.INSTANCE);
        TYPES.put(long.class, LongType.INSTANCE);
        TYPES.put(Integer.class, IntegerType.INSTANCE);
        TYPES.put(int.class, IntegerType.INSTANCE);
        TYPES.put(Boolean.class, BooleanType.INSTANCE);
        TYPES.put(boolean.class, BooleanType.INSTANCE);
        TYPES.put(Double.class, DoubleType.INSTANCE);
        TYPES.put(double.class, DoubleType.INSTANCE);
        TYPES.put(BigDecimal.class, BigDecimalType.INSTANCE);
    }

    @SuppressWarnings("rawtypes")
    public static void addSclar(NativeQuery query, Class target) {
        // getDeclaredFields skips inherited fields, so Column fields of a superclass get no
        // scalar; each alias is the field name, so the SQL must select every such column under
        // that exact alias.
        for (Field field : target.getDeclaredFields()) {
            if (field.getAnnotation(Column.class) != null) {
                Type type = TYPES.get(field.getType());
                if (type != null) {
                    query.addScalar(field.getName(), type);
                } else {
                    query.addScalar(field.getName());
                }
            }
        }
    }
}
