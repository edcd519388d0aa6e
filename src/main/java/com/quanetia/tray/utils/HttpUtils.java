/*
 * Sends blocking HTTP and HTTPS requests through HttpURLConnection and returns the whole response
 * body as bytes or UTF-8 text. Every public call funnels into request, which sets timeouts,
 * optional headers and a form body. It reads the error stream for status codes of 400 and up, so a
 * 404 or 500 returns the error body instead of throwing. For https it uses one lazily built SSL
 * socket factory shared by all calls, whose trust manager performs no checks, and a host name
 * verifier that accepts any name.
 */
package com.quanetia.tray.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StreamUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * HTTP 请求工具。https 请求接受核心服务和其他托盘程序自带的自签名证书
 */
public class HttpUtils {

    /**
     * Milliseconds: 10 seconds to connect, 120 seconds of waiting on each read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 120000;

    /**
     * Built by getSslSocketFactory on the first https request and then shared by all later ones.
     */
    private static SSLSocketFactory sslSocketFactory;

    public static class Response {
        private final byte[] byteArrayContent;

        Response(byte[] byteArrayContent) {
            this.byteArrayContent = byteArrayContent;
        }

        public byte[] getByteArrayContent() {
            return byteArrayContent;
        }
    }

    /**
     * GET 请求，服务不可达时抛出异常
     */
    public static String get(String url) {
        return new String(request("GET", url, null, null, true).getByteArrayContent(), StandardCharsets.UTF_8);
    }

    /**
     * Form-encodes the map: {a=1, b=x y} becomes a=1&b=x+y, a null value is sent as an empty
     * value, and pair order follows the map's iteration order.
     */
    public static String post(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // Reached only through UnsupportedEncodingException, which UTF-8 never raises because
            // every JVM supports it.
            throw new IllegalStateException(e);
        }
        return post(url, body.toString());
    }

    public static String post(String url, String body) {
        return new String(request("POST", url, body, null, true).getByteArrayContent(), StandardCharsets.UTF_8);
    }

    public static Response getAsResponse(String url, Map<String, String> headers, boolean followRedirects) {
        return request("GET", url, null, headers, followRedirects);
    }

    public static void downloadByGet(String url, String out) throws IOException {
        // The whole body is held in memory and then written, replacing any file at out; an error
        // page is written like any other content.
        Files.write(Paths.get(out), getAsResponse(url, null, true).getByteArrayContent());
    }

    public static HttpServletRequest getHttpServletRequest() {
        ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Null when the thread carries no request, such as in a scheduled task.
        return attrs == null ? null : attrs.getRequest();
    }

    private static Response request(String method, String url, String body, Map<String, String> headers, boolean followRedirects) {
        HttpURLConnection con = null;
        try {
            // openConnection does not connect yet; all settings below must come before
            // getOutputStream or getResponseCode, which open the connection.
            con = (HttpURLConnection) new URL(url).openConnection();
            if (con instanceof HttpsURLConnection) {
                ((HttpsURLConnection) con).setSSLSocketFactory(getSslSocketFactory());
                ((HttpsURLConnection) con).setHostnameVerifier((host, session) -> true);
            }
            con.setRequestMethod(method);
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            // getAsResponse can pass false to receive a 3xx response itself rather than its
            // target.
            con.setInstanceFollowRedirects(followRedirects);
            if (headers != null) {
                headers.forEach(con::setRequestProperty);
            }
            if (body != null) {
                con.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they gave.
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = con.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getErrorStream may be null when there is no error body; copyToByteArray then yields
            // an empty array.
            try (InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream()) {
                return new Response(StreamUtils.copyToByteArray(in));
            }
        } catch (IOException e) {
            // A malformed URL lands here too, because MalformedURLException is an IOException.
            throw new IllegalStateException("Request failed: " + url, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static synchronized SSLSocketFactory getSslSocketFactory() {
        if (sslSocketFactory == null) {
            try {
                TrustManager trustAll = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{trustAll}, null);
                sslSocketFactory = context.getSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sslSocketFactory;
    }
}
