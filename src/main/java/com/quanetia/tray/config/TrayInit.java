/*
 * Runs at startup once the Spring context is ready. It reloads ConfigSource and, on the first
 * start only, seeds the default sync parameters and the local server record. A TrayInit parameter
 * stored as true marks that seeding has been done.
 */
package com.quanetia.tray.config;

import com.quanetia.tray.service.TrayParamService;
import com.quanetia.tray.service.TrayServerService;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.utils.ExecUtils;
import com.quanetia.tray.vo.TrayParamItem;
import com.quanetia.tray.vo.TrayParamsItem;
import com.quanetia.tray.vo.TrayServerItem;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 业务初始化
 */
@Component
@Order(100) //优先级值小的先执行
public class TrayInit implements CommandLineRunner {

    @Autowired
    private TrayParamService trayParamService;

    @Autowired
    private TrayServerService trayServerService;

    @Override
    public void run(String... args) throws Exception {
        System.out.println("Init Tray ...");
        // ConfigSource's static block already loads once when the class is first touched, so this
        // call loads the configuration a second time.
        ConfigSource.init();

        // A missing parameter defaults to "false", so a fresh database counts as not initialized.
        String isInit = trayParamService.getValueByName("TrayInit", Boolean.FALSE.toString());
        if (StringUtils.equalsIgnoreCase(Boolean.FALSE.toString(), isInit)) {
            this.initParameter();
            this.initServer();
            // Saved last, so if seeding throws, the flag stays false and seeding is retried on the
            // next start.
            trayParamService.saveItem(new TrayParamItem("TrayInit", Boolean.TRUE.toString()));
        }
    }

    /**
     * 系统参数初始化
     */
    private void initParameter() {
        System.out.println("Init Tray Parameter...");
        TrayParamItem param = new TrayParamItem();
        param.setParamName("tray.sync.time");
        param.setParamValue("1");
        trayParamService.saveItem(param);

        param = new TrayParamItem();
        param.setParamName("tray.sync.check.time");
        param.setParamValue("5");
        trayParamService.saveItem(param);
    }

    /**
     * 系统服务初始化
     */
    private void initServer() {
        System.out.println("Init Tray Local Server...");
        TrayParamsItem params = ExecUtils.getNParams(true);
        TrayServerItem item = trayServerService.getLocalServer();
        // A blank id means no local server record exists, and only then are the defaults filled
        // in. An existing record is saved again as returned.
        if (StringUtils.isBlank(item.getId())) {
            item.setName("localhost");
            item.setHost((Boolean.TRUE.toString().equals(params.getServerSslEnable()) ? "https://" : "http://")+CommonUtils.getLocalhost()+":8200");
            item.setLocal(true);
            item.setCreateTime(new Date());
        }
        trayServerService.save(item);
    }
}
