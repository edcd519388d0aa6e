/*
 * Persists named parameters through TrayParamDao, keyed in practice by paramName. saveItem finds
 * the entity by name and overlays the item's non-null fields, so saving a known name updates that
 * row. Value reads fall back to a caller default when the parameter is missing or blank or the
 * lookup throws. Sync settings live in three names: "tray.sync.lastTime" holds milliseconds since
 * the epoch, while "tray.sync.time" and "tray.sync.check.time" each default to "1".
 */
package com.quanetia.tray.service.impl;

import com.quanetia.tray.dao.TrayParamDao;
import com.quanetia.tray.model.TrayParam;
import com.quanetia.tray.service.TrayParamService;
import com.quanetia.tray.utils.ModelUtils;
import com.quanetia.tray.utils.SQLUtil;
import com.quanetia.tray.vo.TrayParamItem;
import com.quanetia.tray.vo.TraySyncParamItem;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TrayParamServiceImpl implements TrayParamService {

	private static final Logger log = LoggerFactory.getLogger(TrayParamServiceImpl.class);
	
	@Autowired
	private TrayParamDao trayParamDao;
	
	@Override
	public TrayParamItem saveItem(TrayParamItem item) {
		TrayParam param = null;
		// A blank name skips the lookup, so a new entity is always created.
		if(StringUtils.isNotBlank(item.getParamName())){
			param = trayParamDao.findByParamName(item.getParamName());
		}
		if(Objects.isNull(param)){
			param = new TrayParam();
		}
		ModelUtils.copyPropertiesIgnoreNull(item, param);
		trayParamDao.save(param);
		return item;
	}

	@Override
	public boolean delete(String ids) {
		if(StringUtils.isNotBlank(ids)){
			try{
				// Stops at the first failing id and returns false; blank input deletes nothing and
				// returns true.
				Arrays.stream(ids.split(",")).forEach(id->trayParamDao.deleteById(id));
			}catch(Exception e){
				log.error("tray param delete error",e);
				return false;
			}
		}
		return true;
	}

	@Override
	public List<TrayParamItem> list(TrayParamItem condition) {
		return (List<TrayParamItem>) trayParamDao.getItemsBySql(condition.getClass(), SQLUtil.getSqlByItem(condition));
	}

	@Override
	public TrayParamItem getItemById(String id) {
		List<TrayParamItem> items = list(new TrayParamItem(id));
		return items != null && !items.isEmpty() ? items.get(0) : null;
	}

	@Override
	public TrayParamItem getItemByParamName(String paramName) {
		TrayParamItem item = null;
		// Returns null when no parameter has that name.
		TrayParam param = trayParamDao.findByParamName(paramName);
		if(Objects.nonNull(param)){
			item = new TrayParamItem();
			ModelUtils.copyProperties(param, item);
		}
		return item;
	}

	@Override
	public String getValueByName(String paramName, String def) {
		try{
			TrayParam param = trayParamDao.findByParamName(paramName);
			if(Objects.nonNull(param)){
				// A stored blank value counts as missing; a value of " " makes the method return
				// def.
				if(StringUtils.isNotBlank(param.getParamValue())){
					return param.getParamValue();
				}
			}
		}catch(Exception e){
			// Lookup errors are logged and swallowed, so the caller always gets either the stored
			// value or def.
			log.error("",e);
		}
		return def;
	}

	@Override
	public boolean updateSyncTime() {
		try{
			TrayParamItem param = new TrayParamItem();
			param.setParamName("tray.sync.lastTime");
			// Stores the current time as a decimal string of milliseconds, e.g. "1700000000000".
			param.setParamValue(""+System.currentTimeMillis());
			// saveItem matches by name, so repeated calls overwrite one row rather than adding
			// rows.
			saveItem(param);
			return true;
		}catch(Exception e){
			log.error("",e);
		}
		return false;
	}

	@Override
	public TraySyncParamItem getSyncParam() {
		TraySyncParamItem item = new TraySyncParamItem();
		// Each value falls back to "1" when unset or blank.
		String rt = getValueByName("tray.sync.time", "1");
		String ct = getValueByName("tray.sync.check.time", "1");
		item.setCheckTime(ct);
		item.setResolveTime(rt);
		return item;
	}

	@Override
	public TraySyncParamItem saveSyncParam(TraySyncParamItem item) {
		// Blank fields are skipped, so either setting can be saved alone without clearing the
		// other.
		if(StringUtils.isNotBlank(item.getCheckTime()))
			saveItem(new TrayParamItem("tray.sync.check.time",item.getCheckTime()));
		if(StringUtils.isNotBlank(item.getResolveTime()))
			saveItem(new TrayParamItem("tray.sync.time",item.getResolveTime()));
		return item;
	}

}
