/*
 * Shows and saves database settings through TrayDatabaseSettingsService. A non-blank "newDbPwd"
 * request parameter replaces the bound password in both edit and testConnect. testConnect loads
 * the stored settings first and merges the submitted fields into them before testing the
 * connection.
 */
package com.quanetia.tray.controller;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.remote.TrayDatabaseSettingRemote;
import com.quanetia.tray.service.TrayDatabaseSettingsService;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.utils.DBUtils;
import com.quanetia.tray.utils.ModelUtils;
import com.quanetia.tray.vo.TrayParamsItem;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class TrayDatabaseSettingController extends BaseController implements TrayDatabaseSettingRemote {
	@Autowired
	private TrayDatabaseSettingsService service;
	
	@Override
	public ModelAndView index() {
		TrayParamsItem item = service.getItem();
		// The view reads the current settings from the "item" request attribute.
		request.setAttribute("item", item);
		return new ModelAndView("/html/dbsettings/dbsettings");
	}

	@Override
	public ZKResultMsg edit(TrayParamsItem item) {
		ZKResultMsg ret = new ZKResultMsg();
		if(StringUtils.isNotBlank(request.getParameter("newDbPwd"))) {
			item.setDbPwd(request.getParameter("newDbPwd"));
		}
		service.saveItem(item);
		if(CommonUtils.isLinux()) {
			// Data is set to true only on Linux; on other systems the response carries no data.
			ret.setData(true);
		}
		return ret;
	}
	
	@Override
	public ZKResultMsg testConnect(TrayParamsItem item) {
		ZKResultMsg ret = new ZKResultMsg();
		if(StringUtils.isNotBlank(request.getParameter("newDbPwd"))) {
			item.setDbPwd(request.getParameter("newDbPwd"));
		}
		TrayParamsItem params = service.getItem();
		// The merge skips null fields, so fields missing from the form keep their stored values
		// during the test.
		ModelUtils.copyPropertiesIgnoreNull(item, params);
		if(!DBUtils.testConnect(params)) {
			// The result is otherwise left at its default; only a failed test marks it "fail".
			ret.setRet("fail");
		}
		return ret;
	}
	
	@Override
	public ZKResultMsg rebootService() {
		ZKResultMsg ret = new ZKResultMsg();
		service.reboot();
		return ret;
	}
}
