/*
 * Drives the running tray app over HTTP as an admin and checks three features by their effect on
 * files under the test install root: the database settings page, certificate upload, and module
 * jar upgrade with rollback. Multipart posts go through a RestTemplate that carries the
 * WebClient's session cookie. Each uploaded part is an in-memory resource with a filename
 * attached. Scripts the app runs are replaced by one-liners that touch a marker file in the tray
 * dir, so a test proves a script ran when its marker exists. The upgrade test runs its steps in a
 * fixed order, and each step checks the state the previous one left.
 */
package com.quanetia.tray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quanetia.tray.utils.DBUtils;
import com.quanetia.tray.utils.ExecUtils;
import com.quanetia.tray.vo.TrayParamsItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * J9 database settings, J17 certificate, J18 upgrade and rollback, on the test install root.
 */
class SettingsCertUpgradeTest {

    @BeforeAll
    static void start() throws Exception {
        TrayTestApp.start();
    }

    /**
     * A plain ByteArrayResource has no filename, and Spring's form converter writes a part as a
     * file upload only when it has one. The name given here is what the server judges the upload
     * by, for example server.pem against server.crt.
     */
    private static ByteArrayResource file(String name, String content) {
        return new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    /**
     * RestTemplate does not share the WebClient's session, so the admin's cookie is copied into
     * the headers by hand. Returns the raw response body for the caller to parse.
     */
    private static String multipart(WebClient web, String path, MultiValueMap<String, Object> parts) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.set("Cookie", web.cookie);
        return new RestTemplate().postForObject(TrayTestApp.url(path), new HttpEntity<>(parts, headers), String.class);
    }

