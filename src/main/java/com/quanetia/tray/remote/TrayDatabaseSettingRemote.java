/*
 * Declares the database settings endpoints on one path, told apart by request parameter. No
 * parameter renders the page, edit saves settings, testConnect checks a connection and reboot
 * restarts the service.
 */
package com.quanetia.tray.remote;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.vo.TrayParamsItem;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>数据库配置</p>
 */
@RequestMapping("/databaseSetting.do")
public interface TrayDatabaseSettingRemote {
    @RequestMapping
    ModelAndView index();

    @RequestMapping(params = "edit")
    @ResponseBody
    ZKResultMsg edit(TrayParamsItem item);

    /**
     * Takes the same item type as edit, so settings can be checked in the form they would be
     * saved.
     */
    @RequestMapping(params = "testConnect")
    @ResponseBody
    ZKResultMsg testConnect(TrayParamsItem item);
    
    @RequestMapping(params = "reboot")
    @ResponseBody
    ZKResultMsg rebootService();
}
