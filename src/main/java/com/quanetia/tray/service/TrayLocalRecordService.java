/*
 * Contract for saving, batch saving, listing, looking up and deleting local records. delete takes
 * its ids as one string, and updateTime touches a single record by id.
 */
package com.quanetia.tray.service;

import com.quanetia.tray.vo.TrayLocalRecordItem;

import java.util.List;

public interface TrayLocalRecordService {

	public TrayLocalRecordItem save(TrayLocalRecordItem item);
	
	public boolean delete(String ids);
	
	public List<TrayLocalRecordItem> list(TrayLocalRecordItem condition);
	
	public TrayLocalRecordItem getItemById(String id);
	
	public List<TrayLocalRecordItem> saveAll(List<TrayLocalRecordItem> items);
	
	public void updateTime(String id);
	
}
