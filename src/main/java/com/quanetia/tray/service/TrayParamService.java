/*
 * Contract for named configuration parameters. Callers can save, delete and list them, and look
 * one up by id or name. They can also read a value with a fallback default, stamp the last sync
 * time, and read or save the pair of sync settings.
 */
package com.quanetia.tray.service;

import com.quanetia.tray.vo.TrayParamItem;
import com.quanetia.tray.vo.TraySyncParamItem;

import java.util.List;

public interface TrayParamService {

	public TrayParamItem saveItem(TrayParamItem item);
	
	public boolean delete(String ids);
	
	public List<TrayParamItem> list(TrayParamItem condition);
	
	public TrayParamItem getItemById(String id);
	
	public TrayParamItem getItemByParamName(String paramName);
	
	public String getValueByName(String paramName,String def);
	
	public boolean updateSyncTime();
	
	public TraySyncParamItem getSyncParam();
	
	public TraySyncParamItem saveSyncParam(TraySyncParamItem item);
}
