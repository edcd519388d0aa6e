/*
 * Declares the root-level web endpoints: the landing page, password checks for the administrator,
 * a server and a user, and login and logout. Each POST endpoint writes a ZKResultMsg straight into
 * the response body.
 */
package com.quanetia.tray.remote;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.vo.TrayUserItem;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/")
public interface LoginRemote {

    /**
     * Has no path of its own, so it answers the bare root path set on the interface.
     */
    @RequestMapping
    ModelAndView index();

    @PostMapping("/validAdmin")
    @ResponseBody
    ZKResultMsg validAdmin(String password);

    @PostMapping("/validServer")
    @ResponseBody
    ZKResultMsg validServer(String password, String server);

    @PostMapping("/validUser")
    @ResponseBody
    ZKResultMsg validUser(TrayUserItem user);

    @PostMapping("/login")
    @ResponseBody
    ZKResultMsg login(TrayUserItem user);

    @PostMapping("/logoutUser")
    @ResponseBody
    ZKResultMsg logout(TrayUserItem user);
}
