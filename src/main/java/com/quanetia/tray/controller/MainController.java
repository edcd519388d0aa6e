/*
 * Returns the main index view; the controller holds no state and performs no other work.
 */
package com.quanetia.tray.controller;

import com.quanetia.tray.remote.MainRemote;

import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class MainController extends BaseController implements MainRemote {

	@Override
	public ModelAndView index() {
		return new ModelAndView("/index");
	}
	
}
