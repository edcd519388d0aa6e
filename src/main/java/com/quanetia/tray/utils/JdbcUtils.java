/*
 * Runs SQL against the database named by the tray parameters, building select, insert and update
 * statements from a RecordBean. Its content is Base64-encoded JSON, and its unique column list
 * names the columns that identify a row. A single JdbcTemplate, created when the class is first
 * loaded, is shared by every method, so the parameters must be readable at that point. The
 * builders fill a caller-supplied list with bound values in placeholder order, and add, update and
 * findOne pass that list straight to the template.
 */
package com.quanetia.tray.utils;

import com.alibaba.fastjson.JSONObject;
import com.quanetia.tray.bean.RecordBean;
import com.quanetia.tray.config.ConfigSource;
import com.quanetia.tray.vo.TrayColumnItem;
import com.quanetia.tray.vo.TrayParamsItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Jdbc操作数据库的工具类
 *
 */
public class JdbcUtils {
	private static final Logger log = LoggerFactory.getLogger(JdbcUtils.class);
	private static DriverManagerDataSource dataSource;
	private static JdbcTemplate jdbc;

	private static TrayParamsItem params;

	static {
		// If init throws, class loading fails and every later use of the class fails too.
		init();
	}

	/**
	 * DriverManagerDataSource opens a new connection for each use rather than pooling them. The
	 * driver class and URL template are both looked up by database type, and the template is
	 * filled with host, port and database name in that order.
	 */
	private static void init() {
		dataSource  = new DriverManagerDataSource();
		params = ExecUtils.getNParams(true);
		dataSource.setUsername(params.getDbUser());
		dataSource.setPassword(params.getDbPwd());
		dataSource.setDriverClassName(DBUtils.DRIVERS.get(params.getDbType()));
		String url = DBUtils.URLS.get(params.getDbType());
		url = String.format(url, params.getDbHost(),params.getDbPort(),params.getDbName());
		dataSource.setUrl(url);
		jdbc = new JdbcTemplate(dataSource);
	}

	public static String createQuerySql(RecordBean record) {
		StringBuilder sql = new StringBuilder("select * from ");
		sql.append(record.getTable());
		// The constant 1=1 condition lets each unique column be appended with a leading and.
		sql.append(" t where 1=1");
		String[] columns = record.getUniqueColumn().split(",");
		JSONObject cont = JSONObject.parseObject(Base64Utils.decode(record.getContent()));
		for(String column : columns) {
			sql.append(" and t.");
			sql.append(column);
			sql.append("='");
			// single quotes are doubled so the value stays inside its SQL literal
			sql.append(StringUtils.replace(cont.getString(column), "'", "''"));
			sql.append("'");
		}
		return sql.toString();
	}

	/**
	 * Each unique column becomes t.column=?, and its JSON value is appended to args in the same
	 * order. For example, unique columns code,type with content {code:A1,type:2} give and t.code=?
	 * and t.type=?, with args A1, 2. A list created here for a null argument is not returned, so
	 * callers must pass their own.
	 */
	public static String createQuerySql(RecordBean record,List args) {
		if(args == null) {
			args = new ArrayList<>();
		}
		StringBuilder sql = new StringBuilder("select * from ");
		sql.append(record.getTable());
		sql.append(" t where 1=1");
		String[] columns = record.getUniqueColumn().split(",");
		JSONObject cont = JSONObject.parseObject(Base64Utils.decode(record.getContent()));
		for(String column : columns) {
			sql.append(" and t.");
			sql.append(column);
			sql.append("=?");
			args.add(cont.getString(column));
		}
		return sql.toString();
	}

	public static Map<String, Object> findOne(RecordBean record) {
		Map<String, Object> map = null;
		List args = new ArrayList<>();
		String sql = createQuerySql(record, args);
		List<Map<String, Object>> records = jdbc.queryForList(sql, args.toArray());
		// Only the first row is kept, and null means no match.
		if(records != null && !records.isEmpty()) {
			map = records.get(0);
		}
		return map;
	}

	public static String queryParam(String paramName) {
		String sql = "select param_value from base_sysparam where param_name = ?";
		List<Map<String, Object>> results = jdbc.queryForList(sql, paramName);
		if(results != null && !results.isEmpty()) {
			return results.get(0).get("param_value").toString();
		}
		return null;
	}

	public static List<Map<String, Object>> query(String sql,Object... args){
		return jdbc.queryForList(sql,args);
	}

