/*
 * Runs as a thread that drains one InputStream, decoding it as GBK text. Lines are appended to a
 * StringBuffer with NUL characters removed and a "\n" after each line. A caller starts the thread
 * and should wait for it to finish before reading getResult.
 */
package com.quanetia.tray.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DealProcessSream extends Thread {

    private static final Logger log = LoggerFactory.getLogger(DealProcessSream.class);

    private InputStream inputStream = null;

    /**
     * run assigns a new buffer before reading. A reference taken from getResult before the thread
     * starts is therefore not the one that gets filled.
     */
    private StringBuffer result;

    public DealProcessSream(InputStream inputStream) {
        this.inputStream = inputStream;
        this.result = new StringBuffer();
    }

    public StringBuffer getResult() {
        return result;
    }

    /**
     * Drops NUL characters and keeps every other character as decoded.
     */
    private String trim(String s) {
        // Example: "a\0b" yields "ab".
        StringBuffer ret = new StringBuffer();
        char[] t = s.toCharArray();
        for (int i = 0; i < t.length; i++) {
            if (t[i] != 0)
                ret.append(t[i]);
        }
        return ret.toString();
    }

    @Override
    public void run() {
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        try {
            // Decoding as GBK means bytes in any other encoding come out as the wrong characters,
            // except for plain ASCII.
            inputStreamReader = new InputStreamReader(inputStream, "GBK");
            br = new BufferedReader(inputStreamReader);
            result = new StringBuffer();
            String line;
            // readLine strips "\n" and "\r\n" endings, so the input "x\r\ny" is stored as
            // "x\ny\n".
            while ((line = br.readLine()) != null) {
                log.debug(line);
                result.append(trim(line)).append("\n");
            }
        } catch (IOException ioe) {
            log.error("", ioe);
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader and the process stream
                // beneath it.
                if (br != null) {
                    br.close();
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                log.error("", e);
            }
        }
    }

}
