/*
 * Supplies the fixed list of message codes for the front end, as the Spring bean that implements
 * IFrontI18nKeys.
 */
package com.quanetia.tray.i18n;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class BaseFrontI18nKeys implements IFrontI18nKeys{
	@Override
	public List<String> keys() {
		// A new list is built on each call, so a caller can change the result without affecting
		// later calls. The order follows the add calls, and the 30 codes contain no repeats.
		List<String> data = new ArrayList<>();
		data.add("common_ok");
		data.add("common_op_processing");
		data.add("common_op_succeed");
		data.add("common_op_failed");
		data.add("common_con_succeed");
		data.add("common_con_failed");
		data.add("common_login_succeed");
		data.add("common_login_failed");
		data.add("common_prompt");
		data.add("common_open_error");
		data.add("common_edit");
		data.add("common_add");
		data.add("common_cancel");
		data.add("common_securityVerify");
		data.add("common_userPwd");
		data.add("common_user");
		data.add("common_pwd");
		data.add("common_usrOrPwd");
		data.add("upgrade_isRoll");
		data.add("upgrade_tip");
		data.add("upgrade_success");
		data.add("upgrade_failed");
		data.add("system_dbsuccess");
		data.add("sync_server_local");
		data.add("sync_dbclick");
		data.add("common_confirm_del");
		data.add("sync_settings");
		data.add("sync_click_pause");
		data.add("sync_click_wait");
		data.add("sync_server_valid");
		return data;
	}
}
