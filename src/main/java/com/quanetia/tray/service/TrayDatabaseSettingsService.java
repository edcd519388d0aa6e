/*
 * Contract for reading and saving the tray parameter set and for triggering a reboot.
 */
package com.quanetia.tray.service;

import com.quanetia.tray.vo.TrayParamsItem;

public interface TrayDatabaseSettingsService {
	
	public TrayParamsItem getItem();
	
	public TrayParamsItem saveItem(TrayParamsItem param);
	
	public void reboot();
}
