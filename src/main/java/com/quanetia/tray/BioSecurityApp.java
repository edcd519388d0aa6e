/*
 * Boots the tray service in a fixed order: make sure tray.ini exists in the working directory,
 * read the tray parameters, wait until the local server answers, set the language and, when SSL is
 * on, the certificate settings as system properties, then start Spring Boot. The properties must
 * be set before SpringApplication.run, because Spring reads them from the environment as it
 * starts.
 */
package com.quanetia.tray;

import com.alibaba.fastjson.JSONObject;
import com.quanetia.tray.bean.Constant;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.utils.ExecUtils;
import com.quanetia.tray.utils.FileUtils;
import com.quanetia.tray.utils.HttpUtils;
import com.quanetia.tray.vo.TrayParamsItem;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * 启动类
 */
@SpringBootApplication(scanBasePackages = "com.quanetia")
@EnableAsync
public class BioSecurityApp
{
    private static final Logger log = LoggerFactory.getLogger(BioSecurityApp.class);

    /**
     * checkActive does not return until the server responds, so startup can wait here
     * indefinitely.
     */
    public static void run(String[] args) {
        // 加载配置文件
        loadConfigFile();
        // 获取托盘参数
        TrayParamsItem params = ExecUtils.getNParams(true);
        // 检查服务是否可访问
        checkActive(params);
        // 设置语言
        System.setProperty("system.language", params.getSystemLanguage());
        // 拷贝SSL
        copySSL(params);
        SpringApplication springApplication = new SpringApplication(BioSecurityApp.class);
        springApplication.run(args);
    }

    private static void copySSL(TrayParamsItem params) {
        // 启用SSL时拷贝证书并设置SSL配置
        if (Boolean.TRUE.toString().equals(params.getServerSslEnable())) {
            String root = FileUtils.getRootPath(null);
            if (StringUtils.isBlank(root)) {
                return;
            }
            List<File> sslPath = FileUtils.findFiles(FileUtils.path(root, "service"), ".*\\.p12", null);
            if (sslPath.isEmpty()) {
                return;
            }
            // When several .p12 files match, the first one in the returned list is used.
            File p12 = sslPath.get(0);
            String dist = FileUtils.path(System.getProperty("user.dir"), p12.getName());
            // The old copy is deleted before copying, so the working directory ends up holding the
            // current certificate under the same name.
            FileUtils.deleteFile(dist);
            FileUtils.copy(p12.getPath(), dist);
            JSONObject config = new JSONObject();
            config.put("security.require-ssl", "true");
            config.put("server.ssl.protocol", "TLSv1.2");
            config.put("server.ssl.enabled-protocols", "TLSv1.2");
            config.put("server.ssl.ciphers", "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA256");
            // The bare file name matches the copy placed in the working directory at dist.
            config.put("server.ssl.key-store", p12.getName());
            config.put("server.ssl.key-store-password", "<KEY_STORE_PASSWORD>");
            config.put("server.ssl.keyStoreType", "PKCS12");
            config.put("server.ssl.keyAlias", "1");
            // All settings go into one JSON string, which Spring Boot merges into its
            // configuration at startup.
            System.setProperty("SPRING_APPLICATION_JSON", config.toJSONString());
        }
    }

    private static void loadConfigFile() {
        String path = FileUtils.path(System.getProperty("user.dir"), Constant.CONFIG_PATH);
        // The bundled template is written only when the file is missing, so an edited tray.ini is
        // kept.
        if (!FileUtils.exists(path)) {
            FileUtils.saveFile(path, BioSecurityApp.class.getResourceAsStream("/script/tray.ini"));
        }
    }

    private static void checkActive(TrayParamsItem params) {
        String url = Boolean.TRUE.toString().equals(params.getServerSslEnable()) ? Constant.HTTP_PROTOCOL_HTTPS : Constant.HTTP_PROTOCOL_HTTP;
        url += "://127.0.0.1:" + params.getPort();
        // Any exception counts as unreachable: the method sleeps 30 seconds, logs, and recurses
        // until a request succeeds.
        try {
            HttpUtils.get(url);
        } catch (Exception e) {
            // 休眠指定时间
            CommonUtils.sleep(1000 * 30);
            log.info("Recheck Server");
            checkActive(params);
        }
    }

    public static void main( String[] args )
    {
        run(args);
    }
}
