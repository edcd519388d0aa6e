/*
 * Static helpers shared across the program, with no state beyond a logger and a date pattern
 * table. Most catch their own failures and only log them, while getDateTime reports unreadable
 * input as IllegalArgumentException.
 */
package com.quanetia.tray.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DigestUtils;

/**
 * 通用工具
 */
public class CommonUtils {
    private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);

    /**
     * Tried in order, and the first pattern that reads the whole text wins; a date-only text
     * matches only the last one and gives local midnight.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sleep ends early on interruption; restoring the flag lets callers further up still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 本机的IPv4地址，优先取非回环地址
     */
    public static String getLocalhost() {
        try {
            // Returns the first IPv4 address of the first interface that is up, not loopback and
            // not virtual, in the order the platform lists interfaces.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            log.error("get localhost error", e);
        }
        return "127.0.0.1";
    }

    public static String md5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isLinux() {
        return System.getProperty("os.name").toLowerCase().contains("linux");
    }

    public static boolean isWindow() {
        return System.getProperty("os.name").toLowerCase().contains("windows");
    }

    /**
     * 执行函数，出错时记录日志
     */
    public static void catchFunction(Consumer<Object> function) {
        catchFunction(function, null);
    }

    /**
     * 执行函数，出错时记录日志并执行备用函数
     */
    public static void catchFunction(Consumer<Object> function, Consumer<Object> fallback) {
        try {
            // The function always gets null; only the fallback receives an argument, the caught
            // exception. Errors are not caught.
            function.accept(null);
        } catch (Exception e) {
            log.error("", e);
            if (fallback != null) {
                fallback.accept(e);
            }
        }
    }

    /**
     * 当前时间，用作备份目录名，按名称排序即按时间排序
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * 把日期、时间戳、毫秒数或日期文本转成毫秒数
     */
    public static long getDateTime(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Null becomes the text null here, which is neither digits nor a date, so it ends in
        // IllegalArgumentException.
        String text = String.valueOf(value).trim();
        // Digits only: 1700000000000 is read as milliseconds, while a minus sign, a decimal point
        // or empty text moves on to the date patterns; digit strings above Long.MAX_VALUE throw
        // NumberFormatException.
        if (StringUtils.isNumeric(text)) {
            return Long.parseLong(text);
        }
        try {
            return DateUtils.parseDate(text, DATE_PATTERNS).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unknown date: " + text, e);
        }
    }
}
