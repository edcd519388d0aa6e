/*
 * Filesystem helpers used by the tray code. `path` joins names and normalises separators.
 * `getRootPath` walks up from the working directory to the install root marked by `service` and
 * `jre8` directories. The copy, delete and search helpers recurse through directory trees. Most
 * methods log and swallow I/O errors, but the Base64 `saveFile` throws `ZKBusinessException`.
 * `renameTo` changes permissions through `ExecUtils.chmod` before renaming.
 */
package com.quanetia.tray.utils;

import com.quanetia.tray.bean.ZKBusinessException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DigestUtils;

public class FileUtils {

    private final static Logger log = LoggerFactory.getLogger(FileUtils.class);
    /**
     * Name of the subdirectory that holds thumbnails under a file's directory.
     */
    public final static String thumbPath = "thumb";
    /**
     * Separator that `path` normalises every run of slashes and backslashes to.
     */
    public final static String separator = "/";

    /**
     * Needs at least one argument when `args` is non-null; null yields "". Parts are joined with
     * "/" and each run of '/' or '\' collapses to one '/', so `path("C:\\a\\", "/b", "c")` becomes
     * "C:/a/b/c".
     */
    public static String path(String... args) {
        StringBuffer ret = new StringBuffer();
        if (args != null) {
            ret.append(args[0]);
            if (args.length > 1) {
                for (int i = 1; i < args.length; i++) {
                    ret.append("/");
                    ret.append(args[i]);
                }
            }
        }
        return ret.toString().replaceAll("[\\\\/]+", separator);
    }

    /**
     * Names the directory after the current time in milliseconds under the working directory.
     * `makeNew` clears any existing directory with that name.
     */
    public static String createTemp() {
        String tmp = FileUtils.path(System.getProperty("user.dir"), System.currentTimeMillis() + "");
        FileUtils.makeNew(tmp);
        return tmp;
    }

    /**
     * Returns false when the source is missing or the rename fails. On non-Windows systems
     * permissions are first set to 775 recursively.
     */
    public static boolean renameTo(String src, String dist) {
        File srcFile = new File(src);
        if (srcFile.exists()) {
            ExecUtils.chmod(srcFile.getAbsoluteFile().getParentFile().getPath(), src, "775");
            boolean ret = srcFile.renameTo(new File(dist));
            if (!ret) {
                log.error("rename failed : " + src);
            }
            return ret;
        }
        return false;
    }

    /**
     * Returns the first file whose name matches `<module>-<digits>.<anything>`, for example
     * "core-123.jar" but not "core-v1.jar" for module "core", or null when none match.
     */
    public static File getFile(File src, File[] files) {
        File dist = null;
        if (files != null && files.length > 0) {
            String moduleName = ModuleUtils.getModuleName(src.getName());
            for (File file : files) {
                if (file.getName().matches(moduleName + "-[\\d]+\\.(.)*")) {
                    dist = file;
                    break;
                }
            }
        }
        return dist;
    }

