package com.quanetia.tray;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.springframework.util.StreamUtils;

/**
 * A browser-like client for the running program: keeps the session cookie, does not follow
 * redirects, posts forms.
 */
class WebClient {
    String cookie;
    String authorization;
    int status;
    String location;

    /**
     * A client logged in as the core server's admin.
     */
    static WebClient admin() throws Exception {
        WebClient web = new WebClient();
        web.post("/login", "username=admin&password=admin");
        if (web.status != 200) {
            throw new IllegalStateException("login refused: " + web.status);
        }
        return web;
    }

    String get(String path) throws Exception {
        return send("GET", path, null);
    }

    String post(String path, String form) throws Exception {
        return send("POST", path, form);
    }

    private String send(String method, String path, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(TrayTestApp.url(path)).openConnection();
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod(method);
        if (cookie != null) {
            con.setRequestProperty("Cookie", cookie);
        }
        if (authorization != null) {
            con.setRequestProperty("Authorization", authorization);
        }
        if (form != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = con.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = con.getResponseCode();
        location = con.getHeaderField("Location");
        String setCookie = con.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            cookie = setCookie.split(";")[0];
        }
        try (InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream()) {
            return new String(StreamUtils.copyToByteArray(in), StandardCharsets.UTF_8);
        }
    }
}
