/*
 * Contract for moving records between servers. It offers check and resolverRecord, receiving a
 * record list, sending local records to a server by id, flushing and resetting record status.
 */
package com.quanetia.tray.service;

import com.quanetia.tray.vo.TrayLocalRecordItem;
import com.quanetia.tray.vo.TrayRecordItem;

import java.util.List;

public interface TraySyncService {
	
	public boolean check();
	
	public boolean resolverRecord();
	
	/**
	 * 将接收到的数据转换保存为记录数据
	 * @param list
	 */
	public boolean receiveRecord(List<TrayRecordItem> list);
	
	public void sendToRemoteServer(String serverId,List<TrayLocalRecordItem> list);
	
	public void flush();
	
	public void resetRecordStatus();
}
