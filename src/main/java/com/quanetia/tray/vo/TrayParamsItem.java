/*
 * Holds installation settings, namely ports, Redis and database connection details, language,
 * paths and excluded modules, all as strings mapped to snake_case JSON keys by fastjson's
 * @JSONField. init() builds an instance through a fastjson round trip, the fluent setters change
 * it, and equals, hashCode and toString read every field through its getter in the same
 * declaration order. A field added to the class must be added to all three of those methods, or
 * objects that look equal are compared and hashed on only part of their state.
 */
package com.quanetia.tray.vo;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Serializable with only String fields, so every field can pass through Java serialization.
 */
public class TrayParamsItem implements Serializable {
	/**
	 * The JSON key, not the Java name, is what the serialized form uses: portType appears as
	 * port_type.
	 */
	@JSONField(name = "port_type", defaultValue = "adms")
	private String portType;// '#访问端口号类型，默认adms',
	/**
	 * Ports are held as strings such as "8098", so any numeric use needs parsing by the caller.
	 */
	@JSONField(name = "port", defaultValue = "8098")
	private String port;// '#端口号，默认8098',
	/**
	 * Kept as text such as "true"; nothing here converts it to a boolean.
	 */
	@JSONField(name = "server_ssl_enable", defaultValue = "true")
	private String serverSslEnable;// '#访问端口http或https',
	@JSONField(name = "pwd_encrypt", defaultValue = "")
	private String pwdEncrypt;// '#密码加密密钥',
	@JSONField(name = "adms_port", defaultValue = "8088")
	private String admsPort;// '#adms端口，默认8088',
	@JSONField(name = "redis_host", defaultValue = "127.0.0.1")
	private String redisHost;// '#redis地址/IP',
	@JSONField(name = "redis_port", defaultValue = "6390")
	private String redisPort;// '#redis端口',
	@JSONField(name = "redis_pwd")
	private String redisPwd;// '#redis密码',
	@JSONField(name = "system_language", defaultValue = "zh_CN")
	private String systemLanguage;// '#系统语言，默认zh_CN',
	@JSONField(name = "db_name", defaultValue = "biosecurity-boot")
	private String dbName;// '#数据库名称',
	/**
	 * The key db_username differs from the field name, so JSON from elsewhere must use db_username
	 * to reach this field.
	 */
	@JSONField(name = "db_username", defaultValue = "root")
	private String dbUser;// '#数据库登录用户名',
	@JSONField(name = "db_type", defaultValue = "postgre")
	private String dbType;// '#数据库类型，默认postgre',
	@JSONField(name = "db_pwd")
	private String dbPwd;// '#数据库登录密码',
	@JSONField(name = "db_host", defaultValue = "127.0.0.1")
	private String dbHost;// '#数据库服务器地址/IP',
	@JSONField(name = "db_port", defaultValue = "5442")
	private String dbPort;// '#数据库服务端口，默认5442',
	/**
	 * From here on no defaultValue is declared, as with redisPwd and dbPwd above.
	 */
	@JSONField(name = "install_path")
	private String installPath;// '安装路径',
	@JSONField(name = "backup_path")
	private String backupPath;// '备份路径',
	@JSONField(name = "install_date")
	private String installDate;
	/**
	 * A single string; how several modules would be separated is not decided here.
	 */
	@JSONField(name = "module_exclude")
	private String moduleExclude;
	
	public static TrayParamsItem init() {
		return JSONObject.parseObject(JSONObject.toJSONString(new TrayParamsItem()), TrayParamsItem.class);
	}
	
	/**
	 * Leaves every field null; init() gives the round-tripped instance instead.
	 */
	public TrayParamsItem() {
	}

	/**
	 * Each setter returns this, so settings chain, for example
	 * TrayParamsItem.init().setDbHost(host).setDbPort("5442").
	 */
	public TrayParamsItem setPortType(final String portType) {
		this.portType = portType;
		return this;
	}

	public TrayParamsItem setPort(final String port) {
		this.port = port;
		return this;
	}

	public TrayParamsItem setServerSslEnable(final String serverSslEnable) {
		this.serverSslEnable = serverSslEnable;
		return this;
	}

