/*
 * Builds a SELECT statement as a string from a BaseItem subclass by reflecting over its declared
 * fields and class annotations. getSqlByItem walks each field: @Column fields add a select-list
 * entry and, when the property read through ZkBeanUtil is non-blank, a WHERE term; @Condition
 * fields add a term to either the WHERE or the HAVING buffer. Class-level From, Where, GroupBy,
 * OrderBy and Limit annotations then supply the remaining clauses in a fixed order, with :name
 * placeholders in FROM and ORDER BY filled by convertPreSQL. Every property arrives as a String,
 * and per-type helpers decide quoting from the Java field type.
 */
package com.quanetia.tray.utils;

import com.quanetia.tray.annotation.Column;
import com.quanetia.tray.annotation.Condition;
import com.quanetia.tray.annotation.From;
import com.quanetia.tray.annotation.GroupBy;
import com.quanetia.tray.annotation.Limit;
import com.quanetia.tray.annotation.OrderBy;
import com.quanetia.tray.annotation.Where;
import com.quanetia.tray.vo.BaseItem;
import com.quanetia.zkbiosecurity.guard.foldex.utils.FoldexUtil;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public class SQLUtil {
    /**
     * Matches placeholders such as ":userName", a colon followed by word characters; convertPreSQL
     * strips the colon to get the field name.
     */
    private static final Pattern prePattern = Pattern.compile(":[\\w]+");

    /**
     * Granularity keys accepted by dateToChar; any other key leaves the TO_CHAR format empty.
     */
    public static final String DATE_TOCHAR_DAY = "DAY";


    public static final String DATE_TOCHAR_MONTH = "MONTH";


    public static final String DATE_TOCHAR_YEAR = "YEAR";


    public static final String DATE_TOCHAR_HOUR = "HOUR";

    /**
     * The result's clauses come in this order: SELECT, FROM, WHERE 1=1 plus the class Where text
     * plus field terms, GROUP BY, HAVING, ORDER BY, LIMIT. The "1=1" openers let every generated
     * term start with its linkTag without checking whether it is the first term. Only fields
     * declared on the item's own class are read, not inherited ones.
     */
    public static String getSqlByItem(BaseItem baseItem) {
        StringBuffer sql = new StringBuffer("SELECT ");
        Class<?> itemCls = baseItem.getClass();
        Field[] fields = itemCls.getDeclaredFields();
        // When true, Column terms use "=" in place of their equalTag; Condition terms always pass
        // false and ignore this flag.
        boolean equals = baseItem.getEquals();
        // Both buffers start with a space so they can be appended straight after "WHERE 1=1 " or
        // "HAVING 1=1 ".
        StringBuffer condition = new StringBuffer(" ");
        StringBuffer havingCondition = new StringBuffer(" ");
        String orderByCloumn = "";
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            Condition cond = field.getAnnotation(Condition.class);
            if (column != null || cond != null) {
                if (column != null) {
                    // Maps the requested sort from field name to column expression, e.g. sortName
                    // "createTime" on a field with @Column(name="t.CREATE_TIME") later yields
                    // "ORDER BY t.CREATE_TIME".
                    if (StringUtils.isNotBlank(baseItem.getSortName()) && baseItem.getSortName().equals(field.getName())) {
                        orderByCloumn = column.name();
                    }
                    sql.append(column.name()).append(" AS ").append(field.getName()).append(",");
                    String fieldValue = ZkBeanUtil.getProperty(baseItem, field.getName());
                    // The value is transformed before the blank check; IN and NOT IN lists are
                    // left whole here and handled per element in withSingleQuote.
                    if(column.encryptConverter() && StringUtils.isNotBlank(fieldValue)){
                        fieldValue = getFieldValue(column.equalTag(),fieldValue);
                    }
                    if (StringUtils.isNotBlank(fieldValue)) {
                        condition.append(getTagLinkValue(equals, column.linkTag(), column.equalTag(), column.name(), field, fieldValue, column.toDate(), column.encryptConverter()));
                    }
                }
                if (cond != null) {
                    if ("where".equals(cond.coditionType())) {
                        createCodition(cond, field, baseItem, condition);
                    } else if ("having".equals(cond.coditionType())) {
                        createCodition(cond, field, baseItem, havingCondition);
                    }
                }
            }
        }
        // Drops the trailing comma of the select list; with no @Column field it cuts the space
        // from "SELECT " instead.
        sql = new StringBuffer(sql.toString().substring(0, sql.length() - 1));
        // The item class must carry @From; without it from is null and the next call throws
        // NullPointerException.
        From from = itemCls.getAnnotation(From.class);
        if (StringUtils.isNotBlank(from.after())) {
            sql.append(" FROM ");
            sql.append(convertPreSQL(from.after(), baseItem));
        }
        Where where = itemCls.getAnnotation(Where.class);
        sql.append(" WHERE 1=1 ");
        if (where != null) {
            sql.append(where.after());
        }
        sql.append(condition.toString());
        GroupBy groupBy = itemCls.getAnnotation(GroupBy.class);
        if (groupBy != null) {
            sql.append(" GROUP BY ");
            sql.append(groupBy.after());
        }
        // havingCondition starts as " ", which isNotBlank treats as blank, so HAVING appears only
        // after a having-type Condition appended a term.
        if (StringUtils.isNotBlank(havingCondition)) {
            sql.append(" HAVING 1=1 ");
            sql.append(havingCondition);
        }
        OrderBy orderBy = itemCls.getAnnotation(OrderBy.class);
        boolean pageNeedOrder = false;
        // A user sort applies only when sortName matched a @Column field and sortOrder is ASC or
        // DESC in any case; it then replaces the class-level @OrderBy entirely.
        if (StringUtils.isNotBlank(orderByCloumn) && isSortDirection(baseItem.getSortOrder())) {
            pageNeedOrder = true;
            sql.append(" ORDER BY ");
            sql.append(orderByCloumn);
            sql.append(" ");
            sql.append(baseItem.getSortOrder().trim());
        }
        if (orderBy != null && !pageNeedOrder) {
            sql.append(" ORDER BY ");
            sql.append(convertPreSQL(orderBy.after(), baseItem));
        }
        Limit limit = itemCls.getAnnotation(Limit.class);
        if (limit != null) {
            sql.append(" LIMIT ");
            sql.append(limit.value());
        }
        return sql.toString();
    }

    /**
     * Null, blank or any word other than ASC/DESC (case-insensitive, trimmed) returns false.
     */
    private static boolean isSortDirection(String sortOrder) {
        if (StringUtils.isBlank(sortOrder)) {
            return false;
        }
        String direction = sortOrder.trim();
        return "ASC".equalsIgnoreCase(direction) || "DESC".equalsIgnoreCase(direction);
    }

    /**
     * IN and NOT IN values are comma lists, so they are returned unchanged here and each element
     * goes through FoldexUtil.encryptByRandomSey later in withSingleQuote; other tags pass the
     * whole value through it now.
     */
    private static String getFieldValue(String equalTag,String fieldValue){
        if(!StrUtil.toUpperCase(equalTag).equals("IN") && !StrUtil.toUpperCase(equalTag).equals("NOT IN")){
            return FoldexUtil.encryptByRandomSey(fieldValue);
        }
        return fieldValue;
    }

    private static void createCodition(Condition cond, Field field, BaseItem baseItem, StringBuffer condition) {
        String fieldValue = ZkBeanUtil.getProperty(baseItem, field.getName());
        if(cond.encryptConverter() && StringUtils.isNotBlank(fieldValue)){
            fieldValue = getFieldValue(cond.equalTag(),fieldValue);
        }
        if (StringUtils.isNotBlank(fieldValue)) {
            // Template path: cond.value holds the SQL fragment and the value fills its %s slot via
            // String.format or its {0} slot via MessageFormat, e.g. "t.AGE > {0}" with linkTag AND
            // and value 18 gives " AND t.AGE > 18".
            if (StringUtils.isBlank(cond.equalTag()) && StringUtils.isNotBlank(cond.value())) {
                if (field.getType() == String.class || field.getType() == char.class || field.getType() == Character.class) {
                    // Character-typed values get single quotes doubled before formatting; numbers
                    // pass unchanged.
                    fieldValue = fieldValue.replace("'", "''");
                }
                if (StringUtils.isNotBlank(cond.formatType())) {
                    fieldValue = formatConditionData(fieldValue, cond.formatType());
                }
                String condVal = cond.value();
                String _fieldValue = conditionValueProcess(field, fieldValue, cond.toDate());
                if (condVal.contains("%s")) {
                    condition.append(" ").append(cond.linkTag()).append(" ").append(String.format(condVal, _fieldValue));
                } else {
                    condition.append(" ").append(cond.linkTag()).append(" ").append(MessageFormat.format(condVal, _fieldValue));
                }
            } else {
                condition.append(getTagLinkValue(false, cond.linkTag(), cond.equalTag(), cond.value(), field, fieldValue, cond.toDate(),cond.encryptConverter()));
            }
        } else if ("notNull".equals(cond.equalTag())) {
            condition.append(notNullProcess(cond.linkTag(), cond.value(), field));
        }
    }

    /**
     * Numbers and chars are returned as-is, booleans as 1 or 0, Dates quoted, Strings quoted only
     * when toDate is set, and any other type becomes an empty string.
     */
    private static String conditionValueProcess(Field field, String fieldValue, boolean toDate) {
        if (isBaseNumber(field.getType())) {
            return fieldValue;
        } else if (field.getType() != char.class && field.getType() != Character.class) {
            if (field.getType() != boolean.class && field.getType() != Boolean.class) {
                if (field.getType() == String.class) {
                    if(toDate){
                        return "'" + fieldValue + "'";
                    }
                    return fieldValue;
                } else if (field.getType() == Date.class) {
                    return dateValue(fieldValue);
                }
                return "";
            } else {
                return booleanProcess(fieldValue);
            }
        } else {
            return fieldValue;
        }
    }

    /**
     * Doubles embedded single quotes and wraps the result, e.g. O'Hara becomes 'O''Hara'.
     */
    public static String dateValue(String fieldValue) {
        return "'" + fieldValue.replace("'", "''") + "'";
    }

    /**
     * Only formatType "quote" changes the value, via StrUtil.withSingleQuote; any other type
     * returns it unchanged.
     */
    private static String formatConditionData(String fieldValue, String formatType) {
        String rs = fieldValue;
        if ("quote".equals(formatType)) {
            rs = StrUtil.withSingleQuote(fieldValue);
        }
        return rs;
    }

    /**
     * Builds " linkTag name op value" for one field, choosing operator and quoting from the
     * field's Java type. A blank tag defaults to "=" for numbers and chars, and for Strings to "="
     * when the name ends with ".ID" and otherwise to case-insensitive LIKE. Types not handled
     * below yield "".
     */
    private static String getTagLinkValue(boolean equals, String linkTag, String equalTag, String name, Field field, String fieldValue, boolean toDate,boolean encryptConverter) {
        String tag = equalTag;
        if (equals) {
            tag = "=";
        }
        // Tested against equalTag rather than tag, so notNull still applies when equals forced tag
        // to "=".
        if ("notNull".equals(equalTag)) {
            return notNullProcess(linkTag, name, field);
        } else if (isBaseNumber(field.getType())) {
            if (StringUtils.isBlank(tag)) {
                tag = "=";
            }
            // Numeric values go in unquoted, e.g. " AND t.AGE = 18".
            return " " + linkTag + " " + name + " " + tag + " " + fieldValue;
        } else if (field.getType() != char.class && field.getType() != Character.class) {
            if (field.getType() != boolean.class && field.getType() != Boolean.class) {
                if (field.getType() == String.class) {
                    if (StringUtils.isBlank(tag)) {
                        if (name.endsWith(".ID")) {
                            tag = "=";
                        } else {
                            tag = "LIKE";
                        }
                    }
                    // single quotes are doubled so the value stays inside its SQL literal
                    String escapedValue = fieldValue.replace("'", "''");
                    // LIKE lowers both sides and wraps the value in %...%; LIKEPRE matches values
                    // ending with the input and LIKEPOS values starting with it, both without
                    // lower().
                    if (StrUtil.toUpperCase(tag).equals("LIKE")) {
                        return " " + linkTag + " lower(" + name + ") " + tag + " lower('%" + escapedValue + "%')";
                    } else if (StrUtil.toUpperCase(tag).equals("LIKEPRE")) {
                        return " " + linkTag + " " + name + " LIKE '%" + escapedValue + "'";
                    } else if (StrUtil.toUpperCase(tag).equals("LIKEPOS")) {
                        return " " + linkTag + " " + name + " LIKE '" + escapedValue + "%'";
                    } else if (StrUtil.toUpperCase(tag).equals("IN") || StrUtil.toUpperCase(tag).equals("NOT IN")) {
                        return containInTagProcess(linkTag, name, tag, fieldValue,encryptConverter);
                    }
                    // toDate strings go through dateProcess, which quotes and escapes the raw
                    // value on its own.
                    if(toDate){
                        return dateProcess(linkTag, name, fieldValue, tag);
                    }
                    return " " + linkTag + " " + name + " " + tag + " '" + escapedValue + "'";
                } else if (field.getType() == Date.class) {
                    return dateProcess(linkTag, name, fieldValue, tag);
                }
                return "";
            } else {
                // Booleans always compare with "=", whatever the tag.
                return " " + linkTag + " " + name + " = " + booleanProcess(fieldValue);
            }
        } else {
            if (StringUtils.isBlank(tag)) {
                tag = "=";
            }
            return " " + linkTag + " " + name + " " + tag + " '" + fieldValue.replace("'", "''") + "'";
        }
    }

    /**
     * Lists under 1000 elements become one IN clause. Longer lists are cut into chunks of 999: IN
     * joins them as "(1=0 or (name IN (...)) or ...)", NOT IN as separate "linkTag (name NOT IN
     * (...))" terms. For 2000 values the chunks hold 999, 999 and 2. Each chunk's trailing comma
     * is discarded by split in withSingleQuote.
     */
    private static String containInTagProcess(String linkTag, String name, String tag, String fieldValue, boolean encryptConverter) {
        String[] array = fieldValue.split(",");
        int length = array.length;
        if (array.length < 1000) {
            return " " + linkTag + " " + name + " " + tag + " (" + withSingleQuote(fieldValue,encryptConverter) + ")";
        }
        List<String> fieldValueList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(array[i]).append(",");
            // Closes a chunk after elements 999, 1998 and so on.
            if ((i + 1) % 999 == 0) {
                fieldValueList.add(sb.toString());
                sb = new StringBuffer();
            }
        }
        // Keeps the last partial chunk.
        if (sb.length() > 0) {
            fieldValueList.add(sb.toString());
        }
        if ("IN".equals(StrUtil.toUpperCase(tag))) {
            sb = new StringBuffer(" " + linkTag + " (1=0 ");
            for (String fl : fieldValueList) {
                sb.append("or (").append(name).append(" ").append(tag).append(" (").append(withSingleQuote(fl,encryptConverter)).append("))");
            }
            sb.append(")");
        } else if ("NOT IN".equals(StrUtil.toUpperCase(tag))) {
            sb = new StringBuffer();
            for (String fl : fieldValueList) {
                sb.append(" ").append(linkTag).append(" (").append(name).append(" ").append(tag).append(" (").append(withSingleQuote(fl,encryptConverter)).append("))");
            }
        }
        return sb.toString();
    }

    /**
     * Splits on commas, optionally passes each element through FoldexUtil.encryptByRandomSey,
     * doubles its quotes and wraps it, so "a,b'c" gives 'a','b''c' before StrUtil.removeLastChar
     * is applied to the trailing comma.
     */
    public static String withSingleQuote(String str,boolean encryptConverter) {
        StringBuilder sb = new StringBuilder();
        String[] array = str.split(",");
        for (String s : array) {
            if (encryptConverter) {
                s = FoldexUtil.encryptByRandomSey(s);
            }
            sb.append("'").append(s.replace("'", "''")).append("',");
        }
        return StrUtil.removeLastChar(sb.toString());
    }

    /**
     * Only the exact string "true" maps to 1; anything else, including "TRUE", maps to 0.
     */
    private static String booleanProcess(String fieldValue) {
        return "true".equals(fieldValue) ? "1" : "0";
    }

    /**
     * For String columns an empty string also counts as absent, so the term checks both <> '' and
     * is not null.
     */
    private static String notNullProcess(String linkTag, String name, Field field) {
        if (field.getType() == String.class) {
            return " " + linkTag + " (" + name + " <> '' and " + name + " is not null)";
        }
        return " " + linkTag + " " + name + " is not null";
    }

    private static String dateProcess(String linkTag, String name, String fieldValue, String tag) {
        return " " + linkTag + " " + name + " " + tag + " " + dateValue(fieldValue);
    }

    /**
     * Unlike the rest this is an instance method; start and size are inserted as given into the
     * LIMIT/OFFSET text.
     */
    public String getPageSql(String tableName, String start, String size) {
        String sql = "SELECT * FROM " + tableName + "  limit " + size + " OFFSET " + start;
        return sql;
    }

    /**
     * Wraps the given column in TO_CHAR with the format matching the date granularity.
     */
    public static String dateToChar(String field, String dateType) {
        // A null dateType fails here with IllegalArgumentException before the switch; an unknown
        // one falls through to an empty format.
        Assert.notNull(dateType, "dateType must not be null!");
        String dateFormat = "";
        switch (dateType) {
            case DATE_TOCHAR_DAY:
                dateFormat = "yyyy-mm-dd";
                break;
            case DATE_TOCHAR_MONTH:
                dateFormat = "yyyy-mm";
                break;
            case DATE_TOCHAR_YEAR:
                dateFormat = "yyyy";
                break;
            case DATE_TOCHAR_HOUR:
                dateFormat = "yyyy-mm-dd hh24";
                break;
            default:
                break;
        }
        return "TO_CHAR(" + field + ",'" + dateFormat + "')";
    }

    /**
     * Replaces each :field placeholder with the item's property value: numbers as-is, booleans as
     * 1 or 0, Dates and other types quoted with doubled quotes. Blank values, names that are not
     * declared fields, and failed reads all become ''. The \b boundary keeps :id from matching
     * inside :idList.
     */
    public static String convertPreSQL(String sql, BaseItem item) {
        if (StringUtils.isNotBlank(sql)) {
            Matcher matcher = prePattern.matcher(sql);
            while (matcher.find()) {
                String fieldName = matcher.group().substring(1);
                try {
                    String fieldValue = ZkBeanUtil.getProperty(item, fieldName);
                    Field field = item.getClass().getDeclaredField(fieldName);
                    if (StringUtils.isNotBlank(fieldValue)) {
                        if (!SQLUtil.isBaseNumber(field.getType())) {
                            if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                                fieldValue = booleanProcess(fieldValue);
                            } else if (field.getType() == Date.class) {
                                fieldValue = dateValue(fieldValue);
                            } else {
                                fieldValue = "'" + fieldValue.replaceAll("'", "''") + "'";
                            }
                        }
                        // quoteReplacement keeps $ or \ in the value from being read as group
                        // references.
                        sql = sql.replaceAll(":" + fieldName + "\\b", Matcher.quoteReplacement(fieldValue));
                    } else {
                        sql = sql.replaceAll(":" + fieldName + "\\b", "''");
                    }
                } catch (Exception e) {
                    sql = sql.replaceAll(":" + fieldName + "\\b", "''");
                }
            }
        }
        return sql;
    }

    /**
     * Covers the six primitive numeric types and their wrappers; char, BigDecimal and BigInteger
     * are not counted as numbers.
     */
    public static boolean isBaseNumber(Class<?> cls) {
        return cls == long.class || cls == Long.class || cls == int.class || cls == Integer.class || cls == short.class || cls == Short.class || cls == double.class || cls == Double.class || cls == float.class || cls == Float.class || cls == byte.class || cls == Byte.class;
    }

}
