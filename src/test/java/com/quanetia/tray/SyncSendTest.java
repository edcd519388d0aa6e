/*
 * Manages sync servers through the admin pages and drives the check and send tasks against fake
 * receivers on free loopback ports. A check puts a server's rows and images into the local record
 * queue, which waiting(host) reads. Records stay queued while the remote does not answer and leave
 * the queue once it does. receiver runs a JDK HttpServer that decodes each posted cont field and
 * keeps the batches for later asserts. Tests wait for TraySyncCheckTask.IS_CHECKING to clear
 * before steps that start or count on a check, so an earlier check does not overlap. Posting and
 * database helpers come from SyncReceiveTest.
 */
package com.quanetia.tray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanetia.tray.config.ConfigSource;
import com.quanetia.tray.service.TrayLocalRecordService;
import com.quanetia.tray.service.TrayServerService;
import com.quanetia.tray.task.TraySyncCheckTask;
import com.quanetia.tray.utils.Base64Utils;
import com.quanetia.tray.utils.JdbcUtils;
import com.quanetia.tray.vo.TrayLocalRecordItem;
import com.quanetia.zkbiosecurity.guard.foldex.utils.FoldexUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.StreamUtils;

/**
 * J10 servers, J11 params, J12 check, J13 sender: rows and images go to a remote program, what
 * fails waits and is sent again; a stopped server gets nothing.
 */
class SyncSendTest {

    @BeforeAll
    static void start() throws Exception {
        TrayTestApp.start();
    }

    /**
     * Looks a server up by host in the full list and returns its id, or null when no server has
     * that host.
     */
    private static String id(WebClient web, String host) throws Exception {
        JSONArray servers = JSONObject.parseObject(web.post("/trayDbSync.do?list", "")).getJSONArray("data");
        for (int i = 0; i < servers.size(); i++) {
            if (host.equals(servers.getJSONObject(i).getString("host"))) {
                return servers.getJSONObject(i).getString("id");
            }
        }
        return null;
    }

    /**
     * Queued local records whose remote host equals the given one, found through a condition
     * object.
     */
    private static List<TrayLocalRecordItem> waiting(String host) {
        TrayLocalRecordItem condition = new TrayLocalRecordItem();
        condition.setRemoteHost(host);
        return TrayTestApp.bean(TrayLocalRecordService.class).list(condition);
    }

