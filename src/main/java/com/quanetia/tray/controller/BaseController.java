/*
 * Base type for the controllers here: Spring injects the current HTTP request and response into
 * every subclass through these two fields.
 */
package com.quanetia.tray.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseController {
	@Autowired
	protected HttpServletRequest request;
	@Autowired
	protected HttpServletResponse response;
}
