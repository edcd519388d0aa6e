/*
 * Serves the login page and checks credentials. login validates both fields, authenticates through
 * SecurityUtils, then stores the MD5 of the password in the session under the user name.
 * validAdmin reads that same attribute back, so it can succeed only in a session where login ran
 * for that user. validServer and validUser instead post credentials over HTTP, to a given server
 * or to this host's own port. They count a reply as success only when its "ret" field equals
 * ZKResultMsg.RET_OK.
 */
package com.quanetia.tray.controller;

import com.alibaba.fastjson.JSONObject;
import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.remote.LoginRemote;
import com.quanetia.tray.security.JwtAuthenticatioToken;
import com.quanetia.tray.security.JwtUserDetails;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.utils.ExecUtils;
import com.quanetia.tray.utils.HttpUtils;
import com.quanetia.tray.utils.I18nUtil;
import com.quanetia.tray.utils.SecurityUtils;
import com.quanetia.tray.vo.TrayParamsItem;
import com.quanetia.tray.vo.TrayUserItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class LoginController extends BaseController implements LoginRemote {
	private static final Logger log = LoggerFactory.getLogger(LoginController.class);
	
	@Autowired
	private AuthenticationManager authenticationManager;
	@Autowired
	private UserDetailsService userDetailsService;
	
	@Override
	public ModelAndView index() {
		return new ModelAndView("/html/login/login");
	}
	
	@Override
	public ZKResultMsg login(TrayUserItem item) {
		String username = item.getUsername();
		String password = item.getPassword();
		// Each blank field is rejected with a localized "empty" message before any authentication
		// is attempted.
		if(StringUtils.isBlank(username)){
			return ZKResultMsg.failMsg(String.format(I18nUtil.i18nCode("common_error_empty"), 
					I18nUtil.i18nCode("common_user")));
		}
		if(StringUtils.isBlank(password)) {
			return ZKResultMsg.failMsg(String.format(I18nUtil.i18nCode("common_error_empty"), 
					I18nUtil.i18nCode("common_pwd")));
		}
		JwtAuthenticatioToken token = SecurityUtils.login(request, username, password, authenticationManager);
		// The session key is the user name itself and the value is the hash, not the password;
		// validAdmin compares against this value.
		request.getSession().setAttribute(username, CommonUtils.md5(password));
		return new ZKResultMsg(token);
	}

	@Override
	public ZKResultMsg logout(TrayUserItem item) {
		SecurityUtils.logout(request, response);
		return new ZKResultMsg();
	}
	
	@Override
	public ZKResultMsg validAdmin(String password) {
		if(StringUtils.isNotBlank(password)) {
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			if(authentication != null) {
				Object obj = authentication.getPrincipal();
				// "admin" is kept when the principal is neither a JwtUserDetails nor a String.
				String userName = "admin";
				if(obj instanceof JwtUserDetails) {
					userName = ((JwtUserDetails)obj).getUsername();
				} else if(obj instanceof String) {
					userName = obj.toString();
				}
				try {
					// A missing session attribute gives null, so equals returns false and the
					// method falls through to failure.
					if(CommonUtils.md5(password).equals(request.getSession().getAttribute(userName))) {
						return ZKResultMsg.succseeMsg();
					}
				}catch (Exception e) {
					log.error("valid admin error", e);
				}
			}
		}
		return ZKResultMsg.failMsg();
	}
	
	@Override
	public ZKResultMsg validServer(String password, String server) {
		if(StringUtils.isNoneBlank(password, server)) {
			Map<String, String> params = new HashMap<>();
			// The remote user is always "admin", and only the MD5 of the password leaves this
			// method.
			params.put("username", "admin");
			params.put("password", CommonUtils.md5(password));
			String resp = HttpUtils.post(server + "/validUser", params );
			JSONObject cont = JSONObject.parseObject(resp);
			if(ZKResultMsg.RET_OK.equals(cont.getString("ret"))) {
				return ZKResultMsg.succseeMsg();
			}
		}
		return ZKResultMsg.failMsg();
	}
	
	@Override
	public ZKResultMsg validUser(TrayUserItem item) {
		if(StringUtils.isNoneBlank(item.getPassword(), item.getUsername())) {
			TrayParamsItem params = ExecUtils.getNParams();
			// The scheme is https only when serverSslEnable is exactly "true"; "TRUE" or null give
			// http.
			String url = Boolean.TRUE.toString().equals(params.getServerSslEnable())?"https":"http";
			url += "://127.0.0.1:" + params.getPort();
			// Both values are URL-encoded so characters such as & or = cannot split the query; for
			// example a&b becomes a%26b.
			url += "/login.do?username=" + encodeParam(item.getUsername())+ "&password=" + encodeParam(item.getPassword());
			
			String resp = HttpUtils.post(url, "");
			JSONObject cont = JSONObject.parseObject(resp);
			if(ZKResultMsg.RET_OK.equals(cont.getString("ret"))) {
				return ZKResultMsg.succseeMsg();
			}
		}
		return ZKResultMsg.failMsg();
	}
	
	// Encodes a value for safe use as a URL query parameter
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch returns the raw
			// value only in theory.
			return value;
		}
	}
}
