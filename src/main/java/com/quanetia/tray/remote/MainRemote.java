/*
 * Declares the home page endpoint; the bare mapping on index answers /home itself.
 */
package com.quanetia.tray.remote;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>主页面</p>
 */
@RequestMapping("/home")
public interface MainRemote {
    @RequestMapping
    ModelAndView index();
}
