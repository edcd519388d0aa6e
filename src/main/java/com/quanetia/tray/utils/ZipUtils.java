/*
 * Extracts a zip file into a directory, creating folders as needed and overwriting files already
 * there.
 */
package com.quanetia.tray.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtils {

    /**
     * 把 zip 文件解压到目录 dest 下，保持目录结构
     */
    public static void unzip(String zip, String dest) throws IOException {
        File destDir = new File(dest).getCanonicalFile();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName()).getCanonicalFile();
                // Every entry's canonical path must stay under destDir: an entry named ../x
                // resolves outside it and stops extraction with IOException, while entries written
                // before it remain on disk.
                if (!target.toPath().startsWith(destDir.toPath())) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // The result of mkdirs is not checked; a folder that could not be made shows
                    // up as a failure of Files.copy.
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
