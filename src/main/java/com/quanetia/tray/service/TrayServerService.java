/*
 * Contract for the server list: save, delete and list entries. Callers can fetch the local server
 * or all others, and look one up by id or host. They can also test whether one is stopped and
 * record its status, message and sync time.
 */
package com.quanetia.tray.service;

import com.quanetia.tray.vo.TrayServerItem;

import java.util.Date;
import java.util.List;

public interface TrayServerService {

	public TrayServerItem save(TrayServerItem item);
	
	public boolean delete(String ids);
	
	public List<TrayServerItem> list(TrayServerItem condition);
	
	public TrayServerItem getLocalServer();
	
	public TrayServerItem getItemById(String id);
	
	public TrayServerItem getItemByHost(String host);
	
	public boolean isStop(String id);
	
	public List<TrayServerItem> getServerExceptLocal();
	
	public void updateStatus(String id,String status,String message);
	
	/**
	 * 更新同步时间
	 * @param id
	 * @param date
	 */
	public void updateSyncTime(String id,Date date);
}
