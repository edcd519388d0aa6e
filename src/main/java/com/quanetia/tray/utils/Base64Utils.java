/*
 * Converts between Java strings and Base64 text through UTF-8 bytes, using the standard
 * java.util.Base64 encoder and decoder. A null input gives a null result in both directions.
 */
package com.quanetia.tray.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Base64Utils {
    private static final Logger log = LoggerFactory.getLogger(Base64Utils.class);

    /**
     * 编码
     */
    public static String encode(String str) {
        // Example: "ab" becomes bytes 0x61 0x62. Their 16 bits split into 6-bit groups 24, 22 and
        // 8 plus padding, which gives "YWI=".
        byte[] textByte = null;
        String encodedText = null;
        try {
            if (str != null) {
                textByte = str.getBytes(StandardCharsets.UTF_8.name());
                encodedText = encodeByte(textByte);
            }
        } catch (UnsupportedEncodingException e) {
            log.error("", e);
        }
        return encodedText;
    }

    private static String encodeByte(byte[] data) {
        String encodedText = null;
        if (data != null) {
            encodedText = Base64.getEncoder().encodeToString(data);
        }
        return encodedText;
    }

    /**
     * 解码
     */
    private static byte[] decodeByte(String str) {
        byte[] textByte = null;
        if (str != null) {
            // Input that is not valid Base64 makes the decoder throw IllegalArgumentException.
            // decode catches only UnsupportedEncodingException, so this exception reaches the
            // caller.
            textByte = Base64.getDecoder().decode(str);
        }
        return textByte;
    }

    public static String decode(String str) {
        byte[] textByte = null;
        String encodedText = null;
        try {
            if (str != null) {
                textByte = decodeByte(str);
                // The decoded bytes are read as UTF-8, so "YWI=" returns "ab".
                encodedText = new String(textByte, StandardCharsets.UTF_8.name());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedText;
    }




}
