/*
 * Repository for TrayRecord, listing all rows whose remoteHost matches the given value.
 */
package com.quanetia.tray.dao;

import com.quanetia.tray.model.TrayRecord;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface TrayRecordDao extends BaseDao<TrayRecord, String> {

    List<TrayRecord> findByRemoteHost(String remoteHost);
}
