/*
 * Checks what the app does on start and first start, after the shared TrayTestApp.start. On start
 * it writes tray.ini from the bundled resource, contacts the core server, sets the system language
 * and serves a test endpoint. On first start it seeds default params and a local server entry and
 * loads the sync table config, which static ConfigSource calls expose. The DAO test saves a param,
 * then saves it again, and compares the create and update stamps across the two saves.
 */
package com.quanetia.tray;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanetia.tray.bean.RecordBean;
import com.quanetia.tray.config.ConfigSource;
import com.quanetia.tray.dao.TrayParamDao;
import com.quanetia.tray.model.TrayParam;
import com.quanetia.tray.service.TrayParamService;
import com.quanetia.tray.service.TrayServerService;
import com.quanetia.tray.utils.HttpUtils;
import com.quanetia.tray.utils.IniUtils;
import com.quanetia.tray.vo.TrayServerItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.StreamUtils;

/**
 * J1 start, J2 first start, J3 create and update time.
 */
class StartTest {

    @BeforeAll
    static void start() throws Exception {
        TrayTestApp.start();
    }

    @Test
    void startWritesTrayIniWaitsForCoreAndServes() throws Exception {
        // The tray.ini in the tray dir must match the bundled /script/tray.ini byte for byte.
        byte[] bundled = StreamUtils.copyToByteArray(getClass().getResourceAsStream("/script/tray.ini"));
        assertArrayEquals(bundled, Files.readAllBytes(new File(TrayTestApp.trayDir, "tray.ini").toPath()));
        assertTrue(TrayTestApp.CORE_HITS.get() > 0, "the core server was asked before Spring started");
        assertEquals("en_US", System.getProperty("system.language"));
        // Compares the exact JSON of a plain ok answer: ret ok, an empty msg and a null data.
        assertEquals("{\"ret\":\"ok\",\"msg\":\"\",\"data\":null}", HttpUtils.get(TrayTestApp.url("/test")));
    }

    @Test
    void firstStartSeedsParamsLocalServerAndLoadsConfig() {
        TrayParamService params = TrayTestApp.bean(TrayParamService.class);
        // The defaults 1 and 5 and TrayInit true are expected in the param table after the first
        // start.
        assertEquals("1", params.getValueByName("tray.sync.time", null));
        assertEquals("5", params.getValueByName("tray.sync.check.time", null));
        assertEquals("true", params.getValueByName("TrayInit", null));

        TrayServerItem local = TrayTestApp.bean(TrayServerService.class).getLocalServer();
        assertEquals("localhost", local.getName());
        // The local server's host must be http with a numeric IPv4 address on port 8200, not the
        // name localhost.
        assertTrue(local.getHost().matches("http://[0-9.]+:8200"), local.getHost());

        // Tables come back in the order the bundled ini lists them. The link values are compared
        // as the raw strings ConfigSource returns, such as demo_dept:required for dept_id.
        assertEquals("demo_dept,demo_person",
                ConfigSource.getTables().stream().map(RecordBean::getTable).collect(Collectors.joining(",")));
        assertEquals("pin", ConfigSource.getTableByName("demo_person").getUniqueColumn());
        assertEquals(Arrays.asList("BioSecurityFile/photo"), ConfigSource.getDirs());
        assertEquals("varchar", ConfigSource.getColumnType("demo_person", "card_no").getType());
        assertEquals("timestamp", ConfigSource.getColumnType("demo_person", "update_time").getType());
        assertEquals("demo_dept:required", ConfigSource.getLinkColumns("demo_person").get("dept_id"));
        assertEquals("encrypt", ConfigSource.getLinkColumns("demo_person").get("card_no"));
    }

    @Test
    void tableListedWithoutItsOwnSectionHasNoColumns() throws Exception {
        // A [tables] entry names base_sysparam, but the file has no [base_sysparam] section.
        // Reading that section must give an empty map rather than fail.
        File ini = new File(TrayTestApp.trayDir, "no-section.ini");
        Files.write(ini.toPath(), "[tables]\nbase_sysparam=id\n".getBytes());
        assertEquals("id", IniUtils.getSection(ini.getPath(), "tables").get("base_sysparam"));
        assertTrue(IniUtils.getSection(ini.getPath(), "base_sysparam").isEmpty());
    }

    @Test
    void daoSaveStampsCreateAndUpdateTime() throws Exception {
        TrayParamDao dao = TrayTestApp.bean(TrayParamDao.class);
        // createTime is null before the save, so the stamp can only come from save.
        TrayParam param = new TrayParam().setParamName("stamp.test").setParamValue("1");
        assertNull(param.getCreateTime());
        dao.save(param);
        TrayParam saved = dao.findByParamName("stamp.test");
        Date created = saved.getCreateTime();
        assertNotNull(created);
        assertNotNull(saved.getUpdateTime());

        // The 20 ms sleep keeps the second save's time strictly after the first. saveAll on the
        // loaded entity must keep createTime and move updateTime forward.
        Thread.sleep(20);
        dao.saveAll(Arrays.asList(saved.setParamValue("2")));
        TrayParam updated = dao.findByParamName("stamp.test");
        assertEquals(created, updated.getCreateTime());
        assertTrue(updated.getUpdateTime().after(created));
    }
}
