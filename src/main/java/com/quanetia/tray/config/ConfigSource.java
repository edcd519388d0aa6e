/*
 * Holds the sync configuration as static state shared by the whole process. It covers the tables,
 * link columns and directories read from tray.ini in the working directory, column types fetched
 * from the database, and in-memory marks for server health and file MD5s. The static block runs
 * init when the class loads, and init loads tables before any column lookups happen. Column types
 * are cached per table and fetched again on a miss. Callers record outcomes with signServer and
 * signFile and read them back with isServerNormal and isFileSync.
 */
package com.quanetia.tray.config;

import com.alibaba.fastjson.annotation.JSONField;
import com.quanetia.tray.bean.BaseColumn;
import com.quanetia.tray.bean.RecordBean;
import com.quanetia.tray.bean.ZKBusinessException;
import com.quanetia.tray.utils.DBUtils;
import com.quanetia.tray.utils.ExecUtils;
import com.quanetia.tray.utils.FileUtils;
import com.quanetia.tray.utils.IniUtils;
import com.quanetia.tray.vo.TrayColumnItem;
import com.quanetia.tray.vo.TrayParamsItem;
import com.quanetia.tray.vo.TrayServerItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础配置，存放和判断数据
 */
public class ConfigSource {

    private static final Logger log = LoggerFactory.getLogger(ConfigSource.class);

    /**
     * 需要同步的表
     */
    private static List<RecordBean> tables;


    /**
     * Directory paths taken from the values of the [dirs] section of tray.ini; the keys are
     * ignored.
     */
    private static List<String> dirs;

    /**
     * 除主任自键外，主要关联字段
     */
    private static Map<String, Map<String, String>> columns;

    /**
     * 字段类型
     */
    private static Map<String, Map<String, TrayColumnItem>> columnTypes;

    /**
     * 文件列表，用来存放文件的MD5值
     */
    private static Map<String, Map<String, String>> fileMap;

    /**
     * 服务器状态列表，用来存放服务器目前状态
     */
    private static Map<String, Boolean> serverMap;

    /**
     * 可同步服务器列表
     */
    private static Map<String, TrayServerItem> servers;

    /**
     * 当前服务器
     */
    private static TrayServerItem localServer;

    /**
     * 基础字段内容，会在每个表中生自动增加的字段
     */
    private static Map<String, String> baseColumns;

    static {
        init();
    }

    public static TrayServerItem getLocalServer() {
        return localServer;
    }

    public static void setLocalServer(TrayServerItem l) {
        localServer = l;
    }

    /**
     * Items are keyed by id, so a second item with the same id replaces the first. The map is
     * created on first use.
     */
    public static void addServer(TrayServerItem serve) {
        if (servers == null) {
            servers = new HashMap<>();
        }
        servers.put(serve.getId(), serve);
    }

    public static Date getSyncTime(TrayServerItem serve) {
        if (servers == null) {
            servers = new HashMap<>();
        }
        if (servers.containsKey(serve.getId())) {
            return serve.getSyncTime();
        }
        return serve.getSyncTime();
    }

    /**
     * Fetches one table's column types through DBUtils and caches them under the table name. Any
     * exception is only logged, which leaves the table out of the cache, so getColumnType tries
     * again and then throws.
     */
    private static void initTypes(String tableName) {
        try {
            if (columnTypes == null) {
                columnTypes = new HashMap<>();
            }

            TrayParamsItem params = ExecUtils.getNParams(true);
            Map<String, TrayColumnItem> tableColumns = DBUtils.getColumnTypes(params, tableName);
            columnTypes.put(tableName, tableColumns);
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * Rebuilds every piece of state from scratch, so a second call discards the server marks and
     * file MD5s recorded so far.
     */
    public static void init() {
        serverMap = new HashMap<>();
        loadBaseColumns();
        loadTables();
        loadDirs();
        fileMap = new HashMap<>();
    }

    public static void signServer(String server, boolean flag) {
        serverMap.put(server, flag);
    }

    public static boolean isServerNormal(String server) {
        // A server that was never signed counts as normal; only one last signed with false is
        // reported as abnormal.
        return !serverMap.containsKey(server) || serverMap.get(server);
    }

    /**
     * Returns true only when an MD5 was recorded for this server and normalized path and it equals
     * the file's current MD5, meaning the file is unchanged since signFile ran. A changed file or
     * an unrecorded path gives false.
     */
    public static boolean isFileSync(File file, String server) {
        if (fileMap.containsKey(server)) {
            String key = FileUtils.path(file.getPath());
            String val = fileMap.get(server).get(key);
            if (StringUtils.isNotBlank(val)) {
                return val.equals(FileUtils.getMd5(file.getPath()));
            }
        }
        //如果没有对应服务器记录，则任务该文件不同步
        return false;
    }

    /**
     * Looks the type up in the cache and, if the table is missing or empty there, loads it from
     * the database and looks again. If the column is still not found, the whole cache is logged
     * and a ZKBusinessException is thrown, so this never returns null.
     */
    public static TrayColumnItem getColumnType(String tableName, String columnName) {
        if (columnTypes == null) {
            columnTypes = new HashMap<>();
        }
        Map<String, TrayColumnItem> tableColumns = columnTypes.get(tableName);
        if (tableColumns == null || tableColumns.isEmpty()) {
            initTypes(tableName);
        }
        tableColumns = columnTypes.get(tableName);
        if (tableColumns != null) {
            TrayColumnItem c = tableColumns.get(columnName);
            if (c != null) {
                return c;
            }
        }
        log.error(columnTypes.toString());
        throw new ZKBusinessException("get column error: table[" + tableName + "] column[" + columnName + "]");
    }

    /**
     * Records the file's current MD5 under its normalized path for this server. If the file does
     * not exist, nothing is recorded, but the server still gets a map. The map is put back because
     * it may have just been created.
     */
    public static void signFile(String filePath, String server) {

        Map<String, String> map = fileMap.get(server);
        if (map == null) {
            map = new HashMap<>();
        }
        if (FileUtils.exists(filePath)) {
            map.put(FileUtils.path(filePath), FileUtils.getMd5(filePath));
        }
        fileMap.put(server, map);
    }

    private static void loadBaseColumns() {
        try {
            baseColumns = new HashMap<>();
            Field[] fields = FieldUtils.getFieldsWithAnnotation(BaseColumn.class, JSONField.class);
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    JSONField json = field.getAnnotation(JSONField.class);
                    baseColumns.put(json.name(), "1");
                }
            }
        } catch (Exception e) {
            log.error("Load Base Column Failed", e);
        }
    }

