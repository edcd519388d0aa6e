/*
 * Plays a remote host by posting records to /receive and then polls the local core database until
 * the background resolver has applied them. A row is wrapped in up to three Base64 layers. The row
 * JSON sits inside a record JSON with its table and unique column. That record is the content of a
 * TrayRecordItem of type data or img. receive then encodes the whole item array once more and
 * sends it URL-encoded as the form field cont. Resolving is asynchronous, so assertions go through
 * waitFor. query and execute open a fresh JDBC connection per call, and SyncSendTest reuses them.
 */
package com.quanetia.tray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanetia.tray.bean.ZKBusinessException;
import com.quanetia.tray.service.TrayRecordService;
import com.quanetia.tray.task.TraySyncResolverTask;
import com.quanetia.tray.utils.Base64Utils;
import com.quanetia.tray.utils.FileEncryptUtil;
import com.quanetia.tray.vo.TrayRecordItem;
import com.quanetia.zkbiosecurity.guard.foldex.utils.FoldexUtil;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J14 receive and J15 resolve: records as another host sends them, into this host's core database.
 */
class SyncReceiveTest {

    /**
     * A loopback address on port 1, used only as the sending host written into received records.
     */
    private static final String REMOTE = "http://127.0.0.1:1";

    @BeforeAll
    static void start() throws Exception {
        TrayTestApp.start();
    }

    /**
     * create_time and update_time are epoch milliseconds. newerUpdateTimeWins relies on
     * update_time to pick the copy that wins.
     */
    static JSONObject row(String id, long updateTime) {
        JSONObject row = new JSONObject();
        row.put("id", id);
        row.put("create_time", updateTime);
        row.put("update_time", updateTime);
        return row;
    }

    /**
     * The record's content is the row JSON in Base64. The item's content is this whole record JSON
     * in Base64 again.
     */
    static TrayRecordItem data(String table, String unique, JSONObject row) {
        JSONObject record = new JSONObject();
        record.put("table", table);
        record.put("uniqueColumn", unique);
        record.put("content", Base64Utils.encode(row.toJSONString()));
        TrayRecordItem item = new TrayRecordItem();
        item.setType("data");
        item.setHost(REMOTE);
        item.setContent(Base64Utils.encode(record.toJSONString()));
        return item;
    }

    /**
     * Overwrites every item's host with the given one before encoding. The post is made without
     * admin login, and only the reply's ret is returned.
     */
    static String receive(String host, TrayRecordItem... items) throws Exception {
        for (TrayRecordItem item : items) {
            item.setHost(host);
        }
        String cont = Base64Utils.encode(JSON.toJSONString(items));
        return JSONObject.parseObject(new WebClient().post("/receive", "cont=" + URLEncoder.encode(cont, "UTF-8"))).getString("ret");
    }

