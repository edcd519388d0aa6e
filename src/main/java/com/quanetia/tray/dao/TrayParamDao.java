/*
 * Repository for TrayParam, returning the single row found by its paramName.
 */
package com.quanetia.tray.dao;

import com.quanetia.tray.model.TrayParam;

import org.springframework.stereotype.Repository;

@Repository
public interface TrayParamDao extends BaseDao<TrayParam, String> {

    TrayParam findByParamName(String name);

}