	public TrayParamsItem setPwdEncrypt(final String pwdEncrypt) {
		this.pwdEncrypt = pwdEncrypt;
		return this;
	}

	public TrayParamsItem setAdmsPort(final String admsPort) {
		this.admsPort = admsPort;
		return this;
	}

	public TrayParamsItem setRedisHost(final String redisHost) {
		this.redisHost = redisHost;
		return this;
	}

	public TrayParamsItem setRedisPort(final String redisPort) {
		this.redisPort = redisPort;
		return this;
	}

	public TrayParamsItem setRedisPwd(final String redisPwd) {
		this.redisPwd = redisPwd;
		return this;
	}

	public TrayParamsItem setSystemLanguage(final String systemLanguage) {
		this.systemLanguage = systemLanguage;
		return this;
	}

	public TrayParamsItem setDbName(final String dbName) {
		this.dbName = dbName;
		return this;
	}

	public TrayParamsItem setDbUser(final String dbUser) {
		this.dbUser = dbUser;
		return this;
	}

	public TrayParamsItem setDbType(final String dbType) {
		this.dbType = dbType;
		return this;
	}

	public TrayParamsItem setDbPwd(final String dbPwd) {
		this.dbPwd = dbPwd;
		return this;
	}

	public TrayParamsItem setDbHost(final String dbHost) {
		this.dbHost = dbHost;
		return this;
	}

	public TrayParamsItem setDbPort(final String dbPort) {
		this.dbPort = dbPort;
		return this;
	}

	public TrayParamsItem setInstallPath(final String installPath) {
		this.installPath = installPath;
		return this;
	}

	public TrayParamsItem setBackupPath(final String backupPath) {
		this.backupPath = backupPath;
		return this;
	}

	public TrayParamsItem setInstallDate(final String installDate) {
		this.installDate = installDate;
		return this;
	}

	public TrayParamsItem setModuleExclude(final String moduleExclude) {
		this.moduleExclude = moduleExclude;
		return this;
	}

	/**
	 * Getters return the stored strings unchanged; equals, hashCode and toString go through them,
	 * so a subclass overriding a getter changes those results too.
	 */
	public String getPortType() {
		return portType;
	}

	public String getPort() {
		return port;
	}

	public String getServerSslEnable() {
		return serverSslEnable;
	}

	public String getPwdEncrypt() {
		return pwdEncrypt;
	}

	public String getAdmsPort() {
		return admsPort;
	}

	public String getRedisHost() {
		return redisHost;
	}

	public String getRedisPort() {
		return redisPort;
	}

	public String getRedisPwd() {
		return redisPwd;
	}

	public String getSystemLanguage() {
		return systemLanguage;
	}

	public String getDbName() {
		return dbName;
	}

	public String getDbUser() {
		return dbUser;
	}

	public String getDbType() {
		return dbType;
	}

	public String getDbPwd() {
		return dbPwd;
	}

	public String getDbHost() {
		return dbHost;
	}

	public String getDbPort() {
		return dbPort;
	}

	public String getInstallPath() {
		return installPath;
	}

	public String getBackupPath() {
		return backupPath;
	}

	public String getInstallDate() {
		return installDate;
	}

	public String getModuleExclude() {
		return moduleExclude;
	}

