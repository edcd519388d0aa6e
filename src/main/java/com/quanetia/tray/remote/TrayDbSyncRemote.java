/*
 * Declares the data sync endpoints, all on one path and chosen by request parameter: the page, the
 * settings page, the server edit form, save, delete, list, a sync check, a per-server connection
 * test and a stop.
 */
package com.quanetia.tray.remote;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.vo.TrayServerItem;
import com.quanetia.tray.vo.TraySyncParamItem;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p></p>
 *
 * @Description: 数据同步
 */
@RequestMapping("/trayDbSync.do")
public interface TrayDbSyncRemote {
    @RequestMapping
    ModelAndView index();

    /**
     * Like settings, edit renders a view, while the other parameterised endpoints write a
     * ZKResultMsg body.
     */
    @RequestMapping(params = "edit")
    ModelAndView edit(TrayServerItem item);

    @RequestMapping(params = "settings")
    ModelAndView settings();

    @RequestMapping(params = "editSettings")
    @ResponseBody
    ZKResultMsg editSettings(TraySyncParamItem item);

    @RequestMapping(params = "save")
    @ResponseBody
    ZKResultMsg save(TrayServerItem item);

    /**
     * All ids for one delete arrive together in a single string parameter.
     */
    @RequestMapping(params = "del")
    @ResponseBody
    ZKResultMsg del(String ids);

    @RequestMapping(params = "list")
    @ResponseBody
    ZKResultMsg list(TrayServerItem item);

    @RequestMapping(params = "checkSync")
    @ResponseBody
    ZKResultMsg checkSync();

    /**
     * Takes only a server id, unlike the database-setting test, which takes a whole item.
     */
    @RequestMapping(params = "testConnect")
    @ResponseBody
    ZKResultMsg testConnect(String id);

    @RequestMapping(params = "stop")
    @ResponseBody
    ZKResultMsg stop(String id);
}
