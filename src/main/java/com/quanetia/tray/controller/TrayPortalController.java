/*
 * Serves endpoints without the request fields of BaseController. i18nLoader builds a JavaScript
 * snippet that writes translated front-end keys into localStorage. receive decodes a Base64 JSON
 * array of records and hands them to the sync service, and test always reports success.
 */
package com.quanetia.tray.controller;

import com.alibaba.fastjson.JSONObject;
import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.i18n.IFrontI18nKeys;
import com.quanetia.tray.remote.TrayPortalRemote;
import com.quanetia.tray.service.TraySyncService;
import com.quanetia.tray.utils.Base64Utils;
import com.quanetia.tray.utils.I18nUtil;
import com.quanetia.tray.vo.TrayRecordItem;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class TrayPortalController implements TrayPortalRemote {
	@Autowired
	private IFrontI18nKeys[] i18nKeys;
	@Autowired
	private TraySyncService traySyncService;
	
	@Override
	public String i18nLoader() {
		StringBuffer content = new StringBuffer();
		// With no key providers the result is an empty string, not an empty guarded block.
		if(i18nKeys != null && i18nKeys.length>0) {
			content.append("if(localStorage){");
			// The TreeSet removes keys repeated across providers and sorts them, so the output
			// order is stable.
			Set<String> items = new TreeSet<>();
			for(IFrontI18nKeys key : i18nKeys) {
				items.addAll(key.keys());
			}
			String value = null;
			for(String item : items) {
				value = I18nUtil.i18nCode(item);
				// Keys whose lookup returns the key unchanged are left out of the script.
				if (!item.equals(value)) {
					content.append("localStorage.setItem(\"");
					content.append(item);
					content.append("\",\"");
					// Double quotes are escaped for the JavaScript string, so say "hi" is emitted
					// as say \"hi\".
					content.append(value.replaceAll("\"", "\\\\\""));
					content.append("\");");
				}
			}
			content.append("}");
		}
		return content.toString();
	}
	
	@Override
	public ZKResultMsg receive(String cont) {
		if(StringUtils.isNotBlank(cont)) {
			// The payload is Base64-decoded first, then parsed as a JSON array of TrayRecordItem.
			List<TrayRecordItem> items = JSONObject.parseArray(Base64Utils.decode(cont), TrayRecordItem.class);
			traySyncService.receiveRecord(items);
			return ZKResultMsg.succseeMsg();
		}
		return ZKResultMsg.failMsg();
	}
	
	@Override
	public ZKResultMsg test() {
		return ZKResultMsg.succseeMsg();
	}
}
