/*
 * Checks the login pages and endpoints of a running tray app over HTTP. TrayTestApp starts once
 * for the class, and each test drives a WebClient that keeps the last status and redirect
 * location, plus its cookie and Authorization header, between calls. The tests cover session login
 * and logout, bearer tokens, refused and incomplete logins, redirects of protected paths, password
 * check endpoints, language selection and the 404 page.
 */
package com.quanetia.tray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J4 login and logout, J5 validAdmin, J6 validUser and validServer, J7 home, J8 languages and
 * error pages.
 */
class LoginTest {

    /**
     * Sent as the password to /validUser, which accepts it where the plain text admin fails.
     */
    private static final String ADMIN_MD5 = "21232f297a57a5a743894a0e4a801fc3";

    @BeforeAll
    static void start() throws Exception {
        TrayTestApp.start();
    }

    @Test
    void loginOpensHomeAndLogoutClosesIt() throws Exception {
        WebClient web = WebClient.admin();
        String home = web.get("/home");
        assertEquals(200, web.status);
        assertTrue(home.contains("href=\"/trayDbSync.do\""));
        assertTrue(home.contains("src=\"/i18nLoader\""));

        assertEquals("ok", JSONObject.parseObject(web.post("/logoutUser", "")).getString("ret"));
        // The cookie that opened /home before logout now gets a redirect.
        web.get("/home");
        assertEquals(302, web.status);
    }

    @Test
    void tokenFromLoginOpensProtectedPathsForAScript() throws Exception {
        // A fresh client logs in; the token sits under data.token of the JSON answer.
        String token = JSONObject.parseObject(new WebClient().post("/login", "username=admin&password=admin"))
                .getJSONObject("data").getString("token");
        // This client has no session yet, so its first /home opens only through the Authorization
        // header.
        WebClient script = new WebClient();
        script.authorization = "Bearer " + token;
        script.get("/home");
        assertEquals(200, script.status);
        // One extra character breaks the signature. Dropping the cookie from the previous answer
        // keeps a session from carrying the login over, so /home redirects.
        script.authorization = "Bearer " + token + "x";
        script.cookie = null;
        script.get("/home");
        assertEquals(302, script.status);
    }

    @Test
    void wrongPasswordIsRefusedAndLeavesNobodyLoggedIn() throws Exception {
        WebClient web = new WebClient();
        // Opens a session first, so the refused login and the successful one after it share that
        // session.
        web.get("/");
        web.post("/login", "username=admin&password=wrong");
        assertEquals(401, web.status);
        web.get("/home");
        assertEquals(302, web.status);
        // the refused try does not spoil the next one
        assertEquals("ok", JSONObject.parseObject(web.post("/login", "username=admin&password=admin")).getString("ret"));
    }

    @Test
    void emptyUserOrPasswordIsNamed() throws Exception {
        WebClient web = new WebClient();
        // Each missing field is named in msg.
        assertEquals("User name must not be empty", JSONObject.parseObject(web.post("/login", "password=x")).getString("msg"));
        assertEquals("Password must not be empty", JSONObject.parseObject(web.post("/login", "username=admin")).getString("msg"));
    }

    @Test
    void protectedPathsRedirectToLoginPage() throws Exception {
        WebClient web = new WebClient();
        web.get("/trayDbSync.do");
        assertEquals(302, web.status);
        // The redirect target is the login page at /, which holds the password field; /test stays
        // open without login.
        assertTrue(web.location.endsWith("/"), web.location);
        assertTrue(web.get("/").contains("name=\"password\""));
        web.get("/test");
        assertEquals(200, web.status);
    }

    @Test
    void validAdminChecksTheLoggedInUsersPassword() throws Exception {
        WebClient web = WebClient.admin();
        assertEquals("ok", JSONObject.parseObject(web.post("/validAdmin", "password=admin")).getString("ret"));
        assertEquals("fail", JSONObject.parseObject(web.post("/validAdmin", "password=other")).getString("ret"));
        // A client with no login gets fail even with the right password.
        assertEquals("fail", JSONObject.parseObject(new WebClient().post("/validAdmin", "password=admin")).getString("ret"));
    }

    @Test
    void validUserAndValidServerAskTheCoreServer() throws Exception {
        WebClient web = new WebClient();
        assertEquals("ok", JSONObject.parseObject(web.post("/validUser", "username=admin&password=" + ADMIN_MD5)).getString("ret"));
        assertEquals("fail", JSONObject.parseObject(web.post("/validUser", "username=admin&password=admin")).getString("ret"));

        WebClient admin = WebClient.admin();
        String self = "http://127.0.0.1:" + TrayTestApp.port();
        // The app under test also plays the core server, reached on its own port.
        assertEquals("ok", JSONObject.parseObject(admin.post("/validServer", "password=admin&server=" + self)).getString("ret"));
        assertEquals("fail", JSONObject.parseObject(admin.post("/validServer", "password=bad&server=" + self)).getString("ret"));
    }

    @Test
    void languageFollowsParameterCookieAndSetting() throws Exception {
        WebClient web = new WebClient();
        assertTrue(web.get("/i18nLoader?lang=en_US").contains("localStorage.setItem(\"common_login_failed\",\"Login failed"));
        assertTrue(web.get("/i18nLoader?lang=zh_CN").contains("localStorage.setItem(\"common_login_failed\",\"登录失败"));
        // no parameter: system.language (en_US in the test install)
        assertTrue(web.get("/").contains("User name"));
        String chinese = web.get("/?lang=zh_CN");
        assertTrue(chinese.contains("用户名") && chinese.contains("src=\"/i18nLoader?lang=zh_CN\""));
        // No lang parameter here: the locale cookie alone switches the page to Chinese.
        web.cookie = "org.springframework.web.servlet.i18n.CookieLocaleResolver.LOCALE=zh_CN";
        assertTrue(web.get("/").contains("用户名"));
    }

    @Test
    void unknownPathShowsTheErrorPage() throws Exception {
        WebClient web = WebClient.admin();
        String page = web.get("/no/such/page");
        // Even a logged-in client gets status 404 and the error page with its open-error text key.
        assertEquals(404, web.status);
        assertTrue(page.contains("<h1>404</h1>"));
        assertFalse(page.isEmpty());
        assertNotEquals(-1, page.indexOf("common_open_error"));
    }
}
