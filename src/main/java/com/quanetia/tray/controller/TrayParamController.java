/*
 * Lists, saves and deletes TrayParamItem records through TrayParamService. Both index and edit
 * render the same settings view. index preloads the parameter named "tray.sync.time", while edit
 * looks up the parameter named in the request.
 */
package com.quanetia.tray.controller;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.remote.TrayParamRemote;
import com.quanetia.tray.service.TrayParamService;
import com.quanetia.tray.vo.TrayParamItem;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class TrayParamController extends BaseController implements TrayParamRemote {
	@Autowired
	private TrayParamService service;
	
	@Override
	public ModelAndView index() {
		TrayParamItem item = service.getItemByParamName("tray.sync.time");
		request.setAttribute("item", item);
		return new ModelAndView("/html/dbsync/settings");
	}
	
	@Override
	public ModelAndView edit(TrayParamItem item) {
		// With a blank parameter name the submitted item is rendered unchanged; otherwise it is
		// replaced by the stored record of that name.
		if(StringUtils.isNotBlank(item.getParamName())) {
			item = service.getItemByParamName(item.getParamName());
		}
		request.setAttribute("item", item);
		return new ModelAndView("/html/dbsync/settings");
	}

	@Override
	public ZKResultMsg save(TrayParamItem item) {
		service.saveItem(item);
		return ZKResultMsg.succseeMsg();
	}

	@Override
	public ZKResultMsg del(String ids) {
		// The ids string is passed through unchanged, so its format is whatever the service
		// expects.
		service.delete(ids);
		return ZKResultMsg.succseeMsg();
	}

	@Override
	public ZKResultMsg list(TrayParamItem item) {
		List<TrayParamItem> items = service.list(item);
		return ZKResultMsg.succseeMsg().setData(items);
	}
	
}
