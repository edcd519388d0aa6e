/*
 * Runs commands through the platform shell (`/bin/sh -c` on Linux, `cmd /c` otherwise), returning
 * standard output and logging standard error, and builds service start, stop and reinstall helpers
 * on top of that. The service's parameter block is read either from `Config/app.params` on Linux
 * or from the Windows service tool's output. It is then Base64-decoded and parsed from JSON into a
 * `TrayParamsItem`. `encrypt` does the reverse encoding when the service is reinstalled. The
 * database and Redis passwords go through the decryption call only when the caller asks for it.
 */
package com.quanetia.tray.utils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanetia.tray.vo.TrayParamsItem;
import com.quanetia.zkbiosecurity.guard.foldex.utils.FoldexUtil;

import java.io.File;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecUtils {
    private final static Logger log = LoggerFactory.getLogger(ExecUtils.class);

    /**
     * Returns `pwd` unchanged unless the item's `pwdEncrypt` flag is "1" and the value ends with
     * "=="; when the flag is "1", `pwd` must be non-null because `endsWith` is called on it.
     */
    public static String getDecryptPwd(TrayParamsItem item, String pwd) {
        if("1".equals(item.getPwdEncrypt())) {
            if(pwd.endsWith("==")) {
                return FoldexUtil.decryptInstallDate(pwd);
            }
        }
        return pwd;
    }

    /**
     * Returns the encoded parameter text, or null or blank when it cannot be obtained. On Linux a
     * read error is logged and null is returned; on Windows a blank command output is returned as
     * is.
     */
    private synchronized static String getParamString() {
        String root = FileUtils.getRootPath(null);
        if (CommonUtils.isLinux()) {
            try {
                return FileUtils.read(FileUtils.path(root, "Config", "app.params")).trim();
            } catch (Exception e) {
                log.error("getParamString error", e);
            }
        } else {
            String ret = ExecUtils.exec("cd \"" + root + "/service\" && nssm.exe get \"BioPlatform Core Service\" AppParameters");
            if (StringUtils.isNotBlank(ret)) {
                log.info(ret);
                // Takes the second space-separated token and the text after its first '='. For
                // example, output "x key=abc" gives "key=abc" and then "abc". This works because
                // `encrypt` strips every '=' from the stored value.
                return ret.split(" ")[1].split("=")[1].trim();
            }
            return ret;
        }
        return null;
    }

    /**
     * The whole `cmd` string is handed to the shell, so any quoting is the caller's job (`chmod`
     * quotes through `shellQuote`). On an exception the result is whatever was collected, which is
     * an empty string if the failure came before output was read.
     */
    public static String exec(String cmd) {
        log.debug("cmd: " + cmd);
        StringBuffer result = new StringBuffer();
        Process p = null;
        try {
            Runtime rt = Runtime.getRuntime();
            if (CommonUtils.isLinux()) {
                p = rt.exec(new String[]{"/bin/sh", "-c", cmd});
            } else {
                p = rt.exec("cmd /c " + cmd);
            }
            // Both output streams are started before waitFor, so a child that fills its pipe is
            // still read while it runs; both are joined before the output is read.
            DealProcessSream dis = new DealProcessSream(p.getInputStream());
            DealProcessSream des = new DealProcessSream(p.getErrorStream());
            dis.start();
            des.start();
            p.waitFor();
            dis.join();
            des.join();
            // Error output is only logged; callers receive standard output alone.
            if (StringUtils.isNotBlank(des.getResult())) {
                log.error(des.getResult().toString());
            }
            result = dis.getResult();

        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return result.toString();
    }

    public static TrayParamsItem getNParams() {
        return getNParams(false);
    }

    /**
     * Dev mode short-circuits to mock data, and a blank parameter string yields
     * `TrayParamsItem.init()`. Otherwise the text is decoded with the platform charset and parsed.
     * Passwords are left as stored unless `decrypt` is true.
     */
    public static TrayParamsItem getNParams(boolean decrypt) {
        if (MockUtils.isDevMode()) {
            return MockUtils.getNParams();
        }
        String paramStr = getParamString();
        if (StringUtils.isBlank(paramStr)) {
            return TrayParamsItem.init();
        }
        Base64.Decoder decode = Base64.getDecoder();
        // `Base64.getDecoder()` accepts input without '=' padding, which is the form `encrypt`
        // produces.
        paramStr = new String(decode.decode(paramStr.getBytes()));
        TrayParamsItem params = JSONObject.parseObject(paramStr, TrayParamsItem.class);
        if(decrypt) {
            params.setDbPwd(getDecryptPwd(params, params.getDbPwd()));
            params.setRedisPwd(getDecryptPwd(params, params.getRedisPwd()));
        }
        return params;
    }

    /**
     * Windows only: runs the service batch file from `<root>/service` with `cmd` appended as its
     * arguments. It returns null on other systems.
     */
    public static String execService(String cmd) {
        if (CommonUtils.isWindow()) {
            String root = FileUtils.getRootPath(null);
            cmd = "cd \"" + root + "/service\" && zkbiosecurity.bat " + cmd;
            return ExecUtils.exec(cmd);
        }
        return null;
    }

    /**
     * Returns null when the file is absent. For `execBat("C:/a/run.bat", "x", "", "y")` the
     * command is `cd "C:/a" && "run.bat" x y`, because blank parameters are skipped and the rest
     * are appended unquoted.
     */
    public static String execBat(String bat, String... params) {
        if (FileUtils.exists(bat)) {
            File batFile = new File(bat);
            StringBuffer cmd = new StringBuffer("cd \"");
            cmd.append(batFile.getParentFile().getPath());
            cmd.append("\" && \"");
            cmd.append(batFile.getName());
            cmd.append("\"");
            if (params != null && params.length > 0) {
                for (String param : params) {
                    if (StringUtils.isNotBlank(param)) {
                        cmd.append(" ");
                        cmd.append(param);
                    }
                }
            }
            return ExecUtils.exec(cmd.toString());
        }
        return null;
    }

    /**
     * The new parameters are encoded first, then the server is stopped, the service removed, and
     * the service reinstalled with the port and the encoded parameters, in that order.
     */
    public static void rebootService(TrayParamsItem params) {
        if (CommonUtils.isWindow()) {
            String newParams = encrypt(params);
            //old system, If you need to restart
            execBatOld("stopserver.bat");
            //Reload the service and write to the params javaOpts
            ExecUtils.execService("remove ZKBioServer");
            ExecUtils.execService("install ZKBioServer " + params.getPort() + " " + newParams);
        }
    }

    /**
     * Serialises with null strings written as "" and Base64-encodes the result. Every '=' is then
     * removed: "abcd" encodes to "YWJjZA==" and is returned as "YWJjZA".
     */
    public static String encrypt(TrayParamsItem params) {
        Base64.Encoder encoder = Base64.getEncoder();
        String newParams = encoder.encodeToString(com.alibaba.fastjson.JSONObject.toJSONString(params, SerializerFeature.WriteNullStringAsEmpty).getBytes());
        newParams = newParams.replaceAll("=", "");
        return newParams;
    }

    //To see what bat the execution does, it is returned without modifying the script
    public static String execBatOld(String batPath) {
        String resStr;
        Process pro = null;
        try {
            pro = Runtime.getRuntime().exec(batPath);
            DealProcessSream dis = new DealProcessSream(pro.getInputStream());
            DealProcessSream des = new DealProcessSream(pro.getErrorStream());
            dis.start();
            des.start();
            pro.waitFor();
            dis.join();
            des.join();
            resStr = dis.getResult().toString();
            log.error(des.getResult().toString());
        } catch (Exception e) {
            resStr = "error";
            log.error("Perform bat script failure", e);
        } finally {
            if (pro != null) {
                pro.destroy();
            }
        }
        return resStr;
    }

    /**
     * On Linux it runs `stopserver.sh` from the working directory through bash; otherwise it runs
     * `stopserver.bat` without a shell.
     */
    public static void stopServer() {
        if (CommonUtils.isLinux()) {
            String cmd = FileUtils.path(System.getProperty("user.dir"), "stopserver.sh");
            ExecUtils.exec("bash " + cmd);
        } else {
            ExecUtils.execBatOld("stopserver.bat");
        }
    }

    /**
     * Mirrors `stopServer`, using `startserver.sh` or `startserver.bat`.
     */
    public static void startServer() {
        if (CommonUtils.isLinux()) {
            String cmd = FileUtils.path(System.getProperty("user.dir"), "startserver.sh");
            ExecUtils.exec("bash " + cmd);
        } else {
            ExecUtils.execBatOld("startserver.bat");
        }
    }


    /**
     * Does nothing on Windows. Otherwise all three arguments are single-quoted before reaching the
     * shell, and the mode is applied recursively.
     */
    public static void chmod(String srcDir, String file, String val) {
        if (CommonUtils.isWindow()) {
            return;
        }
        String cmd = "cd " + shellQuote(srcDir) + " && chmod -R " + shellQuote(val) + " " + shellQuote(file);
        ExecUtils.exec(cmd);
    }

    /**
     * Wraps the value in single quotes and rewrites each embedded quote as '\'', so `it's` becomes
     * `'it'\''s'`; null becomes ''.
     */
    private static String shellQuote(String arg) {
        return "'" + (arg == null ? "" : arg).replace("'", "'\\''") + "'";
    }
}