    /**
     * Reads as UTF-8 and joins lines with "\n", so CRLF files come back with LF. The whole text is
     * trimmed. On error, whatever was read so far is returned, possibly "".
     */
    public static String read(String fileName) {
        StringBuffer cont = new StringBuffer();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8.name()))) {
            String line = reader.readLine();
            while (line != null) {
                cont.append(line);
                cont.append("\n");
                line = reader.readLine();
            }
        } catch (Exception e) {
            log.error("Read File Error", e);
        }
        return cont.toString().trim();
    }

    /**
     * Returns false when the file could not be written; the error is logged.
     */
    public static boolean write(String filePath, String cont, boolean append) {
        try (FileOutputStream fos = new FileOutputStream(new File(filePath), append)) {
            fos.write(cont.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            log.error("Write File Error", e);
        }
        return false;
    }

    /**
     * Checks the given directory, then each ancestor in turn. Starting at `/opt/app/bin`, with
     * `service` and `jre8` inside `/opt/app`, it returns `/opt/app`. If no ancestor qualifies it
     * returns null.
     */
    public static String getRootPath(String path) {
        if (StringUtils.isBlank(path)) {
            path = System.getProperty("user.dir");
        }
        if (FileUtils.exists(FileUtils.path(path, "service")) && FileUtils.exists(FileUtils.path(path, "jre8"))) {
            return path;
        } else {
            File parent = new File(path).getParentFile();
            if (parent != null && parent.exists()) {
                return getRootPath(parent.getPath());
            }
        }
        return null;
    }

    /**
     * Creates parent directories and an empty target when needed. `FileOutputStream` then
     * truncates the target before the copy runs through a 2 MiB buffer.
     */
    protected static void copyFile(String oldPath, String newPath) throws IOException {
        File oldFile = new File(oldPath);
        File file = new File(newPath);
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        }
        try (FileInputStream in = new FileInputStream(oldFile); FileOutputStream out = new FileOutputStream(file)) {
            int readByte = 0;
            byte[] buffer = new byte[1024 * 2048];
            while ((readByte = in.read(buffer)) != -1) {
                out.write(buffer, 0, readByte);
            }
        }
    }

    /**
     * Does nothing when the source is missing; copy errors are logged, not thrown.
     */
    public static void copy(String src, String dist) {
        File srcFile = new File(src);
        if (srcFile.exists()) {
            try {
                if (srcFile.isDirectory()) {
                    copyDir(src, dist);
                } else if (srcFile.isFile()) {
                    copyFile(src, dist);
                }
            } catch (Exception e) {
                log.error("Copy File Error", e);
            }
        }
    }

    /**
     * Creates the target directory even for an empty source, then recurses into subdirectories and
     * copies files one by one.
     */
    protected static void copyDir(String sourcePath, String newPath) throws IOException {
        File file = new File(sourcePath);
        if (!file.exists()) {
            return;
        }

        String[] filePath = file.list();

        FileUtils.make(newPath);

        if (filePath != null) {
            for (String f : filePath) {
                if (isDirectory(path(sourcePath, f))) {
                    copyDir(path(sourcePath, f), path(newPath, f));
                }
                if (isFile(path(sourcePath, f))) {
                    copyFile(path(sourcePath, f), path(newPath, f));
                }
            }
        }
    }

    public static boolean isDirectory(String dir) {
        return new File(dir).isDirectory();
    }

    public static boolean isFile(String dir) {
        return new File(dir).isFile();
    }

    /**
     * Depth-first search that checks a directory before its children and returns the first
     * directory holding every listed name. Searching for "bin" and "lib" returns the first such
     * folder found. An empty name list gives null.
     */
    public static String findRootByFiles(File root, String... files) {
        if (root.isDirectory() && files != null && files.length > 0) {
            boolean found = true;
            for (String file : files) {
                if (!exists(path(root.getPath(), file))) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return root.getPath();
            } else {
                File[] list = root.listFiles();
                if (list != null) {
                    for (File f : list) {
                        String ret = findRootByFiles(f, files);
                        if (StringUtils.isNotBlank(ret)) {
                            return ret;
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * Creates all missing directories; a failed `mkdirs` is ignored.
     */
    public static void make(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Deletes the existing file or tree recursively, then recreates the path as an empty
     * directory.
     */
    public static void makeNew(String path) {
        File file = new File(path);
        if (file.exists()) {
            FileUtils.deleteFile(path);
        }
        file.mkdirs();
    }

    /**
     * Children are deleted before their directory because `File.delete` fails on a non-empty
     * directory.
     */
    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f.getPath());
                }
            }
            file.delete();
        }
    }


    /**
     * The filter must match a whole name. With ".*\\.log", every .log file in the tree is removed.
     * A directory itself is deleted only when its own name matches and it is empty by then.
     */
    public static void deleteFile(String fileName, String filter) {
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        if (file.isFile() && file.getName().matches(filter)) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f.getPath(), filter);
                }
            }
            if (file.getName().matches(filter)) {
                file.delete();
            }
        }
    }

    /**
     * Overwrites the target, because `FileOutputStream` truncates it. Errors are logged, not
     * thrown.
     */
    public static void saveFile(String file, InputStream is) {
        log.info("save file: " + file);
        byte[] b = new byte[1024];
        // The caller's stream is closed here, after the copy or a failed one.
        try (InputStream in = is; FileOutputStream fos = new FileOutputStream(new File(file))) {
            int len = -1;
            while ((len = in.read(b)) != -1) {
                fos.write(b, 0, len);
            }
        } catch (Exception e) {
            log.error("save file error", e);
        }
    }

    /**
     * The extension test ignores case. "Photo.PNG" in `dir` yields `dir/thumb/Photo.jpg`, and the
     * regex guarantees a dot exists for `lastIndexOf`.
     */
    public static void createThumbPic(File originalFile, String filePath, String fileName) {
        //detect whether the file is an image or not, and create thumbPic if matches
        if(fileName.toLowerCase().matches(".*?\\.(jpg|jpeg|png|bmp|gif)")) {
            String fullThumbPath = filePath + separator + thumbPath;
            fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";//Change the file name to jpg
            File thumbFile = new File(new File(fullThumbPath), fileName);
            if (!thumbFile.getParentFile().exists()) {
                thumbFile.getParentFile().mkdirs();
            }
            if (thumbFile.exists()) {
                thumbFile.delete();
            }
            ImgEncodeUtil.createZoomImage(originalFile, thumbFile);
        }
    }

    /**
     * Replaces any existing file with the decoded bytes. Invalid Base64 and I/O failures are
     * thrown as `ZKBusinessException`. The thumbnail is made only after the file is closed, and
     * the second close in `finally` has no effect.
     */
    public static void saveFile(String filePath, String fileName, String base64ImgStr, boolean thumbPic) {
        OutputStream out = null;
        try {
            File file = new File(new File(filePath), fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            // decode byte array
            out = new FileOutputStream(file);
            out.write(Base64.getDecoder().decode(base64ImgStr));
            out.flush();
            out.close();
            if(thumbPic) {
                createThumbPic(file, filePath, fileName);
            }
        } catch (Exception e) {
            throw new ZKBusinessException("Save File Error :" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    log.error("", e);
                }
            }
        }
    }

    public static boolean exists(String file) {
        return new File(file).exists();
    }

    /**
     * Adds to the caller's list, or to a new one when null. The regex must match the whole file
     * name, and a root that is itself a matching file is included.
     */
    public static List<File> findFiles(String root, String regex, List<File> files) {
        if (files == null) {
            files = new ArrayList<>();
        }
        File rootFile = new File(root);
        if (rootFile.isFile() && rootFile.getName().matches(regex)) {
            files.add(rootFile);
        } else if (rootFile.isDirectory()) {
            File[] children = rootFile.listFiles();
            if (children != null) {
                for (File f : children) {
                    findFiles(f.getPath(), regex, files);
                }
            }
        }
        return files;
    }


    /**
     * Returns the lowercase hex MD5 of the file's bytes, or null after logging on any error.
     */
    public static String getMd5(String path) {
        String md5 = null;
        try (FileInputStream inputStream = new FileInputStream(new File(path))) {
            md5 = DigestUtils.md5DigestAsHex(inputStream);
        } catch (Exception e) {
            log.error("get {} md5 error, {}", path, e.getMessage());
        }
        return md5;
    }

    /**
     * `mill` is milliseconds since the epoch; a missing file is skipped and the result of
     * `setLastModified` is ignored.
     */
    public static void setUpdateTime(String filePath, long mill) {
        File file = new File(filePath);
        if (file.exists()) {
            file.setLastModified(mill);
        }
    }


}
