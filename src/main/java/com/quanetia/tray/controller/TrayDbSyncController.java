/*
 * Manages the list of sync servers. The local server is cached in ConfigSource: index loads it on
 * first use, and save refreshes it when the saved item is local. save rejects a blank name or host
 * and any name or host already used by another record. It then persists the item and starts
 * traySyncService.check in the background. testConnect probes a server's "/test" endpoint, and
 * stop switches a server between "stop" and "wait".
 */
package com.quanetia.tray.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONValidator;
import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.config.ConfigSource;
import com.quanetia.tray.remote.TrayDbSyncRemote;
import com.quanetia.tray.service.TrayParamService;
import com.quanetia.tray.service.TrayServerService;
import com.quanetia.tray.service.TraySyncService;
import com.quanetia.tray.utils.HttpUtils;
import com.quanetia.tray.utils.I18nUtil;
import com.quanetia.tray.vo.TrayServerItem;
import com.quanetia.tray.vo.TraySyncParamItem;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class TrayDbSyncController extends BaseController implements TrayDbSyncRemote {
	@Autowired
	private TrayServerService service;
	@Autowired
	private TraySyncService traySyncService;
	@Autowired
	private TrayParamService trayParamService;
	
	@Override
	public ModelAndView index() {
		TrayServerItem item = ConfigSource.getLocalServer();
		if(item == null) {
			item = service.getLocalServer();
			// The cache is filled lazily, so later calls skip the service lookup.
			ConfigSource.setLocalServer(item);
		}
		request.setAttribute("local", item);
		return new ModelAndView("/html/dbsync/dbsync");
	}
	
	@Override
	public ModelAndView edit(TrayServerItem item) {
		// A true local flag loads the local server whatever id was sent. Otherwise a non-blank id
		// loads that record, and with neither the submitted item is shown as it came in.
		if(Objects.nonNull(item.getLocal()) && item.getLocal()) {
			item = service.getLocalServer();
		}else if(StringUtils.isNotBlank(item.getId())) {
			item = service.getItemById(item.getId());
		}
		request.setAttribute("item", item);
		return new ModelAndView("/html/dbsync/editServer");
	}
	
	@Override
	public ModelAndView settings() {
		TraySyncParamItem item = trayParamService.getSyncParam();
		request.setAttribute("item", item);
		return new ModelAndView("/html/dbsync/settings");
	}

	@Override
	public ZKResultMsg editSettings(TraySyncParamItem item) {
		trayParamService.saveSyncParam(item);
		return ZKResultMsg.succseeMsg();
	}
	
	/**
	 * Returns false when the condition matches a different record than item. For a name-only
	 * condition, cond's host is null, so the local-host check cannot fire and only the service
	 * list is used. Only the first listed match is compared. For a new item with a null id, any
	 * match fails the check.
	 */
	private boolean validServer(TrayServerItem cond, TrayServerItem item) {
		TrayServerItem local = ConfigSource.getLocalServer();
		if(local != null && !local.getId().equals(item.getId()) && local.getHost().equals(cond.getHost())) {
			return false;
		}
		List<TrayServerItem> servers = service.list(cond);
		if(servers!= null && !servers.isEmpty() && !servers.get(0).getId().equals(item.getId())) {
			return false;
		}
		return true;
	}
	
	@Override
	public ZKResultMsg save(TrayServerItem item) {
		if(StringUtils.isBlank(item.getName())) {
			return ZKResultMsg.failMsg(String.format(I18nUtil.i18nCode("common_error_empty"), 
					I18nUtil.i18nCode("sync_server_name")));
		}
		if(StringUtils.isBlank(item.getHost())) {
			return ZKResultMsg.failMsg(String.format(I18nUtil.i18nCode("common_error_empty"), 
					I18nUtil.i18nCode("system_dbhost")));
		}
		TrayServerItem cond= new TrayServerItem();
		cond.setName(item.getName());
		if(!validServer(cond, item)) {
			return ZKResultMsg.failMsg(String.format(I18nUtil.i18nCode("common_error_repeat"), 
					I18nUtil.i18nCode("sync_server_name")));
		}
		cond= new TrayServerItem();
		cond.setHost(item.getHost());
		if(!validServer(cond, item)) {
			return ZKResultMsg.failMsg(String.format(I18nUtil.i18nCode("common_error_repeat"), 
					I18nUtil.i18nCode("system_dbhost")));
		}
		
		// The item is saved before the cache update, so the cache holds the item exactly as saved.
		service.save(item);
		if(Objects.nonNull(item.getLocal()) && item.getLocal()) {
			ConfigSource.setLocalServer(item);
		}
		// The check runs on the common pool, and the response does not wait for it. Its result is
		// discarded and any exception it throws is not reported back.
		CompletableFuture.supplyAsync(() -> {
            traySyncService.check();
            return "success";
        });
		return ZKResultMsg.succseeMsg();
	}

	@Override
	public ZKResultMsg del(String ids) {
		service.delete(ids);
		return ZKResultMsg.succseeMsg();
	}

	@Override
	public ZKResultMsg list(TrayServerItem item) {
		if(Objects.isNull(item.getLocal())) {
			// A null local flag becomes false before querying, so the filter always carries an
			// explicit value.
			item.setLocal(false);
		}
		List<TrayServerItem> items = service.list(item);
		return ZKResultMsg.succseeMsg().setData(items);
	}
	
	@Override
	public ZKResultMsg checkSync() {
		CompletableFuture.supplyAsync(() -> {
            traySyncService.check();
            return "success";
        });
		return ZKResultMsg.succseeMsg();
	}
	
	@Override
	public ZKResultMsg testConnect(String id) {
		if(StringUtils.isNotBlank(id)) {
			TrayServerItem server = service.getItemById(id);
			if(server != null) {
				try {
					String resp = HttpUtils.get(server.getHost() + "/test");
					// Non-JSON bodies are rejected before parsing, and "ret" is compared
					// case-insensitively. Any exception from the request yields failure instead of
					// propagating.
					if(JSONValidator.from(resp).validate()) {
						JSONObject res = JSONObject.parseObject(resp);
						if(StringUtils.equalsIgnoreCase(res.getString("ret"), ZKResultMsg.RET_OK)) {
							return ZKResultMsg.succseeMsg();
						}
					}
				}catch (Exception e) {
					return ZKResultMsg.failMsg();
				}
			}
		}
		return ZKResultMsg.failMsg();
	}

	@Override
	public ZKResultMsg stop(String id) {
		if(StringUtils.isNotBlank(id)) {
			TrayServerItem server = service.getItemById(id);
			if(server != null) {
				// Toggles the status: "stop" becomes "wait", and any other status becomes "stop".
				// Both cases clear the third argument to an empty string.
				if("stop".equals(server.getStatus())) {
					service.updateStatus(id, "wait", "");
				}else {
					service.updateStatus(id, "stop", "");
				}
				return ZKResultMsg.succseeMsg();
			}
		}
		return ZKResultMsg.failMsg();
	}
}
