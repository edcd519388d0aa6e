/*
 * Shared string constants for the tray: configuration keys and defaults, API and websocket paths,
 * sync types and statuses, database type codes, recovery results, field kinds, protocols, image
 * locations and record states. Every value is a String, including the numeric-looking ones such as
 * "5" or "0", so callers must compare with equals, not as numbers. BioSecurityApp joins
 * CONFIG_PATH to the working directory and uses the HTTP protocol names to build its health-check
 * URL.
 */
package com.quanetia.tray.bean;

/**
 * 常量定义
 */
public class Constant
{
    /**
     * 参数 -- 同步时间
     */
    public static final String PARAM_SYNC_TIME = "tray.sync.time";

    /**
     * 参数 -- 上一次的同步时间
     */
    public static final String PARAM_SYNC_LAST_TIME = "tray.sync.lastTime";

    /**
     * 参数 -- 同步检查的时间
     */
    public static final String PARAM_SYNC_CHECK_TIME = "tray.sync.check.time";

    /**
     * 默认值 -- 同步检查的时间
     */
    public static final String PARAM_SYNC_CHECK_VALUE = "5";

    /**
     * 默认值 -- 响应同步的时间
     */
    public static final String PARAM_SYNC_RESOLVER_VALUE = "1";

    /**
     * ini配置文件
     */
    public static final String CONFIG_PATH = "tray.ini";

    /**
     * SDK的同步接口
     */
    public static final String API_SYNC = "/receive";

    /**
     * A path to be appended to a server address, like API_SYNC.
     */
    public static final String API_VALID_USER = "/validUser";

    /**
     * The two kinds of sync payload: record data or images.
     */
    public static final String SYNC_TYPE_DATA = "data";
    public static final String SYNC_TYPE_IMG = "img";

    /**
     * The three values the server status can take: syncing, stopped, or waiting.
     */
    public static final String SERVER_STATUS_SYNCING = "syncing";

    public static final String SERVER_STATUS_STOP = "stop";

    public static final String SERVER_STATUS_WAIT = "wait";

    /**
     * postgresql
     */
    public static final String TYPE_POSTGRESQL = "postgre";

    /**
     * oracle
     */
    public static final String TYPE_ORACLE = "oracle";

    /**
     * sqlserver
     */
    public static final String TYPE_SQLSERVER = "mssql";
    /**
     * 达梦
     */
    public static final String TYPE_DM = "dm";

    /**
     * 恢复数据 -- 该数据不需要恢复
     */
    public static final String RECOVER_RESULT_NOT = "0";

    /**
     * 恢复数据 -- 恢复成功
     */
    public static final String RECOVER_RESULT_NORMAL = "1";

    /**
     * 恢复数据 -- 恢复不成功
     */
    public static final String RECOVER_RESULT_NORMAL_NOT = "2";

    /**
     * 表单的字段，正常字段
     */
    public static final String FIELD_NORMAL = "1";

    /**
     * 表单的字段，加密的字段
     */
    public static final String FIELD_ENCRYPT = "encrypt";

    /**
     * SERVER 默认的http协议
     */
    public static final String HTTP_PROTOCOL_HTTP = "http";

    /**
     * SERVER 默认的https协议
     */
    public static final String HTTP_PROTOCOL_HTTPS = "https";

    /**
     * 同步时的状态 -- 同步 ws方式呈现
     */
    public static final String WS_SYNC_STATUS = "/traySync/getSyncStatus";

    /**
     * 图片：本地
     */
    public static final String TEMP_TYPE_LOCAL = "local";

    /**
     * 图片：远程
     */
    public static final String TEMP_TYPE_REMOTE = "remote";

    /**
     * 数据的状态：正常
     */
    public static final String RECORD_STATUS_NORMAL = "0";

    /**
     * 数据的状态：同步中
     */
    public static final String RECORD_STATUS_SYNCING = "1";

}