	/**
	 * Returns the unique column values of the row with this id, joined by commas in the column
	 * order of the row map. Returns null when the table has no configured unique column or no row
	 * matches.
	 */
	public static String queryUniqueColumn(String tableName,String id) {
		RecordBean table = ConfigSource.getTableByName(tableName);
		if(table != null && StringUtils.isNotBlank(table.getUniqueColumn())) {
			String sql = "select "+table.getUniqueColumn()+" from "+tableName+" where id=?";
			List<Map<String, Object>> rows = query(sql, id);
			if(rows != null && !rows.isEmpty()) {
				StringBuilder ret = new StringBuilder();
				for(Map.Entry<String, Object> entry : rows.get(0).entrySet()) {
					ret.append(entry.getValue());
					ret.append(",");
				}
				if(ret.length() > 0) {
					return ret.substring(0,ret.length()-1);
				}
			}
		}
		return null;
	}

	public static String createAddSql(RecordBean record,List args) {
		if(args == null) {
			args = new ArrayList<>();
		}
		JSONObject json = JSONObject.parseObject(Base64Utils.decode(record.getContent()));
		StringBuilder sql = new StringBuilder("insert into ");
		sql.append(record.getTable());
		sql.append(" (");

		int index = 0;
		Set<String> keys = json.keySet();
		for(String key : keys) {
			Object value = json.get(key);
			// Null JSON values are left out entirely, and index counts the columns kept so the
			// number of placeholders matches. For example, {id:1,name:x,remark:null} gives insert
			// into tbl (id,name) values (?,?).
			if(Objects.nonNull(value)) {
				sql.append(key);
				sql.append(",");
				value = getFieldValue(value, ConfigSource.getColumnType(record.getTable(), key));
				args.add(value);
				index++;
			}
		}
		sql.deleteCharAt(sql.length()-1);
		sql.append(") values (");
		sql.append(StringUtils.repeat("?,", index));
		sql.deleteCharAt(sql.length()-1);
		sql.append(")");
		return sql.toString();
	}

	public static String createUpdateSql(RecordBean record,List args,String id) {
		if(args == null) {
			args = new ArrayList<>();
		}
		JSONObject json = JSONObject.parseObject(Base64Utils.decode(record.getContent()));
		StringBuilder sql = new StringBuilder("update ");
		sql.append(record.getTable());
		sql.append(" set ");
		Set<String> keys = json.keySet();
		for(String key : keys) {
			// A non-blank id only keeps the id column out of the SET list. The row is still
			// matched by its unique columns below, whose values follow the SET values in args to
			// keep placeholder order.
			if(StringUtils.isNotBlank(id) && "id".equals(key)) {
				continue;
			}
			Object value = json.get(key);
			if(Objects.nonNull(value)) {
				sql.append(key);
				sql.append("=?,");
				value = getFieldValue(value, ConfigSource.getColumnType(record.getTable(), key));
				args.add(value);
			}
		}
		sql.deleteCharAt(sql.length()-1);
		sql.append(" where 1=1 ");
		String[] uniqueColumns = record.getUniqueColumn().split(",");
		for(String column : uniqueColumns) {
			sql.append(" and ");
			sql.append(column);
			sql.append("=?");
			args.add(json.getString(column));
		}
		return sql.toString();
	}

	/**
	 * time is tested before date, so a datetime column becomes a Timestamp and a plain date column
	 * a java.util.Date. Any other type passes through unchanged.
	 */
	private static Object getFieldValue(Object value,TrayColumnItem column) {
		String columnType = column.getType().toLowerCase();
		if(columnType.contains("time")){
			value = new Timestamp(CommonUtils.getDateTime(value));
		}else if(columnType.contains("date")){
			value = new Date(CommonUtils.getDateTime(value));
		}
		return value;
	}

	public static void add(RecordBean record) {
		List args = new ArrayList<>();
		String sql = createAddSql(record, args);
		jdbc.update(sql,args.toArray());
	}

	public static void update(RecordBean record) {
		List args = new ArrayList<>();
		// A null id means the id column from the JSON is also written in the SET list.
		String sql = createUpdateSql(record, args,null);
		log.info(sql);
		jdbc.update(sql,args.toArray());
	}

	public static void update(RecordBean record,String id) {
		List args = new ArrayList<>();
		String sql = createUpdateSql(record, args,id);
		log.info(sql);
		jdbc.update(sql,args.toArray());
	}

	public static void main(String[] args) {
		try {
			System.out.println(HttpUtils.get("http://192.168.200.174:8300"));
		} catch (Exception e) {
			System.out.println(1);
		}
	}
}
