/*
 * Declares the certificate page. A plain request renders the view, while a request with an edit
 * parameter goes to edit and returns a ZKResultMsg body.
 */
package com.quanetia.tray.remote;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.vo.TrayCertItem;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/trayCert.do")
public interface TrayCertRemote {
    @RequestMapping
    ModelAndView index();

    @RequestMapping(params = "edit")
    @ResponseBody
    ZKResultMsg edit(TrayCertItem item);
}