	/**
	 * Two instances are equal when each accepts the other as comparable and all 19 fields match;
	 * the checks run in declaration order and return false at the first difference.
	 */
	public boolean equals(final Object o) {
		if (o == this)
			return true;
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof TrayParamsItem))
			return false;
		TrayParamsItem other = (TrayParamsItem) o;
		// Asking the other object, not this one, keeps equals symmetric: a subclass whose canEqual
		// accepts only its own type makes base.equals(sub) false, just as sub.equals(base) would
		// be.
		if (!other.canEqual(this))
			return false;
		Object this$portType = getPortType();
		Object other$portType = other.getPortType();
		// Null-safe: two nulls match, a null and a non-null value do not, and otherwise
		// String.equals decides, so letter case counts.
		if (this$portType == null ? other$portType != null : !this$portType.equals(other$portType)) 
			return false;

		Object this$port = getPort();
		Object other$port = other.getPort();
		if (this$port == null ? other$port != null : !this$port.equals(other$port)) 
			return false;

		Object this$serverSslEnable = getServerSslEnable();
		Object other$serverSslEnable = other.getServerSslEnable();
		if (this$serverSslEnable == null ? other$serverSslEnable != null : !this$serverSslEnable.equals(other$serverSslEnable)) 
			return false;

		Object this$pwdEncrypt = getPwdEncrypt();
		Object other$pwdEncrypt = other.getPwdEncrypt();
		if (this$pwdEncrypt == null ? other$pwdEncrypt != null : !this$pwdEncrypt.equals(other$pwdEncrypt)) 
			return false;

		Object this$admsPort = getAdmsPort();
		Object other$admsPort = other.getAdmsPort();
		if (this$admsPort == null ? other$admsPort != null : !this$admsPort.equals(other$admsPort)) 
			return false;

		Object this$redisHost = getRedisHost();
		Object other$redisHost = other.getRedisHost();
		if (this$redisHost == null ? other$redisHost != null : !this$redisHost.equals(other$redisHost)) 
			return false;

		Object this$redisPort = getRedisPort();
		Object other$redisPort = other.getRedisPort();
		if (this$redisPort == null ? other$redisPort != null : !this$redisPort.equals(other$redisPort)) 
			return false;

		Object this$redisPwd = getRedisPwd();
		Object other$redisPwd = other.getRedisPwd();
		if (this$redisPwd == null ? other$redisPwd != null : !this$redisPwd.equals(other$redisPwd)) 
			return false;

		Object this$systemLanguage = getSystemLanguage();
		Object other$systemLanguage = other.getSystemLanguage();
		if (this$systemLanguage == null ? other$systemLanguage != null : !this$systemLanguage.equals(other$systemLanguage)) 
			return false;

		Object this$dbName = getDbName();
		Object other$dbName = other.getDbName();
		if (this$dbName == null ? other$dbName != null : !this$dbName.equals(other$dbName)) 
			return false;

		Object this$dbUser = getDbUser();
		Object other$dbUser = other.getDbUser();
		if (this$dbUser == null ? other$dbUser != null : !this$dbUser.equals(other$dbUser)) 
			return false;

		Object this$dbType = getDbType();
		Object other$dbType = other.getDbType();
		if (this$dbType == null ? other$dbType != null : !this$dbType.equals(other$dbType)) 
			return false;

		Object this$dbPwd = getDbPwd();
		Object other$dbPwd = other.getDbPwd();
		if (this$dbPwd == null ? other$dbPwd != null : !this$dbPwd.equals(other$dbPwd)) 
			return false;

		Object this$dbHost = getDbHost();
		Object other$dbHost = other.getDbHost();
		if (this$dbHost == null ? other$dbHost != null : !this$dbHost.equals(other$dbHost)) 
			return false;

		Object this$dbPort = getDbPort();
		Object other$dbPort = other.getDbPort();
		if (this$dbPort == null ? other$dbPort != null : !this$dbPort.equals(other$dbPort)) 
			return false;

		Object this$installPath = getInstallPath();
		Object other$installPath = other.getInstallPath();
		if (this$installPath == null ? other$installPath != null : !this$installPath.equals(other$installPath)) 
			return false;

		Object this$backupPath = getBackupPath();
		Object other$backupPath = other.getBackupPath();
		if (this$backupPath == null ? other$backupPath != null : !this$backupPath.equals(other$backupPath))
			return false;

		Object this$installDate = getInstallDate();
		Object other$installDate = other.getInstallDate();
		if (this$installDate == null ? other$installDate != null : !this$installDate.equals(other$installDate)) 
			return false;

		Object this$moduleExclude = getModuleExclude();
		Object other$moduleExclude = other.getModuleExclude();
		if (this$moduleExclude == null ? other$moduleExclude != null : !this$moduleExclude.equals(other$moduleExclude)) 
			return false;

		// Reached only when all 19 comparisons passed.
		return true;
	}

	/**
	 * A subclass that adds fields should override this to accept only its own type, which pairs
	 * with the check in equals.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof TrayParamsItem;
	}

	/**
	 * Folds the same 19 fields that equals compares, so equal objects hash alike: start at 1 and,
	 * per field, multiply by 59 and add the field's hash, or 43 for null. With the first two
	 * fields null, 1*59+43 = 102, then 102*59+43 = 6061; int overflow simply wraps. Changing a
	 * field changes the hash, so an instance should not be modified while it is held in a
	 * hash-based set or used as a map key.
	 */
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $portType = getPortType();
		// Position matters: swapping the values of two fields generally gives a different hash.
		result = result * PRIME + ($portType == null ? 43 : $portType.hashCode());
		
		Object $port = getPort();
		result = result * PRIME + ($port == null ? 43 : $port.hashCode());
		
		Object $serverSslEnable = getServerSslEnable();
		result = result * PRIME + ($serverSslEnable == null ? 43 : $serverSslEnable.hashCode());
		
		Object $pwdEncrypt = getPwdEncrypt();
		result = result * PRIME + ($pwdEncrypt == null ? 43 : $pwdEncrypt.hashCode());
		
		Object $admsPort = getAdmsPort();
		result = result * PRIME + ($admsPort == null ? 43 : $admsPort.hashCode());
		
		Object $redisHost = getRedisHost();
		result = result * PRIME + ($redisHost == null ? 43 : $redisHost.hashCode());
		
		Object $redisPort = getRedisPort();
		result = result * PRIME + ($redisPort == null ? 43 : $redisPort.hashCode());
		
		Object $redisPwd = getRedisPwd();
		result = result * PRIME + ($redisPwd == null ? 43 : $redisPwd.hashCode());
		
		Object $systemLanguage = getSystemLanguage();
		result = result * PRIME + ($systemLanguage == null ? 43 : $systemLanguage.hashCode());
		
		Object $dbName = getDbName();
		result = result * PRIME + ($dbName == null ? 43 : $dbName.hashCode());
		
		Object $dbUser = getDbUser();
		result = result * PRIME + ($dbUser == null ? 43 : $dbUser.hashCode());
		
		Object $dbType = getDbType();
		result = result * PRIME + ($dbType == null ? 43 : $dbType.hashCode());
		
		Object $dbPwd = getDbPwd();
		result = result * PRIME + ($dbPwd == null ? 43 : $dbPwd.hashCode());
		
		Object $dbHost = getDbHost();
		result = result * PRIME + ($dbHost == null ? 43 : $dbHost.hashCode());
		
		Object $dbPort = getDbPort();
		result = result * PRIME + ($dbPort == null ? 43 : $dbPort.hashCode());
		
		Object $installPath = getInstallPath();
		result = result * PRIME + ($installPath == null ? 43 : $installPath.hashCode());
		
		Object $backupPath = getBackupPath();
		result = result * PRIME + ($backupPath == null ? 43 : $backupPath.hashCode());
		
		Object $installDate = getInstallDate();
		result = result * PRIME + ($installDate == null ? 43 : $installDate.hashCode());
		
		Object $moduleExclude = getModuleExclude();
		result = result * PRIME + ($moduleExclude == null ? 43 : $moduleExclude.hashCode());
		
		return result;
	}

	/**
	 * Lists all 19 fields by Java name in declaration order, with a null value printed as the word
	 * null.
	 */
	public String toString() {
		return "TrayParamsItem(portType=" + getPortType() + ", port=" + getPort() + ", serverSslEnable="
				+ getServerSslEnable() + ", pwdEncrypt=" + getPwdEncrypt() + ", admsPort=" + getAdmsPort()
				+ ", redisHost=" + getRedisHost() + ", redisPort=" + getRedisPort() + ", redisPwd=" + getRedisPwd()
				+ ", systemLanguage=" + getSystemLanguage() + ", dbName=" + getDbName() + ", dbUser=" + getDbUser()
				+ ", dbType=" + getDbType() + ", dbPwd=" + getDbPwd() + ", dbHost=" + getDbHost() + ", dbPort="
				+ getDbPort() + ", installPath=" + getInstallPath() + ", backupPath=" + getBackupPath()
				+ ", installDate=" + getInstallDate() + ", moduleExclude=" + getModuleExclude() + ")";
	}
}