    /**
     * Overwrites the named script in the tray dir with one line that touches the marker next to
     * it. The marker path is single-quoted so that spaces in the test root stay one argument.
     */
    private static void script(String name, String marker) throws Exception {
        Files.write(new File(TrayTestApp.trayDir, name).toPath(),
                ("touch '" + new File(TrayTestApp.trayDir, marker) + "'\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void settingsAreTestedSavedEncryptedAndRebootRunsRestartScript() throws Exception {
        WebClient web = WebClient.admin();
        // The settings page is expected to prefill the current database name.
        assertTrue(web.get("/databaseSetting.do").contains("value=\"" + TrayTestApp.DB + "\""));
        // Only the password is sent, and the test expects the other connection fields to come from
        // the current settings. Port 1 should have nothing listening, so the second call is
        // expected to fail.
        assertEquals("ok", JSONObject.parseObject(web.post("/databaseSetting.do?testConnect", "newDbPwd=postgres")).getString("ret"));
        assertEquals("fail", JSONObject.parseObject(web.post("/databaseSetting.do?testConnect", "dbPort=1")).getString("ret"));

        // Saving with pwdEncrypt=1 must report data true before the stored file is checked.
        JSONObject res = JSONObject.parseObject(web.post("/databaseSetting.do?edit", "pwdEncrypt=1&newDbPwd=postgres&systemLanguage=en_US"));
        assertEquals(Boolean.TRUE, res.getBoolean("data"));
        // Config/app.params holds Base64 text of a JSON object. After decoding, db_pwd must end in
        // == and must not contain the plain password, while getNParams(true) must still return the
        // plain value.
        String saved = new String(Base64.getDecoder().decode(new String(Files.readAllBytes(
                new File(TrayTestApp.root, "Config/app.params").toPath())).trim()), StandardCharsets.UTF_8);
        String pwd = JSONObject.parseObject(saved).getString("db_pwd");
        assertTrue(pwd.endsWith("==") && !pwd.contains("postgres"), pwd);
        TrayParamsItem params = ExecUtils.getNParams(true);
        assertEquals("postgres", params.getDbPwd());
        assertEquals(TrayTestApp.DB, params.getDbName());
        // The saved, encrypted settings must still open a connection.
        assertTrue(DBUtils.testConnect(ExecUtils.getNParams()));

        // The marker is checked as soon as the reboot post returns, so restart.sh has to have run
        // by then.
        script("restart.sh", "restarted");
        web.post("/databaseSetting.do?reboot", "");
        assertTrue(new File(TrayTestApp.trayDir, "restarted").exists());
        // a command's whole output is read, also when it ends before its readers do
        assertTrue(ExecUtils.exec("seq 1 50000").endsWith("\n49999\n50000\n"));
    }

    @Test
    void certificateIsPlacedWithABackupAndOnlyCrtIsTaken() throws Exception {
        // Seeds the ssl dir with old.crt so the test can follow where the old contents go.
        File ssl = new File(TrayTestApp.root, "service/zkbiosecurity/ssl");
        ssl.mkdirs();
        Files.write(new File(ssl, "old.crt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        WebClient web = WebClient.admin();

        MultiValueMap<String, Object> pem = new LinkedMultiValueMap<>();
        pem.add("cert", file("server.pem", "pem"));
        // A .pem upload is refused and must leave the existing certificate untouched.
        assertEquals("fail", JSONObject.parseObject(multipart(web, "/trayCert.do?edit", pem)).getString("ret"));
        assertTrue(new File(ssl, "old.crt").exists());

        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("cert", file("server.crt", "crt"));
        parts.add("key", file("server.key", "key"));
        // A crt with its key is accepted. The new files and changeSSL.bat end up in ssl, old.crt
        // is gone, and the old contents sit in exactly one sibling dir whose name starts with
        // ssl-back-.
        assertEquals("ok", JSONObject.parseObject(multipart(web, "/trayCert.do?edit", parts)).getString("ret"));
        assertTrue(new File(ssl, "server.crt").exists() && new File(ssl, "server.key").exists());
        assertTrue(new File(ssl, "changeSSL.bat").exists());
        assertFalse(new File(ssl, "old.crt").exists());
        File[] backups = ssl.getParentFile().listFiles((dir, name) -> name.startsWith("ssl-back-"));
        assertEquals(1, backups.length);
        assertTrue(new File(backups[0], "old.crt").exists());

        // A crt sent without a key is also accepted.
        MultiValueMap<String, Object> crtOnly = new LinkedMultiValueMap<>();
        crtOnly.add("cert", file("other.crt", "crt"));
        assertEquals("ok", JSONObject.parseObject(multipart(web, "/trayCert.do?edit", crtOnly)).getString("ret"));
        assertTrue(new File(ssl, "other.crt").exists());
    }

    @Test
    void upgradeReplacesTheModuleJarAndRollbackPutsItBack() throws Exception {
        // The jar dir starts with demo-module-1.0.0.jar, and uploading demo-module-1.0.1.jar is
        // expected to remove it. new-module-2.0.jar has no older jar, so it is only added.
        File libs = new File(TrayTestApp.root, "service/zkbiosecurity/lib/jar");
        libs.mkdirs();
        Files.write(new File(libs, "demo-module-1.0.0.jar").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // The stop and start markers prove that the upgrade stopped the server and started it
        // again.
        script("stopserver.sh", "stopped");
        script("startserver.sh", "started");
        WebClient web = WebClient.admin();

        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("comment", "first upgrade");
        parts.add("jars", file("demo-module-1.0.1.jar", "new"));
        parts.add("jars", file("new-module-2.0.jar", "added"));
        assertEquals("ok", JSONObject.parseObject(multipart(web, "/traySoftUpgrade.do?upload", parts)).getString("ret"));
        assertTrue(new File(libs, "demo-module-1.0.1.jar").exists() && new File(libs, "new-module-2.0.jar").exists());
        assertFalse(new File(libs, "demo-module-1.0.0.jar").exists());
        assertTrue(new File(TrayTestApp.trayDir, "stopped").exists() && new File(TrayTestApp.trayDir, "started").exists());
        // backJar gets one dir per upgrade holding the jars it replaced, and the upgrade page
        // lists the upload's comment.
        File[] backups = new File(TrayTestApp.root, "backJar").listFiles();
        assertEquals(1, backups.length);
        assertTrue(new File(backups[0], "demo-module-1.0.0.jar").exists());
        assertTrue(web.get("/traySoftUpgrade.do").contains("first upgrade"));

        // Rollback takes the backup dir's name as its id. It is expected to restore 1.0.0, remove
        // both uploaded jars including the newly added module, and delete the backup dir.
        assertEquals("ok", JSONObject.parseObject(web.post("/traySoftUpgrade.do?rollback", "id=" + backups[0].getName())).getString("ret"));
        assertTrue(new File(libs, "demo-module-1.0.0.jar").exists());
        assertFalse(new File(libs, "demo-module-1.0.1.jar").exists() || new File(libs, "new-module-2.0.jar").exists());
        assertFalse(backups[0].exists());

        // An upload with an empty comment must still render the page with status 200 and the new
        // backup's data-id.
        MultiValueMap<String, Object> noComment = new LinkedMultiValueMap<>();
        noComment.add("comment", "");
        noComment.add("jars", file("demo-module-1.0.1.jar", "new"));
        assertEquals("ok", JSONObject.parseObject(multipart(web, "/traySoftUpgrade.do?upload", noComment)).getString("ret"));
        String page = web.get("/traySoftUpgrade.do");
        assertEquals(200, web.status);
        assertTrue(page.contains("data-id=\"" + new File(TrayTestApp.root, "backJar").listFiles()[0].getName() + "\""), page);

        // an upload whose zip can't be unzipped replaces nothing and restarts the core
        new File(TrayTestApp.trayDir, "started").delete();
        Thread.sleep(1_000);
        MultiValueMap<String, Object> broken = new LinkedMultiValueMap<>();
        broken.add("jars", file("demo-module-1.0.2.jar", "newer"));
        // modules.zip holds plain text, so unzipping fails.
        broken.add("jars", file("modules.zip", "not a zip"));
        assertEquals("fail", JSONObject.parseObject(multipart(web, "/traySoftUpgrade.do?upload", broken)).getString("ret"));
        // The whole upload is refused: 1.0.1 stays, 1.0.2 is never written, and no new backup is
        // made. The one backup left is the one from the second upload, because rollback removed
        // the first.
        assertTrue(new File(libs, "demo-module-1.0.1.jar").exists() && !new File(libs, "demo-module-1.0.2.jar").exists());
        assertEquals(1, new File(TrayTestApp.root, "backJar").listFiles().length);
        assertTrue(new File(TrayTestApp.trayDir, "started").exists());
    }
}
