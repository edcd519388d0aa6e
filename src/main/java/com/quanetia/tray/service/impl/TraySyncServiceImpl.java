/*
 * Pushes changed table rows and JPEG files from this server to each remote tray server, and
 * applies what remote servers push here. check() visits each reachable, non-stopped server:
 * checkRecord first re-imports saved temp files, then checkAllTable and checkImageFile build
 * TrayLocalRecordItem batches that addRecords stamps and posts as Base64 JSON to host +
 * "/receive". Failed sends go to the local record store or to temp files under user.dir/data.
 * Received items are stored by receiveRecord and applied by resolverRecord, which inserts or
 * updates rows by unique columns and writes images under the root. Progress is pushed as
 * "Kind::host" or "Kind::id" strings on /topic/traySync/getSyncStatus.
 */
package com.quanetia.tray.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONValidator;
import com.quanetia.tray.bean.FileType;
import com.quanetia.tray.bean.ImageBean;
import com.quanetia.tray.bean.RecordBean;
import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.config.ConfigSource;
import com.quanetia.tray.service.TrayLocalRecordService;
import com.quanetia.tray.service.TrayRecordService;
import com.quanetia.tray.service.TrayServerService;
import com.quanetia.tray.service.TraySyncService;
import com.quanetia.tray.task.TraySyncCheckTask;
import com.quanetia.tray.task.TraySyncResolverTask;
import com.quanetia.tray.utils.Base64Utils;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.utils.FileEncryptUtil;
import com.quanetia.tray.utils.FileUtils;
import com.quanetia.tray.utils.HttpUtils;
import com.quanetia.tray.utils.JdbcUtils;
import com.quanetia.tray.utils.ModelUtils;
import com.quanetia.tray.vo.TrayLocalRecordItem;
import com.quanetia.tray.vo.TrayRecordItem;
import com.quanetia.tray.vo.TrayServerItem;
import com.quanetia.zkbiosecurity.guard.foldex.constant.EncryptEnum;
import com.quanetia.zkbiosecurity.guard.foldex.utils.FoldexUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

@Service
public class TraySyncServiceImpl implements TraySyncService {

    private static final Logger log = LoggerFactory.getLogger(TraySyncServiceImpl.class);

    @Autowired
    private TrayRecordService trayRecordService;

    @Autowired
    private TrayLocalRecordService trayLocalRecordService;

    @Autowired
    private TrayServerService trayServerService;

    @Autowired
    private SimpMessagingTemplate simpMessagingTemplate;

    /**
     * Optional bean, so it may be null; flush and resetRecordStatus only touch the database when
     * it is present.
     */
    @Autowired(required = false)
    private JdbcTemplate jdbcTemplate;


