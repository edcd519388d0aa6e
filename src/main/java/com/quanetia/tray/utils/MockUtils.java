/*
 * Supplies fixed local database parameters and a simple elapsed-time logger that only logs in dev
 * mode. One static start time is shared by every caller, so startTime resets the baseline that
 * costTime measures from.
 */
package com.quanetia.tray.utils;

import com.quanetia.tray.vo.TrayParamsItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockUtils {
	private static final Logger log = LoggerFactory.getLogger(MockUtils.class);

	private static long start = System.currentTimeMillis();

	public static TrayParamsItem getNParams() {
		TrayParamsItem pg = TrayParamsItem.init();
		pg.setDbHost("127.0.0.1");
		pg.setDbPort("5432");
		pg.setDbPwd("<DB_PASSWORD>");
		pg.setDbName("biosecurity-boot");
		pg.setDbType("postgre");
		pg.setDbUser("root");
		return pg;
	}
	
	public static boolean isDevMode() {
		// Dev mode needs the useMock system property to be exactly true.
		return Boolean.TRUE.toString().equals(System.getProperty("useMock"));
	}
	
	public static void startTime() {
		start = System.currentTimeMillis();
	}
	
	public static void costTime(String msg) {
		if(MockUtils.isDevMode()) {
			log.info(msg+"Cost Time: "+(System.currentTimeMillis() - start)+" ms");			
		}
	}
}
