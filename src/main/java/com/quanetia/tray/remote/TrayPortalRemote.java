/*
 * Declares portal endpoints with no shared path prefix.
 */
package com.quanetia.tray.remote;

import com.quanetia.tray.bean.ZKResultMsg;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

public interface TrayPortalRemote {
    /**
     * Sent with a JavaScript content type, so a page can include the response through a script
     * tag.
     */
    @RequestMapping(value = "/i18nLoader", produces = "application/javascript")
    @ResponseBody
    String i18nLoader();

    @RequestMapping("/receive")
    @ResponseBody
    ZKResultMsg receive(String cont);
    
    @RequestMapping("/test")
    @ResponseBody
    ZKResultMsg test();
}
