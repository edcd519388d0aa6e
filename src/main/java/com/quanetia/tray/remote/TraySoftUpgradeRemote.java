/*
 * Declares the software upgrade endpoints on one path: the page, an upload and a rollback by id.
 */
package com.quanetia.tray.remote;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.vo.TrayUpgradeItem;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p></p>
 *
 * @Description: 软件升级
 */
@RequestMapping("/traySoftUpgrade.do")
public interface TraySoftUpgradeRemote {
    @RequestMapping
    ModelAndView index();

    /**
     * Accepts POST only, whereas index, with no method given, answers requests of any method.
     */
    @PostMapping(params = "upload")
    @ResponseBody
    ZKResultMsg upload(TrayUpgradeItem item);

    @PostMapping(params = "rollback")
    @ResponseBody
    ZKResultMsg rollback(String id);
}