    /**
     * Returns true only when every configured table was read and sent without an exception; an
     * unreachable remote stops the loop and yields false. checkRecord moves the server's sync time
     * forward only on true.
     */
    private boolean checkAllTable(TrayServerItem item) {
        boolean result = true;
        List<RecordBean> tables = ConfigSource.getTables();
        TrayServerItem server = trayServerService.getLocalServer();
        for (RecordBean table : tables) {
            try {
                // Reachability is checked again per table, so a remote that drops out partway
                // leaves the remaining tables for the next check.
                if (ConfigSource.isServerNormal(item.getHost())) {
                    String sql = "select * from " + table.getTable();
                    List<Map<String, Object>> list;
                    //已同步过的只取上次同步后更新的数据
                    if (Objects.nonNull(ConfigSource.getSyncTime(item))) {
                        // Incremental read uses >= against the last sync time, so rows updated at
                        // exactly that instant are sent again rather than missed.
                        sql += " t where t.UPDATE_TIME >= ? order by t.create_time";
                        list = JdbcUtils.query(sql, new Timestamp(ConfigSource.getSyncTime(item).getTime()));
                    } else {
                        sql += " t order by t.create_time";
                        list = JdbcUtils.query(sql);
                    }
                    if (list != null && list.size() > 0) {
                        log.info("check " + table.getTable() + " items: " + list.size());
                        simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "Check::" + item.getHost());
                        List<Map<String, Object>> tempList = new ArrayList<>();
                        List<TrayLocalRecordItem> dataItems = null;
                        //按每批100条发送
                        for (int i = 0; i < list.size(); i++) {
                            // Batches hold exactly 100 rows: 250 rows go out as 100, 100 and then
                            // 50 from the block after the loop.
                            if (tempList.size() >= 100) {
                                dataItems = this.convert(tempList, table);
                                this.addRecords(server.getHost(), item.getHost(), dataItems);
                                tempList = new ArrayList<>();
                                System.gc();
                            }
                            // The row is added after the flush, so row 100 starts the new batch
                            // instead of being sent in the full one.
                            tempList.add(list.get(i));
                        }
                        if (tempList.size() > 0) {
                            dataItems = this.convert(tempList, table);
                            this.addRecords(server.getHost(), item.getHost(), dataItems);
                        }
                    }
                } else {
                    result = false;
                    break;
                }
            } catch (Exception e) {
                // the sync time stays, so the rows of this table are checked again next time
                result = false;
                log.error("Check Table Error:" + table.getTable());
            }
        }
        return result;
    }

    /**
     * isDb tells where the items live: true when they are already rows of the local record store
     * (public overload), false when check just built them. The whole list is one JSON array,
     * Base64-encoded under "cont".
     */
    private void sendToRemoteServer(String host, List<TrayLocalRecordItem> data, boolean isDb) {
        if (!data.isEmpty()) {
            log.info("Send to " + host);
            simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "Send::" + host);
            Map<String, String> params = new HashMap<>(16);
            params.put("cont", Base64Utils.encode(JSON.toJSONString(data)));
            try {
                String resp = HttpUtils.post(host + "/receive", params);
                // A response that is not valid JSON is handled exactly like a refused send.
                if (JSONValidator.from(resp).validate()) {
                    JSONObject res = JSONObject.parseObject(resp);
                    // Success needs "ret" equal to ZKResultMsg.RET_OK, case-insensitive; only then
                    // are the sent ids removed from the local record store.
                    if (!StringUtils.equalsIgnoreCase(res.getString("ret"), ZKResultMsg.RET_OK)) {
                        log.error("Sync Data Send Failed: " + params.get("cont").length());
                        this.saveLocalToDb(data, isDb);
                        simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "SendError::" + host);
                    } else {
                        log.info("Success To Send " + host);
                        // Ids are deduplicated and comma-joined into one delete call.
                        String ids = data.stream().map(TrayLocalRecordItem::getId).distinct().collect(Collectors.joining(","));
                        CommonUtils.catchFunction((r) -> trayLocalRecordService.delete(ids));
                    }
                } else {
                    this.saveLocalToDb(data, isDb);
                    simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "SendError::" + host);
                    log.error("Sync Data Send Failed: " + params.get("cont").length());
                }
            } catch (Exception e) {
                this.saveLocalToDb(data, isDb);
                simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "SendError::" + host);
                log.error("Sync Data Send Failed: " + params.get("cont").length(), e);
            }
        }
    }

    @Override
    public void sendToRemoteServer(String host, List<TrayLocalRecordItem> data) {
        this.sendToRemoteServer(host, data, true);
    }

    @Override
    public void flush() {
        try {
            if (this.jdbcTemplate != null) {
                jdbcTemplate.execute("vacuum");
            }
        } catch (Exception e) {
            log.error("SQLite Flush Error", e);
        }
    }

    /**
     * now is taken before any work, so rows and files changed while this check runs are newer than
     * the stored sync time and get picked up next time. The sync time moves only when all tables
     * succeeded and the remote is still reachable; image results do not affect it.
     */
    private boolean checkRecord(TrayServerItem item) {
        try {
            Date now = new Date();
            // Temp files left by earlier failed saves are imported into the local record store
            // before new data is gathered.
            this.resolveLocalTemp("local");
            boolean result = this.checkAllTable(item);
            this.checkImageFile(item);
            if (!ConfigSource.isServerNormal(item.getHost())) {
                return false;
            }
            if (result) {
                // Updated both in ConfigSource, which checkAllTable and findImageFile read, and in
                // the stored server row.
                item.setSyncTime(now);
                ConfigSource.addServer(item);
                trayServerService.updateSyncTime(item.getId(), now);
            }
        } catch (Exception e) {
            log.error("Check Sync Error", e);
        }
        return false;
    }

    @Override
    public void resetRecordStatus() {
        try {
            String sql = "update tray_local_record set status='0' where 1=1 and status='1'";
            if (this.jdbcTemplate != null) {
                jdbcTemplate.update(sql);
            }
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * Scans each configured directory under the root for JPEGs newer than the sync time and sends
     * them in batches. A blank root skips the scan. Batches flush when the list exceeds 100, so
     * 250 files go out as 101, 101 and 48.
     */
    private void checkImageFile(TrayServerItem item) {
        String root = FileUtils.getRootPath(null);
        if (StringUtils.isNotBlank(root)) {
            List<File> result = new ArrayList<>();
            TrayServerItem server = trayServerService.getLocalServer();
            ConfigSource.getDirs().forEach(dir -> {
                dir = FileUtils.path(root, dir);
                // result is shared across directories, so it is cleared each time or files from an
                // earlier directory would be sent again.
                result.clear();
                this.findImageFile(item, dir, result);
                List<File> list = new ArrayList<>();
                List<TrayLocalRecordItem> imageRecords = null;
                for (int i = 0; i < result.size(); i++) {
                    if (list.size() > 100) {
                        imageRecords = this.convertImageFile(list);
                        this.addRecords(server.getHost(), item.getHost(), imageRecords);
                        list = new ArrayList<>();
                    }
                    list.add(result.get(i));
                }
                if (list.size() > 0) {
                    imageRecords = this.convertImageFile(list);
                    this.addRecords(server.getHost(), item.getHost(), imageRecords);
                }
            });
        }
    }

    /**
     * Items already in the store (isDb true) only need their status reset. New items are saved;
     * the second function passed to catchFunction writes them to a "local" temp file and
     * immediately tries to import that file again.
     */
    private void saveLocalToDb(List<TrayLocalRecordItem> record, boolean isDb) {
        if (isDb) {
            this.resetRecordStatus();
        } else {
            CommonUtils.catchFunction((obj) ->
                trayLocalRecordService.saveAll(record), (obj) -> {
                    this.saveLocalTemp(record, "local");
                    this.resolveLocalTemp("local");
                });
        }
    }

    /**
     * Each item gets the sending host, status "0" and the target host. If the remote becomes
     * unreachable while stamping, the method returns and the batch is neither sent nor saved. The
     * 200 ms pause spaces out consecutive batches.
     */
    private void addRecords(String localHost, String remoteHost, List<TrayLocalRecordItem> record) {
        if (record != null && !record.isEmpty()) {
            for (TrayLocalRecordItem lr : record) {
                if (!ConfigSource.isServerNormal(remoteHost)) {
                    return;
                }
                lr.setHost(localHost);
                lr.setStatus("0");
                lr.setRemoteHost(remoteHost);
            }
            this.sendToRemoteServer(remoteHost, record, false);
            CommonUtils.sleep(200L);
        }
    }

    /**
     * Imports temp files from user.dir/data/<type>: each file ending in "tmp" holds a Base64 JSON
     * array; "local" goes to the local record store, "remote" to the received record store. A file
     * is deleted only after its save succeeded, so a failing file is retried on the next call;
     * blank files are skipped and stay.
     */
    private void resolveLocalTemp(String type) {
        String data = FileUtils.path(System.getProperty("user.dir"), "data", type);
        if (FileUtils.exists(data)) {
            File dir = new File(data);
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.getName().endsWith("tmp")) {
                    String cont = FileUtils.read(file.getPath());
                    if (StringUtils.isNotBlank(cont)) {
                        try {
                            cont = Base64Utils.decode(cont);
                            if ("local".equals(type)) {
                                List<TrayLocalRecordItem> list = JSONObject.parseArray(cont, TrayLocalRecordItem.class);
                                trayLocalRecordService.saveAll(list);
                            } else if ("remote".equals(type)) {
                                List<TrayRecordItem> list = JSONObject.parseArray(cont, TrayRecordItem.class);
                                trayRecordService.saveAll(list);
                            }
                            file.delete();
                        } catch (Exception e) {
                            log.error("resolve temp error", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * A single object is wrapped in a list so every temp file holds a JSON array, which
     * resolveLocalTemp reads with parseArray.
     */
    private void saveLocalTemp(Object data, String type) {
        Object list = data;
        if (!(data instanceof Iterable)) {
            List items = new ArrayList<>();
            items.add(data);
            list = items;
        }
        String path = FileUtils.path(System.getProperty("user.dir"), "data", type);
        FileUtils.make(path);
        String cont = Base64Utils.encode(JSON.toJSONString(list));
        // Name is millis followed by a random 0..1000 and ".tmp", e.g. millis 1000 and random 42
        // give "100042.tmp", matching the "tmp" suffix resolveLocalTemp looks for.
        String fileName = FileUtils.path(path, System.currentTimeMillis() + "" + Math.round(Math.random() * 1000) + ".tmp");
        FileUtils.write(fileName, cont, false);
    }

    /**
     * All files of one call share a dash-free UUID batch id. The path sent is relative to the
     * root: both are normalised through FileUtils.path and the root's length is cut off, so files
     * must lie under the root.
     */
    private List<TrayLocalRecordItem> convertImageFile(List<File> files) {
        List<TrayLocalRecordItem> list = new ArrayList<>();
        String batchId = UUID.randomUUID().toString().replaceAll("-", "");
        String root = FileUtils.path(FileUtils.getRootPath(null));
        files.forEach(file -> {
            ImageBean image = new ImageBean();
            image.setOpBatch(batchId);
            image.setPath(FileUtils.path(file.getPath()).substring(root.length()));
            image.setUpdateTime(file.lastModified());
            // Content is the decrypted file as Base64; the receiver re-encrypts it after writing.
            image.setContent(FileEncryptUtil.getDecryptFileBase64(file.getPath()));

            TrayLocalRecordItem item = new TrayLocalRecordItem();
            item.setOpBatch(batchId);
            item.setType("img");
            // The item content is the ImageBean as JSON, Base64-encoded; the relative path goes
            // into the comment.
            item.setContent(Base64Utils.encode(JSONObject.toJSONString(image)));
            item.setComment(image.getPath());
            list.add(item);
        });
        return list;
    }

    /**
     * Depth-first walk that appends into the given list (a new one if null) and returns it.
     * Without a sync time every matching JPEG is taken; otherwise only files modified strictly
     * after it. Each taken file is signed for the remote host in ConfigSource.
     */
    private List<File> findImageFile(TrayServerItem server, String directory, List<File> files) {
        if (files == null) {
            files = new ArrayList<>();
        }
        File directoryFile = new File(directory);
        if (directoryFile.isDirectory()) {
            File[] fileList = directoryFile.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File file : fileList) {
                    if (file.isFile()) {
                        // check jpg
                        if (this.checkImageType(file, server)) {
                            if (Objects.isNull(ConfigSource.getSyncTime(server))) {
                                files.add(file);
                                ConfigSource.signFile(file.getPath(), server.getHost());
                            } else if (file.lastModified() > ConfigSource.getSyncTime(server).getTime()) {
                                files.add(file);
                                ConfigSource.signFile(file.getPath(), server.getHost());
                            }
                        }
                    } else if (file.isDirectory()) {
                        this.findImageFile(server, file.getPath(), files);
                    }
                }
            }
        }
        return files;
    }

    private boolean checkImageType(File file, TrayServerItem server) {
        // Extension match is case-insensitive on both sides; files ConfigSource reports as already
        // synced for this host are excluded.
        return file.getName().toLowerCase().endsWith(FileType.JPEG.getExt().toLowerCase()) && !ConfigSource.isFileSync(file, server.getHost());
    }

    @Override
    public boolean check() {
        if (TraySyncCheckTask.IS_CHECKING) {
            return false;
        }
        TraySyncCheckTask.IS_CHECKING = true;
        log.info("Check Sync Record : " + LocalDateTime.now().toLocalTime());
        try {
            List<TrayServerItem> items = trayServerService.getServerExceptLocal();
            if (items == null || items.isEmpty()) {
                return false;
            }
            // return inside the lambda only skips this server; the remaining servers are still
            // checked.
            items.forEach(item -> {
                if ("stop".equals(item.getStatus())) {
                    return;
                }
                if (!ConfigSource.isServerNormal(item.getHost())) {
                    return;
                }
                // The server is registered in ConfigSource before checkRecord, which reads its
                // sync time and reachability from there.
                ConfigSource.addServer(item);
                log.info("Check " + item.getHost());

                // send remote server id
                simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "Check::" + item.getId());

                this.checkRecord(item);
                this.flush();

                // send remote server id
                simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "CheckEnd::" + item.getId());

            });

        } catch (Exception e) {
            log.error("check error", e);
        } finally {
            TraySyncCheckTask.IS_CHECKING = false;
        }
        return false;
    }

    /**
     * All rows of one call share a batch id taken from the current millis. Each row is reduced to
     * its configured columns, Base64-encoded into a copy of the table's RecordBean, and that bean
     * is Base64-encoded again as the item content. The comment is "table:id" from the reduced row.
     */
    private List<TrayLocalRecordItem> convert(List<Map<String, Object>> list, RecordBean item) {
        List<TrayLocalRecordItem> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            String batchId = System.currentTimeMillis() + "";
            list.forEach(data -> {
                RecordBean record = new RecordBean();
                ModelUtils.copyProperties(item, record);
                Map<String, Object> linkColValue = this.resolveLinkColumn(data, record);

                record.setContent(Base64Utils.encode(JSONObject.toJSONString(linkColValue)));
                record.setOpBatch(batchId);
                TrayLocalRecordItem lr = new TrayLocalRecordItem();
                lr.setOpBatch(batchId);
                lr.setType("data");
                lr.setContent(Base64Utils.encode(JSONObject.toJSONString(record)));
                lr.setComment(item.getTable() + ":" + linkColValue.get("id"));
                result.add(lr);
            });
        }
        return result;
    }

    /**
     * Keeps only configured columns present in the row. Spec "1" or a null value copies the value;
     * "encrypt" handles prefixed ciphertext; any other spec is "table:..." and the local id is
     * swapped for the linked row's unique-column value, e.g. spec "dept:required" looks up table
     * "dept". recoverLinkColumn reverses this on the receiver.
     */
    private Map<String, Object> resolveLinkColumn(Map<String, Object> data, RecordBean item) {
        Map<String, Object> dataResult = new HashMap<>();

        Map<String, String> columnItems = ConfigSource.getColumns(item.getTable());
        for (Map.Entry<String, String> entry : columnItems.entrySet()) {
            if (data.containsKey(entry.getKey())) {
                if ("1".equals(entry.getValue()) || Objects.isNull(data.get(entry.getKey()))) {
                    dataResult.put(entry.getKey(), data.get(entry.getKey()));
                } else if ("encrypt".equals(entry.getValue())) {
                    String encryptValue = data.get(entry.getKey()).toString();
                    if (encryptValue.startsWith(EncryptEnum.ENCRYPT_AES256_PREFIX.getValue())) {
                        // The prefix is put back in front of FoldexUtil.decryptByRandomSey's
                        // result so the receiver knows to strip it and call encryptByRandomSey.
                        encryptValue = EncryptEnum.ENCRYPT_AES256_PREFIX.getValue() + FoldexUtil.decryptByRandomSey(encryptValue);
                    }
                    dataResult.put(entry.getKey(), encryptValue);
                } else {
                    String linkTable = entry.getValue().split(":")[0];
                    String val = JdbcUtils.queryUniqueColumn(linkTable, data.get(entry.getKey()).toString());
                    dataResult.put(entry.getKey(), val);
                }
            }
        }
        return dataResult;
    }

    /**
     * Returns "1" when all links resolved, "2" when an optional link was not found and set to
     * null, "0" when a link whose spec contains "required" is missing. On "0" the content is left
     * as received; otherwise it is rewritten with local ids.
     */
    private String recoverLinkColumn(RecordBean item) {
        JSONObject data = JSONObject.parseObject(Base64Utils.decode(item.getContent()));
        String ret = "1";
        Map<String, String> linkColumnItems = ConfigSource.getLinkColumns(item.getTable());
        for (Map.Entry<String, String> entry : linkColumnItems.entrySet()) {
            String colValue = data.getString(entry.getKey());
            if (StringUtils.isBlank(colValue)) {
                continue;
            }
            if ("encrypt".equals(entry.getValue())) {
                if (colValue.startsWith(EncryptEnum.ENCRYPT_AES256_PREFIX.getValue())) {
                    colValue = colValue.substring(EncryptEnum.ENCRYPT_AES256_PREFIX.getValue().length());
                    data.put(entry.getKey(), FoldexUtil.encryptByRandomSey(colValue));
                }
            } else {
                String table = entry.getValue().split(":")[0];
                RecordBean linkRecord = ConfigSource.getTableByName(table);
                if (linkRecord == null) {
                    continue;
                }
                JSONObject params = new JSONObject();
                // Unique columns and the sent value pair up by position: unique "code,name" with
                // value "D1,Sales" queries {code: D1, name: Sales}.
                String[] keys = linkRecord.getUniqueColumn().split(",");
                String[] vals = colValue.split(",");
                for (int i = 0; i < keys.length; i++) {
                    params.put(keys[i], vals[i]);
                }
                linkRecord.setContent(Base64Utils.encode(params.toJSONString()));
                Map<String, Object> remoteData = JdbcUtils.findOne(linkRecord);
                if (remoteData != null) {
                    data.put(entry.getKey(), remoteData.get("id"));
                } else {
                    if (entry.getValue().contains("required")) {
                        return "0";
                    }
                    data.put(entry.getKey(), null);
                    ret = "2";
                }
            }
        }
        item.setContent(Base64Utils.encode(data.toJSONString()));
        return ret;
    }

    /**
     * Applies one received data row. itemCopy keeps the content before link recovery so a partly
     * linked row can be stored again for retry. Returns false when the record was deleted after
     * full success, true when it stays stored for a later pass.
     */
    private boolean resolverRecordForData(TrayRecordItem value) {
        boolean result = false;
        String ret = "1";

        if (StringUtils.isNotBlank(value.getContent())) {
            RecordBean item = JSONObject.parseObject(Base64Utils.decode(value.getContent()), RecordBean.class);
            if (StringUtils.isBlank(item.getContent())) {
                trayRecordService.delete(value.getId());
                return false;
            }

            RecordBean itemCopy = new RecordBean();
            ModelUtils.copyProperties(item, itemCopy);
            ret = this.recoverLinkColumn(item);
            // A missing required link leaves the record untouched, so it is retried on the next
            // resolve.
            if ("0".equals(ret)) {
                return false;
            }
            // get remote id by unique columns
            Map<String, Object> data = JdbcUtils.findOne(item);
            // remote data empty insert data
            if (data == null) {
                // insert remote data
                JdbcUtils.add(item);
            } else {
                // update remote data
                // compare updateTime localTime remoteTime
                if (this.isUpdateItem(data, item, value)) {
                    JdbcUtils.update(item, data.get("id").toString());
                }
            }

            if ("2".equals(ret)) {
                JSONObject obj = JSONObject.parseObject(Base64Utils.decode(itemCopy.getContent()));
                // The stored retry copy gets update_time now, later than the content just written,
                // so on the next pass isUpdateItem can let it overwrite the row and fill the links
                // that were null.
                obj.put("update_time", System.currentTimeMillis());
                itemCopy.setContent(Base64Utils.encode(obj.toJSONString()));
                value.setContent(Base64Utils.encode(JSONObject.toJSONString(itemCopy)));
                CommonUtils.catchFunction(ignored -> trayRecordService.save(value), ignored -> this.saveLocalTemp(value, "remote"));
            }
        }
        //成功保存后删除
        if ("1".equals(ret)) {
            CommonUtils.catchFunction(ignored -> trayRecordService.delete(value.getId()));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Writes one received image below the root. A blank path or one that leaves the root drops the
     * record without writing. The file is replaced only when missing or older than the sender's
     * time, then re-encrypted and given the sender's modified time so an equal copy arriving later
     * is skipped.
     */
    private boolean resolverRecordForImage(TrayRecordItem value, String root) {
        if ("img".equals(value.getType()) && StringUtils.isNotBlank(value.getContent())) {
            ImageBean image = JSONObject.parseObject(Base64Utils.decode(value.getContent()), ImageBean.class);
            String imagePath = FileUtils.path(root, image.getPath());
            if (StringUtils.isBlank(image.getPath()) || !this.isInsideRoot(root, imagePath)) {
                log.error("Sync Image Path Invalid: " + image.getPath());
                CommonUtils.catchFunction(ignored -> trayRecordService.delete(value.getId()));
                return false;
            }
            File localImageFile = new File(imagePath);
            FileUtils.make(localImageFile.getParentFile().getPath());
            if (!localImageFile.exists() || localImageFile.lastModified() < image.getUpdateTime()) {
                if (localImageFile.exists()) {
                    localImageFile.delete();
                }
                FileUtils.saveFile(localImageFile.getParentFile().getPath(), localImageFile.getName(), image.getContent(), false);
                FileEncryptUtil.encryptFileByPath(imagePath);
                FileUtils.setUpdateTime(imagePath, image.getUpdateTime());
            }
            CommonUtils.catchFunction(ignored -> trayRecordService.delete(value.getId()));
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symlinks; Path.startsWith compares whole name elements, so
     * "/a/root2" is not inside "/a/root". The root itself and any IOException give false.
     */
    private boolean isInsideRoot(String root, String path) {
        try {
            File base = new File(StringUtils.defaultString(root)).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return target.toPath().startsWith(base.toPath()) && !target.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean resolverRecord() {
        this.resolveLocalTemp("remote");
        List<TrayRecordItem> items = trayRecordService.list(new TrayRecordItem());
        if (Objects.isNull(items) || items.isEmpty()) {
            return false;
        }
        String root = FileUtils.getRootPath(null);
        String currentServer = "";

        for (TrayRecordItem item : items) {
            try {

                if (!StringUtils.equals(currentServer, item.getHost())) {
                    simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "Resolver::" + item.getHost());
                    currentServer = item.getHost();
                }

                if ("data".equals(item.getType())) {
                    this.resolverRecordForData(item);
                } else if ("img".equals(item.getType())) {
                    this.resolverRecordForImage(item, root);
                } else {
                    CommonUtils.catchFunction(ignored -> trayRecordService.delete(item.getId()));
                }
            } catch (Exception e) {
                log.error("Sync Resolve Error" + JSONObject.toJSONString(item), e);
            }
        }
        simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "ResolverSuccess::all");
        this.flush();
        // another pass only while this one took records off and others are left: a row that waits
        // for its link is tried again on a later run instead of in an endless loop
        List<TrayRecordItem> left = trayRecordService.list(new TrayRecordItem());
        Set<String> leftIds = left.stream().map(TrayRecordItem::getId).collect(Collectors.toSet());
        // Example: 5 records processed and 3 left with 2 removed gives true; 3 left that were all
        // in the original list with none removed gives false.
        return !left.isEmpty() && items.stream().anyMatch(item -> !leftIds.contains(item.getId()));
    }

    /**
     * data is the row here, item the incoming row. Incoming update_time plus the record's difTime
     * must be strictly later than the row's update_time; a missing time on either side means no
     * update. Example: row 1000, incoming 900, difTime 150 gives 1050 > 1000, so it updates.
     */
    private boolean isUpdateItem(Map<String, Object> data, RecordBean item, TrayRecordItem record) {
        Object localTimeObj = data.get("update_time");
        if (Objects.nonNull(localTimeObj) && StringUtils.isNotBlank(item.getContent())) {
            long localTime = CommonUtils.getDateTime(localTimeObj);
            JSONObject content = JSONObject.parseObject(Base64Utils.decode(item.getContent()));
            Object remoteTimeObj = content.get("update_time");
            if (Objects.nonNull(remoteTimeObj)) {
                long remoteTime = CommonUtils.getDateTime(remoteTimeObj);
                if (record.getDifTime() != null) {
                    remoteTime += record.getDifTime();
                }
                return remoteTime > localTime;
            }
        }
        return false;
    }

    @Override
    public boolean receiveRecord(List<TrayRecordItem> list) {
        String host = null;
        for (TrayRecordItem item : list) {
            // Id is cleared so the store assigns its own.
            item.setId(null);
            if (Objects.nonNull(item.getDifTime())) {
                // Incoming difTime d becomes this server's current millis minus d; a missing one
                // becomes 0.
                item.setDifTime(System.currentTimeMillis() - item.getDifTime());
            } else {
                item.setDifTime(0L);
            }
            host = item.getHost();
        }
        if (!trayServerService.isStop(host)) {
            // Sets the resolver task's static flag once records were accepted.
            TraySyncResolverTask.resolving = true;
            // send remote server id
            simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "Receive::" + host);
            CommonUtils.catchFunction((value) -> trayRecordService.saveAll(list), (value) -> this.saveLocalTemp(list, "remote"));
            // send remote server id
            simpMessagingTemplate.convertAndSend("/topic/traySync/getSyncStatus", "ReceiveSuccess::" + host);
        }
        return false;
    }
}
