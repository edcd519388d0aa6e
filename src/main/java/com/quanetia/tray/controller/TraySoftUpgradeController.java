/*
 * Lets a user list, apply and roll back jar upgrades under the directory returned by
 * FileUtils.getRootPath. Every upgrade gets a folder under backJar named by
 * CommonUtils.getCurrentDate, and its update.txt holds the user's comment, a "[new]" marker, and
 * then a comma list of jars that had no earlier copy. upload calls ExecUtils.stopServer, writes
 * that header, and stores the uploaded files in a temp folder through transferToLocal; resolveJar
 * then puts each jar in place with updateFile, which files any replaced jar into the backup
 * folder. rollback reverses this from one backup folder, and index lists those folders; stopServer
 * and startServer bracket every file change.
 */
package com.quanetia.tray.controller;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.remote.TraySoftUpgradeRemote;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.utils.ExecUtils;
import com.quanetia.tray.utils.FileUtils;
import com.quanetia.tray.utils.ZipUtils;
import com.quanetia.tray.vo.TrayUpgradeItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class TraySoftUpgradeController extends BaseController implements TraySoftUpgradeRemote {
    private static final Logger log = LoggerFactory.getLogger(TraySoftUpgradeController.class);

    @Override
    public ModelAndView index() {
        // With a blank root nothing is listed and the page renders with no "records" attribute.
        String root = FileUtils.getRootPath(null);
        if (StringUtils.isNotBlank(root)) {
            File backDir = new File(FileUtils.path(root,"backJar"));
            if (backDir.exists()) {
                File[] files = backDir.listFiles();
                if (files != null && files.length > 0) {
                    List<TrayUpgradeItem> items = new ArrayList<>();
                    for (File file : files) {
                        if (file.isDirectory()) {
                            TrayUpgradeItem item = new TrayUpgradeItem();
                            String cont = FileUtils.read(FileUtils.path(file.getPath(),"update.txt"));
                            // The -1 limit keeps trailing empty parts, and index 0 is the text
                            // before the first "[new]", e.g. "fix login\n[new]\na.jar," gives "fix
                            // login\n"; a file with no marker is shown whole.
                            item.setComment(cont.split("\\[new]", -1)[0]);
                            item.setTime(file.getName());
                            items.add(item);
                        }
                    }
                    Collections.sort(items, Comparator.comparing(TrayUpgradeItem::getTime));
                    request.setAttribute("records", items);
                }
            }
        }
        return new ModelAndView("html/jarupdate/jarupdate");
    }

    /**
     * Returns the temp folder holding the uploaded jars and the contents of any uploaded zips, or
     * null after deleting it when any file throws, so one bad file discards the files stored
     * before it too; files ending neither in "zip" nor ".jar" are skipped.
     */
    private String transferToLocal(TrayUpgradeItem item) {
        String temp = FileUtils.createTemp();
        if (Objects.isNull(item.getJars())) {
            return temp;
        }
        for (MultipartFile file : item.getJars()) {
            try {
                if (StringUtils.isNotBlank(file.getOriginalFilename()) && file.getOriginalFilename().endsWith("zip")) {
                    String zipFile = FileUtils.path(temp, file.getOriginalFilename());
                    // A name such as "../x.zip" resolves outside temp and is skipped without
                    // error.
                    if (!isInside(new File(temp), new File(zipFile))) {
                        continue;
                    }
                    file.transferTo(new File(zipFile));
                    ZipUtils.unzip(zipFile, temp);
                    // Only the extracted contents stay behind for the jar search in resolveJar.
                    FileUtils.deleteFile(zipFile);
                } else if (file.getOriginalFilename().endsWith(".jar")) {
                    File jarFile = new File(FileUtils.path(temp, file.getOriginalFilename()));
                    if (!isInside(new File(temp), jarFile)) {
                        continue;
                    }
                    file.transferTo(jarFile);
                }
            } catch (Exception e) {
                log.error("", e);
                FileUtils.deleteFile(temp);
                return null;
            }
        }
        return temp;
    }

    /**
     * Compares canonical paths plus a separator, so "/a/tmp2/x" is not inside "/a/tmp" and base
     * itself is not inside base; an IOException counts as outside.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * If dist exists it goes into back and is made mode 775; otherwise its name plus a comma is
     * appended after the "[new]" marker so rollback can delete it. src is then placed in dist's
     * parent folder under src's own name, so when dist has a different name the new file keeps the
     * uploaded name.
     */
    private void updateFile(String src, String dist, String back) {
        File distFile = new File(dist);
        File srcFile = new File(src);
        if (distFile.exists()) {
            FileUtils.renameTo(dist, FileUtils.path(back, distFile.getName()));
            ExecUtils.chmod(back, FileUtils.path(back, distFile.getName()), "775");
        } else {
            FileUtils.write(FileUtils.path(back, "update.txt"), distFile.getName() + ",", true);
        }
        FileUtils.renameTo(src, FileUtils.path(distFile.getParentFile().getPath(), srcFile.getName()));
        ExecUtils.chmod(distFile.getParentFile().getPath(), FileUtils.path(distFile.getParentFile().getPath(), srcFile.getName()), "775");
    }

    /**
     * The lib/jar listing is taken once before the loop; zkbiosecurity-startup.jar always targets
     * the service folder, other jars target the lib file FileUtils.getFile returns for them, or a
     * new path in lib/jar when it returns null.
     */
    private void resolveJar(String root, String temp, String backup) {
        List<File> files = FileUtils.findFiles(temp, "(.)*\\.jar", null);
        if (files.size() > 0) {
            File[] libs = new File(FileUtils.path(root, "service", "zkbiosecurity", "lib", "jar")).listFiles();
            for (File jar : files) {
                String dist;
                if ("zkbiosecurity-startup.jar".equals(jar.getName())) {
                    dist = FileUtils.path(root, "service", "zkbiosecurity", "zkbiosecurity-startup.jar");
                } else {
                    File distFile = FileUtils.getFile(jar, libs);
                    if (distFile != null) {
                        dist = distFile.getPath();
                    } else {
                        dist = FileUtils.path(root, "service", "zkbiosecurity", "lib", "jar", jar.getName());
                    }
                }
                updateFile(jar.getPath(), dist, backup);
            }
        }
    }

    @Override
    public ZKResultMsg upload(TrayUpgradeItem item) {
        String root = FileUtils.getRootPath(null);
        if (StringUtils.isNotBlank(root)) {
            // Two uploads that get the same date string share one backup folder.
            String back = FileUtils.path(root, "backJar", CommonUtils.getCurrentDate());
            FileUtils.makeNew(back);
            ExecUtils.stopServer();
            // 更新文本文件
            FileUtils.write(FileUtils.path(back, "update.txt"), item.getComment() + "\n[new]\n", false);
            String temp = transferToLocal(item);
            if (temp == null) {
                // an upload that could not be stored or unzipped replaces nothing
                FileUtils.deleteFile(back);
                ExecUtils.startServer();
                return ZKResultMsg.failMsg();
            }
            resolveJar(root, temp, back);
            FileUtils.deleteFile(temp);
            ExecUtils.startServer();
        }
        // A blank root also returns a plain success result without changing any file.
        return new ZKResultMsg();
    }

    @Override
    public ZKResultMsg rollback(String id) {
        String root = FileUtils.getRootPath(null);
        if (StringUtils.isNotBlank(root)) {
            File backDir = new File(FileUtils.path(root,"backJar",id));
            if (isInside(new File(FileUtils.path(root,"backJar")), backDir) && backDir.exists()) {
                ExecUtils.stopServer();
                String libs = FileUtils.path(root, "service", "zkbiosecurity", "lib", "jar");
                String cont = FileUtils.read(FileUtils.path(backDir.getPath(),"update.txt"));
                if (StringUtils.isNotBlank(cont)) {
                    // nothing follows [new] when every uploaded jar replaced an older one
                    String[] parts = cont.split("\\[new]");
                    String news = parts.length > 1 ? parts[1] : "";
                    if (StringUtils.isNotBlank(news)) {
                        String[] jars = news.split(",");
                        for (String jar: jars) {
                            if (StringUtils.isNotBlank(jar)) {
                                FileUtils.deleteFile(FileUtils.path(libs, jar.trim()));
                            }
                        }
                    }
                }
                // Only .jar entries are restored, so update.txt stays; a lib jar first deletes the
                // file getFile matches, since the backup copy may carry another name.
                File[] files = backDir.listFiles();
                if (files != null && files.length > 0) {
                    File[] libFiles = new File(libs).listFiles();
                    for (File file: files) {
                        if (file.getName().matches("(.)*\\.jar")) {
                            String dist;
                            if ("zkbiosecurity-startup.jar".equals(file.getName())) {
                                dist = FileUtils.path(root, "service", "zkbiosecurity", "zkbiosecurity-startup.jar");
                            } else {
                                File distFile = FileUtils.getFile(file, libFiles);
                                if (distFile != null) {
                                    distFile.delete();
                                }
                                dist = FileUtils.path(libs, file.getName());
                            }
                            FileUtils.renameTo(file.getPath(), dist);
                        }
                    }
                }
                // Removing the folder drops this upgrade from the index list.
                FileUtils.deleteFile(backDir.getPath());
                ExecUtils.startServer();
            }
        }
        return ZKResultMsg.succseeMsg();
    }
}
