/*
 * Repository for TrayLocalRecord, with rows selected by their remoteHost property through a Spring
 * Data derived query.
 */
package com.quanetia.tray.dao;

import com.quanetia.tray.model.TrayLocalRecord;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface TrayLocalRecordDao extends BaseDao<TrayLocalRecord, String> {

    List<TrayLocalRecord> findByRemoteHost(String remoteHost);
}
