/*
 * Implements the parameter service on top of ExecUtils, which supplies the current parameters. A
 * save merges the request's non-null fields into them and encrypts the database password when
 * required. On Windows the merged result goes to ExecUtils.rebootService. Elsewhere it is
 * encrypted and written over Config/app.params under the root path, and over app.params in a
 * directory found by searching for "korat", but only when Config/app.params already exists. reboot
 * runs restart.sh from the working directory on Linux only.
 */
package com.quanetia.tray.service.impl;

import com.quanetia.tray.bean.ZKBusinessException;
import com.quanetia.tray.service.TrayDatabaseSettingsService;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.utils.DBUtils;
import com.quanetia.tray.utils.ExecUtils;
import com.quanetia.tray.utils.FileUtils;
import com.quanetia.tray.utils.ModelUtils;
import com.quanetia.tray.vo.TrayParamsItem;
import com.quanetia.zkbiosecurity.guard.foldex.utils.FoldexUtil;

import java.io.File;
import java.sql.Connection;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TrayDatabaseSettingsServiceImpl implements TrayDatabaseSettingsService {

	private static final Logger log = LoggerFactory.getLogger(TrayDatabaseSettingsServiceImpl.class);
	
	@Override
	public TrayParamsItem getItem() {
		return ExecUtils.getNParams();
	}

	@Override
	public TrayParamsItem saveItem(TrayParamsItem param) {
		// Starting from the current parameters keeps every field the request leaves null; a
		// request that sets only the port keeps the old dbPwd.
		TrayParamsItem oldParams = getItem();
		ModelUtils.copyPropertiesIgnoreNull(param, oldParams);
		// When pwdEncrypt is "1", the password is encrypted in place here, before either branch
		// persists the parameters.
		resolveParams(oldParams);
		if(CommonUtils.isWindow()) {
			// 写入配置文件，执行命令更新服务
			ExecUtils.rebootService(oldParams);
		}else {
			String root = FileUtils.getRootPath(null);
			if(StringUtils.isNotBlank(root)) {
				String file = FileUtils.path(root, "Config", "app.params");
				// Searched for before writing; a blank result skips the second write below.
				String koratPath = FileUtils.findRootByFiles(new File(root), "korat");
				// When the main file is missing nothing is written, yet the merged parameters are
				// still returned.
				if(FileUtils.exists(file)) {
					try {
						boolean saved = FileUtils.write(file, ExecUtils.encrypt(oldParams), false);
						// 直接修改配置文件
						if(StringUtils.isNotBlank(koratPath)) {
							file = FileUtils.path(koratPath, "app.params");
							// The &= keeps saved true only if both writes succeeded; the exception
							// then names the last file attempted.
							saved &= FileUtils.write(file, ExecUtils.encrypt(oldParams), false);
						}
						if(!saved) {
							throw new ZKBusinessException("Write File Error :" + file);
						}
					} catch (Exception e) {
						log.error("", e);
						// Logged and then rethrown, so the caller still receives the failure.
						throw e;
					}
				}
			}
		}
		
		// Returns the object getItem supplied, now carrying the merged and possibly encrypted
		// values.
		return oldParams;
	}
	
	@Override
	public void reboot() {
		// 读取配置文件 执行命令 重新更新服务
		getItem();
		if(CommonUtils.isLinux()) {
				// Looks in the process working directory, not in the root path that saveItem
				// writes under.
				String root = System.getProperty("user.dir");
				String restartSh = FileUtils.path(root, "restart.sh");
				if(FileUtils.exists(restartSh)) {
					// Runs the script through bash, so it does not need its own execute
					// permission.
					ExecUtils.exec("bash " + restartSh);
				}
		}
	}
	
	/**
	 * 更新数据库密码
	 * @param params
	 */
	private void updateDBPassword(TrayParamsItem params) {
		// dbType is compared exactly and case-sensitively; any other value, or null, changes
		// nothing.
		if("postgre".equals(params.getDbType())) {
			updateDBPassword4PostgreSQL(params);
		}else if("oracle".equals(params.getDbType())) {
			updateDBPassword4Oracle(params);
		}else if("mssql".equals(params.getDbType())) {
			updateDBPassword4SQLServer(params);
		}else if("dm".equals(params.getDbType())) {
			updateDBPassword4DM(params);
		}
	}
	
	/**
	 * Sets the DM password with ALTER USER ... IDENTIFIED BY, using the password as decrypted by
	 * ExecUtils; a null connection skips the update, and errors are logged, not thrown.
	 */
	private void updateDBPassword4DM(TrayParamsItem params) {
		Connection con = DBUtils.getConnection(params);
		if(con!=null) {
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("alter user ");
				sql.append(params.getDbUser());
				sql.append(" identified by '");
				sql.append(ExecUtils.getDecryptPwd(params, params.getDbPwd()));
				sql.append("';");
				con.createStatement().executeUpdate(sql.toString());
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}
	
	/**
	 * Same statement shape as the DM variant, sent over a connection built from the Oracle
	 * parameters; errors are logged, not thrown.
	 */
	private void updateDBPassword4Oracle(TrayParamsItem params) {
		Connection con = DBUtils.getConnection(params);
		if(con!=null) {
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("alter user ");
				sql.append(params.getDbUser());
				sql.append(" identified by '");
				sql.append(ExecUtils.getDecryptPwd(params, params.getDbPwd()));
				sql.append("';");
				con.createStatement().executeUpdate(sql.toString());
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}
	
	/**
	 * SQL Server changes logins, not users, hence ALTER LOGIN ... WITH PASSWORD; a null connection
	 * skips the update.
	 */
	private void updateDBPassword4SQLServer(TrayParamsItem params) {
		Connection con = DBUtils.getConnection(params);
		if(con != null) {
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("alter login ");
				sql.append(params.getDbUser());
				sql.append(" with password '");
				sql.append(ExecUtils.getDecryptPwd(params, params.getDbPwd()));
				sql.append("';");
				con.createStatement().executeUpdate(sql.toString());
			} catch (Exception e) {
				log.error("", e);
			}
			
		}
	
	}
	
	/**
	 * PostgreSQL uses ALTER ROLE ... WITH PASSWORD; errors are logged and the method returns
	 * normally.
	 */
	private void updateDBPassword4PostgreSQL(TrayParamsItem params) {
		Connection con = DBUtils.getConnection(params);
		if(con!=null) {
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("alter role ");
				sql.append(params.getDbUser());
				sql.append(" with password '");
				sql.append(ExecUtils.getDecryptPwd(params, params.getDbPwd()));
				sql.append("';");
				con.createStatement().executeUpdate(sql.toString());
			} catch (Exception e) {
				log.error("", e);
			}
		}
	}
	
	private TrayParamsItem resolveParams(TrayParamsItem item) {
		// A password already ending in "==" counts as encrypted and is left alone, so saving twice
		// does not encrypt twice. With pwdEncrypt "1" and a null dbPwd this throws
		// NullPointerException.
		if("1".equals(item.getPwdEncrypt()) && !item.getDbPwd().endsWith("==")){
			item.setDbPwd(FoldexUtil.encryptInstallDate(item.getDbPwd()));
		}
		return item;
	}

}
