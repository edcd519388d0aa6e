/*
 * Keeps the stored list of tray servers: it saves and deletes entries, queries them as
 * TrayServerItem views, and updates their status and sync time. When a non-local server's host is
 * replaced or a server is deleted, removeRecordByHost calls TraySenderTask.remove, unmarks the
 * host in ConfigSource and deletes local records tied to that remote host. Saving then marks the
 * saved host in ConfigSource. getLocalServer, getItemById and getServerExceptLocal are filters
 * over list, which builds its SQL from a condition item.
 */
package com.quanetia.tray.service.impl;

import com.quanetia.tray.config.ConfigSource;
import com.quanetia.tray.dao.TrayLocalRecordDao;
import com.quanetia.tray.dao.TrayRecordDao;
import com.quanetia.tray.dao.TrayServerDao;
import com.quanetia.tray.model.TrayLocalRecord;
import com.quanetia.tray.model.TrayServer;
import com.quanetia.tray.service.TrayServerService;
import com.quanetia.tray.task.TraySenderTask;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.utils.ModelUtils;
import com.quanetia.tray.utils.SQLUtil;
import com.quanetia.tray.vo.TrayServerItem;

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
public class TrayServerServiceImpl implements TrayServerService {
	private static final Logger log = LoggerFactory.getLogger(TrayServerServiceImpl.class);

	@Autowired
	private TrayServerDao dao;
	@Autowired
	private TrayRecordDao trayRecordDao;
	@Autowired
	private TrayLocalRecordDao trayLocalRecordDao;

	@Override
	public TrayServerItem save(TrayServerItem item) {
		TrayServer server = null;

		if (StringUtils.isNotBlank(item.getId())) {
			server = dao.findOne(item.getId());

			// Only for a stored non-local server whose host changes. This must run before the copy
			// below, while server still holds the old host.
			if (server != null && !StringUtils.equals(server.getHost(), item.getHost()) && !Boolean.TRUE.equals(server.getLocal())) {
				this.removeRecordByHost(server.getHost());
				// The sync time belonged to the old host, so it is cleared for the new one.
				server.setSyncTime(null);
			}
		}
		if (server == null) {
			server = new TrayServer();
		}

		ModelUtils.copyPropertiesIgnoreNull(item, server);
		// Local defaults to false when neither the item nor the stored row set it, so the unboxing
		// on the next check cannot hit null.
		if (Objects.isNull(server.getLocal())) {
			server.setLocal(false);
		}
		// Only a true value is written back to the caller's item; a false local flag is left as
		// the caller sent it.
		if (server.getLocal()) {
			item.setLocal(true);
		}
		dao.save(server);

		//更新服务器列表
		ConfigSource.signServer(server.getHost(), true);
		return item;
	}

	private void removeRecordByHost(String host) {
		TraySenderTask.remove(host);
		//更新服务器列表
		ConfigSource.signServer(host, false);

		List<TrayLocalRecord> list = trayLocalRecordDao.findByRemoteHost(host);
		// Local records are deleted only when some exist for this remote host.
		if (list != null && list.size() > 0) {
			trayLocalRecordDao.deleteAll(list);
		}
	}

	@Override
	public boolean delete(String ids) {
		if (StringUtils.isNotBlank(ids)) {
			try {
				Arrays.stream(ids.split(",")).forEach(id -> {
					// An unknown id makes get() throw, and the catch returns false. Ids handled
					// before it stay deleted, so "a,b" with b unknown still removes a.
					String host = dao.findById(id).get().getHost();
					//清除对应服务器列表
					this.removeRecordByHost(host);
					//删除服务器在数据库中的记录
					dao.deleteById(id);
				});
			} catch (Exception e) {
				log.error("tray server delete error", e);
				return false;
			}
		}
		return true;
	}

	@Override
	public List<TrayServerItem> list(TrayServerItem condition) {
		// The condition's class is used as the row type, so the results are TrayServerItem
		// instances and the cast holds.
		return (List<TrayServerItem>) dao.getItemsBySql(condition.getClass(), SQLUtil.getSqlByItem(condition));
	}

	@Override
	public TrayServerItem getLocalServer() {
		TrayServerItem condition = new TrayServerItem();
		condition.setLocal(true);
		List<TrayServerItem> items = this.list(condition);
		if (items != null && items.size() > 0) {
			// If several servers are marked local, the first one returned wins.
			return items.get(0);
		}
		// An empty item, not null, is returned when there is no local server.
		return new TrayServerItem();
	}

	@Override
	public TrayServerItem getItemById(String id) {
		List<TrayServerItem> items = list(new TrayServerItem(id));
		// Unlike getLocalServer, a missing id yields null.
		return items != null && !items.isEmpty() ? items.get(0) : null;
	}

	@Override
	public TrayServerItem getItemByHost(String host) {
		if (StringUtils.isNotBlank(host)) {
			TrayServer server = dao.findByHost(host);
			TrayServerItem item = new TrayServerItem();
			ModelUtils.copyPropertiesIgnoreNull(server, item);
			return item;
		}
		return null;
	}

	@Override
	public boolean isStop(String host) {
		if (StringUtils.isNotBlank(host)) {
			TrayServer server = dao.findByHost(host);
			if (server != null) {
				// Only the exact string "stop" counts; an unknown host also gives false.
				return "stop".equals(server.getStatus());
			}
		}
		return false;
	}

	@Override
	public List<TrayServerItem> getServerExceptLocal() {
		TrayServerItem condition = new TrayServerItem();
		condition.setLocal(false);
		return this.list(condition);
	}

	@Override
	public void updateStatus(String id, String status, String message) {
		// An id that begins with "http" is looked up as a host rather than as a primary key.
		TrayServer server = id.startsWith("http") ? dao.findByHost(id) : dao.findOne(id);
		if (Objects.nonNull(server)) {
			server.setStatus(status);
			server.setMessage(message);
			CommonUtils.catchFunction(ignored -> dao.save(server));
		}
	}

	@Override
	public void updateSyncTime(String id, Date time) {
		try {
			if (Objects.isNull(time)) {
				// A null time stands for now.
				time = new Date();
			}
			TrayServer server = dao.findOne(id);
			if (Objects.nonNull(server)) {
				server.setSyncTime(time);
				CommonUtils.catchFunction(ignored -> dao.save(server));
			}
		} catch (Exception e) {
			log.error("", e);
		}
	}

}
