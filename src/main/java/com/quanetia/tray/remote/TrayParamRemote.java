/*
 * Declares the extended parameter endpoints on one path, chosen by request parameter: the page,
 * the edit form, save, delete and list.
 */
package com.quanetia.tray.remote;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.vo.TrayParamItem;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>扩展参数</p>
 */
@RequestMapping("/trayParam.do")
public interface TrayParamRemote {
    @RequestMapping
    ModelAndView index();

    /**
     * edit renders the form as a view, while save, del and list answer with a ZKResultMsg body.
     */
    @RequestMapping(params = "edit")
    ModelAndView edit(TrayParamItem item);

    @RequestMapping(params = "save")
    @ResponseBody
    ZKResultMsg save(TrayParamItem item);

    @RequestMapping(params = "del")
    @ResponseBody
    ZKResultMsg del(String ids);

    @RequestMapping(params = "list")
    @ResponseBody
    ZKResultMsg list(TrayParamItem item);
}
