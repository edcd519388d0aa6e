/*
 * Repository for TrayServer, returning the single row found by its host.
 */
package com.quanetia.tray.dao;

import com.quanetia.tray.model.TrayServer;

import org.springframework.stereotype.Repository;

@Repository
public interface TrayServerDao extends BaseDao<TrayServer, String> {

    TrayServer findByHost(String host);
}
