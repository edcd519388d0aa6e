/*
 * Contract for saving, batch saving, listing, looking up by id and deleting records, with delete
 * taking its ids as one string.
 */
package com.quanetia.tray.service;

import com.quanetia.tray.vo.TrayRecordItem;

import java.util.List;

public interface TrayRecordService {

	public TrayRecordItem save(TrayRecordItem item);
	
	public boolean delete(String ids);
	
	public List<TrayRecordItem> list(TrayRecordItem condition);
	
	public TrayRecordItem getItemById(String id);
	
	public List<TrayRecordItem> saveAll(List<TrayRecordItem> items);
}