    /**
     * Binds port 0 to get a free port number and closes the socket again. Nothing in the test
     * listens there until receiver binds the port, so the same number first acts as a remote that
     * does not answer and later as a live one.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * A remote program's /receive that answers ok and keeps each request's records as one batch,
     * and the arrival time of each batch of the sender (whose records carry difTime) in sent.
     */
    private static HttpServer receiver(int port, List<List<JSONObject>> batches, List<Long> sent) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/receive", exchange -> {
            String body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            // Assumes the body is exactly one cont field: it strips the prefix, URL-decodes, then
            // Base64-decodes a JSON array of records.
            String cont = URLDecoder.decode(body.substring("cont=".length()), "UTF-8");
            List<JSONObject> batch = JSONArray.parseArray(Base64Utils.decode(cont), JSONObject.class);
            batches.add(batch);
            if (batch.get(0).containsKey("difTime")) {
                sent.add(System.currentTimeMillis());
            }
            byte[] ok = "{\"ret\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // The reply's length is known in advance, so the exact content length is sent.
            exchange.sendResponseHeaders(200, ok.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(ok);
            }
        });
        server.start();
        return server;
    }

    @Test
    void serverSaveRefusesEmptyRepeatedAndLocalEntries() throws Exception {
        WebClient web = WebClient.admin();
        // Missing name and missing host are refused with these English messages.
        assertEquals("Server name must not be empty", JSONObject.parseObject(web.post("/trayDbSync.do?save", "host=http://x:1")).getString("msg"));
        assertEquals("Host must not be empty", JSONObject.parseObject(web.post("/trayDbSync.do?save", "name=x")).getString("msg"));
        // The local list holds the local server. A new server that uses its host is refused as
        // already existing.
        String local = JSONObject.parseObject(web.post("/trayDbSync.do?list&local=true", "")).getJSONArray("data").getJSONObject(0).getString("host");
        assertEquals("Host already exists", JSONObject.parseObject(web.post("/trayDbSync.do?save", "name=self&host=" + local)).getString("msg"));
        web.get("/trayDbSync.do");
        String localId = JSONObject.parseObject(web.post("/trayDbSync.do?list&local=true", "")).getJSONArray("data").getJSONObject(0).getString("id");
        // Saving the local server under its own id and host is accepted as an update, not refused
        // as a duplicate.
        assertEquals("ok", JSONObject.parseObject(web.post("/trayDbSync.do?save", "local=true&name=localhost&comment=here&id=" + localId + "&host=" + local)).getString("ret"));
        web.post("/trayDbSync.do?save", "name=dup&host=http://127.0.0.1:2");
        // A second server named dup is refused by name even though its host differs.
        assertEquals("Server name already exists", JSONObject.parseObject(web.post("/trayDbSync.do?save", "name=dup&host=http://127.0.0.1:3")).getString("msg"));
        String dup = id(web, "http://127.0.0.1:2");
        // Nothing answers on port 2, so the connection test must fail.
        assertEquals("fail", JSONObject.parseObject(web.post("/trayDbSync.do?testConnect", "id=" + dup)).getString("ret"));
        web.post("/trayDbSync.do?del", "ids=" + dup);
        assertEquals(null, id(web, "http://127.0.0.1:2"));
        // a server deleted while its edit page was open is saved again
        assertEquals("ok", JSONObject.parseObject(web.post("/trayDbSync.do?save", "id=" + dup + "&name=dup&host=http://127.0.0.1:2")).getString("ret"));
        web.post("/trayDbSync.do?del", "ids=" + id(web, "http://127.0.0.1:2"));

        // The saved check time must appear on the settings page, and that page must link to the
        // param page.
        web.post("/trayDbSync.do?editSettings", "checkTime=7&resolveTime=2");
        String settings = web.get("/trayDbSync.do?settings");
        assertTrue(settings.contains("value=\"7\"") && settings.contains("href=\"/trayParam.do\""));
        assertTrue(web.get("/trayParam.do?edit").contains("data-url=\"/trayParam.do?save\""));
        // Runs the param pages end to end: save, read back on the edit page, list by name, delete
        // by id, and an empty list afterwards.
        web.post("/trayParam.do?save", "paramName=demo.param&paramValue=42");
        assertTrue(web.get("/trayParam.do?edit&paramName=demo.param").contains("value=\"42\""));
        JSONArray params = JSONObject.parseObject(web.post("/trayParam.do?list", "paramName=demo.param")).getJSONArray("data");
        web.post("/trayParam.do?del", "ids=" + params.getJSONObject(0).getString("id"));
        assertEquals(0, JSONObject.parseObject(web.post("/trayParam.do?list", "paramName=demo.param")).getJSONArray("data").size());
    }

    @Test
    void rowsAndImagesWaitWhileTheRemoteIsDownAndAreSentOnceItAnswers() throws Exception {
        // Fills system.security.randomsey from the database param system.security.random when it
        // is unset, so that FoldexUtil.encryptByRandomSey can encrypt the card number below.
        if (System.getProperty("system.security.randomsey") == null) {
            System.setProperty("system.security.randomsey", JdbcUtils.queryParam("system.security.random"));
        }
        // The person links to the dept by id send-d1. The sender is expected to send the dept code
        // S1 and the card number as AES256:999.
        SyncReceiveTest.execute("insert into demo_dept(id, code, name) values ('send-d1', 'S1', 'Send')");
        SyncReceiveTest.execute("insert into demo_person(pin, name, dept_id, card_no) values ('SP1', 'Sender', 'send-d1', '"
                + FoldexUtil.encryptByRandomSey("999") + "')");
        File photo = new File(TrayTestApp.root, "BioSecurityFile/photo/send.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 9, (byte) 0xff, (byte) 0xd9});

        WebClient web = WebClient.admin();
        // Nothing listens on this port, so sends fail and the dept, person and photo records stay
        // queued for this host.
        int stoppedPort = freePort();
        String stopped = "http://127.0.0.1:" + stoppedPort;
        web.post("/trayDbSync.do?save", "name=stopped&host=" + stopped);
        SyncReceiveTest.waitFor(() -> !TraySyncCheckTask.IS_CHECKING);
        web.post("/trayDbSync.do?checkSync", "");
        SyncReceiveTest.waitFor(() -> waiting(stopped).size() >= 3);
        SyncReceiveTest.waitFor(() -> !TraySyncCheckTask.IS_CHECKING);
        // Stops sending to this server. The same call is posted again later to let it resume.
        web.post("/trayDbSync.do?stop", "id=" + id(web, stopped));
        int port = freePort();
        String remote = "http://127.0.0.1:" + port;
        assertEquals("ok", JSONObject.parseObject(web.post("/trayDbSync.do?save", "name=remote&host=" + remote)).getString("ret"));
        // a check already running when the server was saved skips the new one
        SyncReceiveTest.waitFor(() -> !TraySyncCheckTask.IS_CHECKING);
        // The next check must not add to this count, since the server is stopped.
        int stoppedBefore = waiting(stopped).size();
        web.post("/trayDbSync.do?checkSync", "");
        SyncReceiveTest.waitFor(() -> waiting(remote).size() >= 3);

        List<List<JSONObject>> batches = new CopyOnWriteArrayList<>();
        List<Long> sent = new CopyOnWriteArrayList<>();
        // The receiver starts only after the records are queued. The first attempts fail, and the
        // queue must empty once the port answers.
        HttpServer server = receiver(port, batches, sent);
        try {
            SyncReceiveTest.waitFor(() -> waiting(remote).isEmpty());
        } finally {
            server.stop(0);
        }
        // the sender takes every queued record of the host into one batch: the next one waits for
        // a reload of the queue, 30 s later
        for (int i = 1; i < sent.size(); i++) {
            assertTrue(sent.get(i) - sent.get(i - 1) > 20_000, "batches " + sent);
        }
        List<JSONObject> received = batches.stream().flatMap(List::stream).collect(Collectors.toList());
        JSONObject person = null;
        boolean image = false;
        for (JSONObject item : received) {
            if ("img".equals(item.getString("type"))) {
                // An image record carries its file path in comment, and the test checks only the
                // path under the root.
                image |= item.getString("comment").endsWith("/BioSecurityFile/photo/send.jpg");
                continue;
            }
            JSONObject record = JSONObject.parseObject(Base64Utils.decode(item.getString("content")));
            JSONObject row = JSONObject.parseObject(Base64Utils.decode(record.getString("content")));
            if ("SP1".equals(row.getString("pin"))) {
                person = row;
            }
        }
        assertTrue(image, "the photo was sent");
        // dept_id goes out as the dept code, not the local id, and the card number goes out
        // decrypted with its prefix kept.
        assertEquals("S1", person.getString("dept_id"));
        assertEquals("AES256:999", person.getString("card_no"));
        // the check made after the stop left the stopped server out
        assertEquals(stoppedBefore, waiting(stopped).size());
        assertFalse(received.isEmpty());

        // the queue reloaded while the server is stopped holds each record once
        Thread.sleep(36_000);
        List<List<JSONObject>> resumed = new CopyOnWriteArrayList<>();
        server = receiver(stoppedPort, resumed, new CopyOnWriteArrayList<>());
        try {
            web.post("/trayDbSync.do?stop", "id=" + id(web, stopped));
            SyncReceiveTest.waitFor(() -> waiting(stopped).isEmpty());
        } finally {
            server.stop(0);
        }
        assertEquals(stoppedBefore, resumed.stream().filter(batch -> batch.get(0).containsKey("difTime")).mapToInt(List::size).sum());
    }

    @Test
    void checkKeepsTheSyncTimeWhenATableFailsAndSendsEachImageOnce() throws Exception {
        File ini = new File(TrayTestApp.trayDir, "tray.ini");
        byte[] bundled = Files.readAllBytes(ini.toPath());
        // Two images, one under the configured photo dir and one under a dir added to the ini
        // below.
        for (String image : new String[]{"photo/check.jpg", "other/other.jpg"}) {
            File file = new File(TrayTestApp.root, "BioSecurityFile/" + image);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 7, (byte) 0xff, (byte) 0xd9});
        }
        // Inserts an extra entry right after the [dirs] line of the bundled ini and reloads
        // ConfigSource. This only works if the file has that exact line. Renaming demo_person
        // makes that table fail during the check.
        Files.write(ini.toPath(), new String(bundled, StandardCharsets.UTF_8)
                .replace("[dirs]\n", "[dirs]\nother=BioSecurityFile/other\n").getBytes(StandardCharsets.UTF_8));
        ConfigSource.init();
        SyncReceiveTest.execute("alter table demo_person rename to demo_person_off");
        WebClient web = WebClient.admin();
        String host = "http://127.0.0.1:" + freePort();
        // The finally block restores the table name, the ini and the loaded config even when a
        // wait fails, because other tests read them.
        try {
            SyncReceiveTest.waitFor(() -> !TraySyncCheckTask.IS_CHECKING);
            web.post("/trayDbSync.do?save", "name=failing&host=" + host);
            // Waits until an image is queued for the new host and the check has finished, so the
            // state read below is final.
            SyncReceiveTest.waitFor(() -> waiting(host).stream().anyMatch(r -> "img".equals(r.getType())));
            SyncReceiveTest.waitFor(() -> !TraySyncCheckTask.IS_CHECKING);
        } finally {
            SyncReceiveTest.execute("alter table demo_person_off rename to demo_person");
            Files.write(ini.toPath(), bundled);
            ConfigSource.init();
        }
        String id = id(web, host);
        // Reads the sync time and queued images before the server is deleted.
        Date syncTime = TrayTestApp.bean(TrayServerService.class).getItemById(id).getSyncTime();
        List<String> images = waiting(host).stream().filter(r -> "img".equals(r.getType()))
                .map(TrayLocalRecordItem::getComment).collect(Collectors.toList());
        web.post("/trayDbSync.do?del", "ids=" + id);
        assertNull(syncTime, "the rows of the failed table are checked again next time");
        assertTrue(images.stream().anyMatch(path -> path.endsWith("/other/other.jpg")), images.toString());
        // Each image path is expected once, the one from the added dir included.
        assertEquals(images.size(), images.stream().distinct().count(), images.toString());
    }
}
