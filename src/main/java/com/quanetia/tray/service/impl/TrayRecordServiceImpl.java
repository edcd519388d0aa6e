/*
 * Persists records through TrayRecordDao, mapping between the item object and the TrayRecord
 * entity. Single and batch saves reuse the entity with the item's id when one is given, copy only
 * non-null fields, and return the items as passed in. Batch saves write every entity in one
 * saveAll call. Listing turns a condition item into SQL with SQLUtil, and lookup by id takes the
 * first match.
 */
package com.quanetia.tray.service.impl;

import com.quanetia.tray.dao.TrayRecordDao;
import com.quanetia.tray.model.TrayRecord;
import com.quanetia.tray.service.TrayRecordService;
import com.quanetia.tray.utils.ModelUtils;
import com.quanetia.tray.utils.SQLUtil;
import com.quanetia.tray.vo.TrayRecordItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TrayRecordServiceImpl implements TrayRecordService {

	private static final Logger log = LoggerFactory.getLogger(TrayRecordServiceImpl.class);
	
	@Autowired
	private TrayRecordDao trayRecordDao;
	
	@Override
	public TrayRecordItem save(TrayRecordItem item) {
		TrayRecord record = null;
		// A blank id always leads to a new entity.
		if(StringUtils.isNotBlank(item.getId())){
			record = trayRecordDao.getOne(item.getId());
		}
		if(Objects.isNull(record)){
			record = new TrayRecord();
		}
		ModelUtils.copyPropertiesIgnoreNull(item, record);
		trayRecordDao.save(record);
		return item;
	}

	@Override
	public boolean delete(String ids) {
		if(StringUtils.isNotBlank(ids)){
			try{
				// The first failing id stops the loop, so later ids are not attempted, and the
				// method returns false. Blank input deletes nothing and returns true.
				Arrays.stream(ids.split(",")).forEach(id->trayRecordDao.deleteById(id));
			}catch(Exception e){
				log.error("tray record delete error",e);
				return false;
			}
		}
		return true;
	}

	@Override
	public List<TrayRecordItem> list(TrayRecordItem condition) {
		// The condition's runtime class decides the type the DAO builds from each row.
		return (List<TrayRecordItem>) trayRecordDao.getItemsBySql(condition.getClass(), SQLUtil.getSqlByItem(condition));
	}

	@Override
	public TrayRecordItem getItemById(String id) {
		// Returns the first row matching a condition that holds only the id, or null when nothing
		// matches.
		List<TrayRecordItem> items = list(new TrayRecordItem(id));
		return items != null && !items.isEmpty() ? items.get(0) : null;
	}

	@Override
	public List<TrayRecordItem> saveAll(List<TrayRecordItem> items) {
		List<TrayRecord> records = new ArrayList<>();
		for(TrayRecordItem item : items) {
			TrayRecord record = null;
			// Items without an id become new entities; items with one overlay the stored entity's
			// values.
			if(StringUtils.isNotBlank(item.getId())) {
				record = trayRecordDao.getOne(item.getId());
			}
			if(Objects.isNull(record)) {
				record = new TrayRecord();
			}
			ModelUtils.copyPropertiesIgnoreNull(item, record);
			records.add(record);
		}
		// Entities are saved together once the loop has built them all.
		trayRecordDao.saveAll(records);
		records = null;
		System.gc();
		return items;
	}

}
