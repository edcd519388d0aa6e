/*
 * Opens JDBC connections for the database types "postgre", "oracle", "mssql" and "dm", using the
 * host, port, name, user and password in a TrayParamsItem, and reads table and column metadata
 * through them. Every metadata method that takes a Connection closes it in its finally block. The
 * overloads taking parameters therefore open a fresh connection per call, and they return an empty
 * collection when no connection could be opened. The static maps are filled once in the static
 * initializer.
 */
package com.quanetia.tray.utils;

import com.alibaba.fastjson.JSON;
import com.quanetia.tray.vo.TrayColumnItem;
import com.quanetia.tray.vo.TrayParamsItem;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBUtils {

    private static final Logger log = LoggerFactory.getLogger(DBUtils.class);

    /**
     * The table name is appended to this prefix as given, so a caller must pass a name the
     * database accepts verbatim.
     */
    private static final String SQL = "SELECT * FROM ";

    /**
     * Each template takes host, port and database name, in that order, through String.format.
     */
    public static Map<String, String> URLS;

    public static Map<String, String> DRIVERS;

    public static Map<String, String> DIALECTS;

    static {
        init();
    }

    private static void init() {
        URLS = new HashMap<>();
        URLS.put("postgre", "jdbc:postgresql://%s:%s/%s");
        URLS.put("oracle", "jdbc:oracle:thin:@%s:%s:%s");
        URLS.put("mssql", "jdbc:sqlserver://%s:%s;DatabaseName=%s;useLOBs=false");
        URLS.put("dm", "jdbc:dm://%s:%s?schema=%s");

        DRIVERS = new HashMap<>();
        DRIVERS.put("postgre", "org.postgresql.Driver");
        DRIVERS.put("oracle", "oracle.jdbc.OracleDriver");
        DRIVERS.put("mssql", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
        DRIVERS.put("dm", "dm.jdbc.driver.DmDriver");

        // Only "postgre" and "mssql" have an entry, so a lookup for "oracle" or "dm" yields null.
        DIALECTS = new HashMap<>();
        DIALECTS.put("postgre", "com.quanetia.tray.config.PostgreDialect");
        DIALECTS.put("mssql", "com.quanetia.tray.config.SqlServerDialect");

    }

    /**
     * Returns null for an unrecognised database type, or when loading the driver or connecting
     * fails; the failure is logged. A null params falls back to ExecUtils.getNParams(true). The
     * stored password goes through ExecUtils.getDecryptPwd before use.
     */
    public static Connection getConnection(TrayParamsItem params) {
        if (params == null) {
            params = ExecUtils.getNParams(true);
        }
        Connection con = null;
        try {
            String pwd = ExecUtils.getDecryptPwd(params, params.getDbPwd());
            if ("postgre".equals(params.getDbType())) {
                Class.forName("org.postgresql.Driver").newInstance();
                String url = "jdbc:postgresql://" + params.getDbHost()
                        + ":" + params.getDbPort() + "/"
                        + params.getDbName();
                con = DriverManager.getConnection(
                        url,
                        params.getDbUser(),
                        pwd
                );
            } else if ("oracle".equals(params.getDbType())) {
                Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
                // Uses the form host:port:name, so the configured name is passed as a SID.
                String url = "jdbc:oracle:thin:@" + params.getDbHost() +
                        ":" + params.getDbPort() +
                        ":" + params.getDbName();
                con = DriverManager.getConnection(url,
                        params.getDbUser(),
                        pwd
                );
            } else if ("mssql".equals(params.getDbType())) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
                String url = "jdbc:sqlserver://" + params.getDbHost()
                        + ":" + params.getDbPort()
                        + ";DatabaseName=" + params.getDbName();
                con = DriverManager.getConnection(url,
                        params.getDbUser(),
                        pwd
                );
            } else if ("dm".equals(params.getDbType())) {
                Class.forName("dm.jdbc.driver.DmDriver").newInstance();
                // For this type, the configured database name is passed as the schema query
                // parameter.
                String url = "jdbc:dm://" + params.getDbHost()
                        + ":" + params.getDbPort()
                        + "?schema=" + params.getDbName();
                con = DriverManager.getConnection(url,
                        params.getDbUser(),
                        pwd);
            }
        } catch (Exception e) {
            log.error(JSON.toJSONString(params), e);
        }
        return con;
    }

    /**
     * Returns true only if getConnection produced a connection. That connection is closed at once,
     * and a failure to close still counts as success.
     */
    public static boolean testConnect(TrayParamsItem params) {
        Connection con = getConnection(params);
        if (con != null) {
            try {
                con.close();
            } catch (Exception e) {
                log.error("", e);
            }
            return true;
        }
        return false;
    }


    /**
     * Lists names of type "TABLE" across all catalogs and schemas. Index 3 of a getTables row is
     * the TABLE_NAME column. On an SQLException, the names read so far are returned.
     */
    public static List<String> getTableNames(Connection conn) {
        List<String> tableNames = new ArrayList<>();
        ResultSet rs = null;
        try {
            //得到数据库本次的元数据
            DatabaseMetaData db = conn.getMetaData();
            //获取表的列表
            rs = db.getTables(null, null, null, new String[]{"TABLE"});
            while (rs.next()) {
                tableNames.add(rs.getString(3));
            }
        } catch (SQLException e) {
            log.error("", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                conn.close();
            } catch (SQLException e) {
                log.error("", e);
            }
        }
        return tableNames;
    }

    public static List<String> getTableNames(TrayParamsItem item) {
        Connection conn = getConnection(item);
        return conn == null ? new ArrayList<>() : getTableNames(conn);
    }

    public static List<String> getColumnNames(TrayParamsItem item, String tableName) {
        Connection conn = getConnection(item);
        return conn == null ? new ArrayList<>() : getColumnNames(conn, tableName);
    }

    /**
     * The SELECT is only prepared, never executed, and the column names come from the statement's
     * metadata. Some drivers may return null metadata before execution, which ends in the logged
     * error path.
     */
    public static List<String> getColumnNames(Connection conn, String tableName) {
        List<String> columnNames = new ArrayList<>();
        PreparedStatement pStemt = null;
        String tableSql = SQL + tableName;
        try {
            pStemt = conn.prepareStatement(tableSql);
            //结果集元数据
            ResultSetMetaData rsmd = pStemt.getMetaData();
            //列数
            int size = rsmd.getColumnCount();
            // ResultSetMetaData columns are 1-based, hence i + 1.
            for (int i = 0; i < size; i++) {
                columnNames.add(rsmd.getColumnName(i + 1));
            }
        } catch (SQLException e) {
            log.error(tableName, e);
        } finally {
            try {
                if (pStemt != null) {
                    pStemt.close();
                }
                conn.close();
            } catch (SQLException e) {
                log.error(tableName, e);
            }
        }
        return columnNames;
    }

    public static Map<String, TrayColumnItem> getColumnTypes(String tableName) {
        TrayParamsItem params = ExecUtils.getNParams(true);
        return getColumnTypes(params, tableName);
    }

    public static Map<String, TrayColumnItem> getColumnTypes(TrayParamsItem params, String tableName) {
        Connection conn = getConnection(params);
        return conn == null ? new HashMap<>() : getColumnTypes(conn, tableName);
    }

    /**
     * Keys are lower-cased column names, so "UserId" and "userid" map to one entry, and the later
     * column wins. Each entry also holds the label, the database type name and the display size.
     */
    public static Map<String, TrayColumnItem> getColumnTypes(Connection conn, String tableName) {
        Map<String, TrayColumnItem> columnTypes = new HashMap<>();
        PreparedStatement pStemt = null;
        String tableSql = SQL + tableName;
        try {
            pStemt = conn.prepareStatement(tableSql);
            //结果集元数据
            ResultSetMetaData rsmd = pStemt.getMetaData();
            //列数
            int size = rsmd.getColumnCount();
            for (int i = 0; i < size; i++) {
                TrayColumnItem column = new TrayColumnItem();
                column.setName(rsmd.getColumnName(i + 1).toLowerCase());
                column.setLabel(rsmd.getColumnLabel(i + 1));
                column.setType(rsmd.getColumnTypeName(i + 1));
                column.setSize(rsmd.getColumnDisplaySize(i + 1));
                columnTypes.put(column.getName(), column);
            }
        } catch (SQLException e) {
            log.error(tableName, e);
        } finally {
            try {
                if (pStemt != null) {
                    pStemt.close();
                }
                conn.close();
            } catch (SQLException e) {
                log.error(tableName, e);
            }
        }
        return columnTypes;
    }

    public static void main(String[] args) {
    }

}