    private static void loadDirs() {
        dirs = new ArrayList<>();
        String path = FileUtils.path(System.getProperty("user.dir"), "tray.ini");

        Map<String, String> map = IniUtils.getSection(path, "dirs");
        if (!map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                dirs.add(entry.getValue());
            }
        }
    }

    /**
     * Reads one tray.ini section per loaded table, named after that table. Tables with no section,
     * or an empty one, get no entry.
     */
    private static void loadColumns() {
        columns = new HashMap<>();
        String path = FileUtils.path(System.getProperty("user.dir"), "tray.ini");
        for (RecordBean table : tables) {
            Map<String, String> cols = IniUtils.getSection(path, table.getTable());
            if (!cols.isEmpty()) {
                columns.put(table.getTable(), cols);
            }
        }

    }

    /**
     * Each key of the [tables] section becomes a table name and its value becomes the unique
     * column; e.g. orders=id gives table orders with unique column id.
     */
    private static void loadTables() {
        tables = new ArrayList<>();
        String path = FileUtils.path(System.getProperty("user.dir"), "tray.ini");

        Map<String, String> map = IniUtils.getSection(path, "tables");
        if (!map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                RecordBean table = new RecordBean();
                table.setTable(entry.getKey());
                table.setUniqueColumn(entry.getValue());
                tables.add(table);

                //导入表的时时，也将类型查询后放入内存
                initTypes(table.getTable());
            }
        }
        // Must come after the loop, because loadColumns iterates over the tables just loaded.
        loadColumns();
    }


    /**
     * 需要同步的表
     *
     * @return
     */
    public static List<RecordBean> getTables() {
        // An empty list is treated as not loaded, so with no tables configured the ini file is
        // read again on every call.
        if (tables == null || tables.isEmpty()) {
            loadTables();
        }
        return tables;
    }

    public static RecordBean getTableByName(String tableName) {
        // Linear search by exact name that returns null when nothing matches; tableName must not
        // be null.
        for (RecordBean table : tables) {
            if (tableName.equals(table.getTable())) {
                return table;
            }
        }
        return null;
    }

    public static List<String> getDirs() {
        // Like getTables, an empty list triggers a fresh read of tray.ini.
        if (dirs == null || dirs.isEmpty()) {
            loadDirs();
        }
        return dirs;
    }

    /**
     * A table with no section gets a fresh empty map without base columns. Otherwise the base
     * columns are merged into the map held in columns itself, so the cached entry keeps them and
     * the caller receives that same map, not a copy.
     */
    public static Map<String, String> getColumns(String table) {
        Map<String, String> cols = columns.get(table);
        if (cols == null) {
            cols = new HashMap<>();
        } else {
            cols.putAll(baseColumns);
        }
        return cols;
    }

    public static Map<String, String> getLinkColumns(String table) {
        Map<String, String> cols = getColumns(table);
        Map<String, String> ret = new HashMap<>();

        if (!cols.isEmpty()) {
            for (Map.Entry<String, String> entry : cols.entrySet()) {
                // Keeps only entries whose value is non-blank and not "1", which drops every base
                // column; e.g. {a=b, c=1, d=} yields {a=b}.
                if (StringUtils.isNotBlank(entry.getValue()) && !"1".equals(entry.getValue())) {
                    ret.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return ret;
    }
}
