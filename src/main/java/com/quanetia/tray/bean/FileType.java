/*
 * Lists the file kinds handled by sync, each with its file-name extension including the leading
 * dot.
 */
package com.quanetia.tray.bean;

/**
 * 同步的文件类型
 */
public enum FileType {
    JPEG(".jpg");

    private final String ext;

    FileType(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }
}