    /**
     * Returns the first column of the first row, or null when nothing matches. waitFor conditions
     * use null to mean the row is not there yet.
     */
    static String query(String sql) throws Exception {
        try (Connection con = TrayTestApp.connect(TrayTestApp.DB); ResultSet rs = con.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void execute(String sql) throws Exception {
        try (Connection con = TrayTestApp.connect(TrayTestApp.DB)) {
            con.createStatement().execute(sql);
        }
    }

    /**
     * Polls up to 120 times, 500 ms apart, for about 60 s. The condition is asserted once more
     * after the loop, so a condition met during the last sleep still passes.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 120 && !condition.call(); i++) {
            Thread.sleep(500);
        }
        assertTrue(condition.call(), "not reached in 60 s");
    }

    @Test
    void receivedRowsAreResolvedWithLinksMappedBackAndEncryptedColumns() throws Exception {
        // The local dept has id local-d9 and code D9, and the remote person refers to it by the
        // code. The test expects dept_id to be stored as the local id. card_no arrives as AES256:
        // plus the plain 4711 and must be stored encrypted under the same prefix, decrypting back
        // to 4711.
        execute("insert into demo_dept(id, code, name, update_time) values ('local-d9', 'D9', 'Local', now())");
        long now = System.currentTimeMillis();
        JSONObject person = row("remote-p9", now);
        person.put("pin", "P9");
        person.put("name", "Nine");
        person.put("dept_id", "D9");
        person.put("card_no", "AES256:4711");
        assertEquals("ok", receive(REMOTE, data("demo_person", "pin", person)));

        waitFor(() -> query("select name from demo_person where pin='P9'") != null);
        assertEquals("local-d9", query("select dept_id from demo_person where pin='P9'"));
        String card = query("select card_no from demo_person where pin='P9'");
        assertTrue(card.startsWith("AES256:") && !card.contains("4711"), card);
        assertEquals("4711", FoldexUtil.decryptByRandomSey(card));
    }

    @Test
    void newerUpdateTimeWins() throws Exception {
        // Local D7 carries the time now, and the remote copy is an hour older, so it must not
        // overwrite. D6 in the same batch is a marker: once D6 exists, the batch has been handled
        // and the D7 check is not racing it.
        execute("insert into demo_dept(code, name, update_time) values ('D7', 'Now', now())");
        JSONObject older = row("r-d7", System.currentTimeMillis() - 3600_000L);
        older.put("code", "D7");
        older.put("name", "Older");
        JSONObject marker = row("r-d6", System.currentTimeMillis());
        marker.put("code", "D6");
        receive(REMOTE, data("demo_dept", "code", older), data("demo_dept", "code", marker));
        waitFor(() -> query("select code from demo_dept where code='D6'") != null);
        assertEquals("Now", query("select name from demo_dept where code='D7'"));

        // A copy stamped one minute in the future must then replace the name.
        JSONObject newer = row("r-d7", System.currentTimeMillis() + 60_000L);
        newer.put("code", "D7");
        newer.put("name", "Newer");
        receive(REMOTE, data("demo_dept", "code", newer));
        waitFor(() -> "Newer".equals(query("select name from demo_dept where code='D7'")));
    }

    @Test
    void rowWithMissingRequiredLinkWaitsWithoutBlockingOthers() throws Exception {
        // This person points at a department that does not exist, so the row cannot be written
        // yet.
        JSONObject orphan = row("r-p8", System.currentTimeMillis());
        orphan.put("pin", "P8");
        orphan.put("dept_id", "NO-SUCH-DEPT");
        receive(REMOTE, data("demo_person", "pin", orphan));
        Thread.sleep(11_000);
        JSONObject later = row("r-d5", System.currentTimeMillis());
        later.put("code", "D5");
        // D5 is sent 11 s after the orphan and must still be written while P8 waits.
        receive(REMOTE, data("demo_dept", "code", later));
        waitFor(() -> query("select code from demo_dept where code='D5'") != null);
        // the resolver finishes its run instead of looping over the waiting row
        waitFor(() -> !TraySyncResolverTask.resolving);
        assertEquals(null, query("select pin from demo_person where pin='P8'"));
        // Lists what remains in the receive queue, decodes both layers of each record, and expects
        // P8 to be the only demo_person row left.
        List<String> waiting = TrayTestApp.bean(TrayRecordService.class).list(new TrayRecordItem()).stream()
                .map(r -> JSONObject.parseObject(Base64Utils.decode(r.getContent())))
                .filter(r -> "demo_person".equals(r.getString("table")))
                .map(r -> JSONObject.parseObject(Base64Utils.decode(r.getString("content"))).getString("pin"))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("P8"), waiting);
    }

    @Test
    void imageIsWrittenUnderTheRootAndAPathOutsideIsRefused() throws Exception {
        // Bytes that only begin and end with the JPEG start and end markers.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        TrayRecordItem inside = image("/BioSecurityFile/photo/in.jpg", jpeg);
        TrayRecordItem outside = image("/../escape.jpg", jpeg);
        // The escaping path is sent first in the same batch, and the image inside the root must
        // still be written.
        receive(REMOTE, outside, inside);
        File written = new File(TrayTestApp.root, "BioSecurityFile/photo/in.jpg");
        waitFor(written::exists);
        assertFalse(new File(TrayTestApp.root.getParentFile(), "escape.jpg").exists());
        // The queue must end with no img records at all, so the refused image is dropped rather
        // than kept for a retry.
        waitFor(() -> TrayTestApp.bean(TrayRecordService.class).list(new TrayRecordItem()).stream()
                .noneMatch(r -> "img".equals(r.getType())));

        // an encrypted image that can't be written is reported, not returned as saved
        File blocker = new File(TrayTestApp.root, "BioSecurityFile/blocker");
        // blocker is a regular file, so no dir can be made under it. The save must throw
        // ZKBusinessException.
        Files.write(blocker.toPath(), jpeg);
        assertThrows(ZKBusinessException.class, () -> FileEncryptUtil.saveByte2File(new File(blocker, "x.jpg").getPath(), jpeg));
    }

    static TrayRecordItem image(String path, byte[] bytes) {
        JSONObject image = new JSONObject();
        image.put("path", path);
        image.put("updateTime", System.currentTimeMillis());
        image.put("content", Base64.getEncoder().encodeToString(bytes));
        TrayRecordItem item = new TrayRecordItem();
        item.setType("img");
        item.setContent(Base64Utils.encode(image.toJSONString()));
        return item;
    }
}
