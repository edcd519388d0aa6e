/*
 * Persists local records through TrayLocalRecordDao, mapping between the item object and the
 * TrayLocalRecord entity. Saves reuse the entity with the item's id when one is given and copy
 * over only non-null fields, so a partial item updates rather than replaces. Queries turn a
 * condition item into SQL through SQLUtil. updateTime stamps a record with the current time and
 * sets its status to "1".
 */
package com.quanetia.tray.service.impl;

import com.quanetia.tray.dao.TrayLocalRecordDao;
import com.quanetia.tray.model.TrayLocalRecord;
import com.quanetia.tray.service.TrayLocalRecordService;
import com.quanetia.tray.utils.ModelUtils;
import com.quanetia.tray.utils.SQLUtil;
import com.quanetia.tray.vo.TrayLocalRecordItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TrayLocalRecordServiceImpl implements TrayLocalRecordService {

	private static final Logger log = LoggerFactory.getLogger(TrayLocalRecordServiceImpl.class);
	
	@Autowired
	private TrayLocalRecordDao trayLocalRecordDao;
	
	@Override
	public TrayLocalRecordItem save(TrayLocalRecordItem item) {
		TrayLocalRecord record = null;
		// A blank id always leads to a new entity.
		if(StringUtils.isNotBlank(item.getId())){
			record = trayLocalRecordDao.getOne(item.getId());
		}
		if(Objects.isNull(record)){
			record = new TrayLocalRecord();
		}
		// Null fields on the item leave the entity's existing values untouched.
		ModelUtils.copyPropertiesIgnoreNull(item, record);
		trayLocalRecordDao.save(record);
		// Returns the item as passed in; nothing from the saved entity is copied back to it.
		return item;
	}

	@Override
	public boolean delete(String ids) {
		// Blank input deletes nothing and still reports true.
		if(StringUtils.isNotBlank(ids)){
			try{
				// Ids are deleted in order; the first failure stops the stream, so later ids are
				// not attempted, and the method returns false.
				Arrays.stream(ids.split(",")).forEach(id->trayLocalRecordDao.deleteById(id));
			}catch(Exception e){
				log.error("tray record delete error",e);
				return false;
			}
		}
		return true;
	}

	@Override
	public List<TrayLocalRecordItem> list(TrayLocalRecordItem condition) {
		// The condition's runtime class tells the DAO which type to build from the result rows.
		return (List<TrayLocalRecordItem>) trayLocalRecordDao.getItemsBySql(condition.getClass(), SQLUtil.getSqlByItem(condition));
	}

	@Override
	public TrayLocalRecordItem getItemById(String id) {
		// The condition carries only the id; the first match is returned, or null when there is
		// none.
		List<TrayLocalRecordItem> items = list(new TrayLocalRecordItem(id));
		return items != null && !items.isEmpty() ? items.get(0) : null;
	}

	@Override
	public List<TrayLocalRecordItem> saveAll(List<TrayLocalRecordItem> items) {
		List<TrayLocalRecord> records = new ArrayList<>();
		for(TrayLocalRecordItem item : items) {
			TrayLocalRecord record = null;
			if(StringUtils.isNotBlank(item.getId())){
				record = trayLocalRecordDao.getOne(item.getId());
			}
			if(Objects.isNull(record)){
				record = new TrayLocalRecord();
			}
			ModelUtils.copyPropertiesIgnoreNull(item, record);
			records.add(record);
		}
		// Entities are gathered first and written in one saveAll call after the loop.
		trayLocalRecordDao.saveAll(records);
		records = null;
		System.gc();
		return items;
	}

	@Override
	public void updateTime(String id) {
		// An unknown id does nothing.
		TrayLocalRecord record = trayLocalRecordDao.findOne(id);
		if(record != null) {
			record.setCreateTime(new Date());
			record.setStatus("1");
			trayLocalRecordDao.save(record);
		}
	}

}
