/*
 * Authenticates by forwarding the login to an HTTP endpoint on 127.0.0.1. It reads the raw
 * password from the current request, picks the scheme and port from the tray parameters, and posts
 * the URL-encoded username with an MD5 of the password to /login.do. If the JSON reply's "ret"
 * equals ZKResultMsg.RET_OK, it returns a JwtUserDetails with a fresh BCrypt hash of that password
 * and no authorities. Otherwise it throws UsernameNotFoundException carrying the reply's "msg".
 */
package com.quanetia.tray.security;

import com.alibaba.fastjson.JSONObject;
import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.service.TrayDatabaseSettingsService;
import com.quanetia.tray.utils.CommonUtils;
import com.quanetia.tray.utils.HttpUtils;
import com.quanetia.tray.vo.TrayParamsItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class UserDetailsServiceImpl implements UserDetailsService {
	
	@Autowired
	private TrayDatabaseSettingsService service;
	
    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
    	String pwd = HttpUtils.getHttpServletRequest().getParameter("password");
    	TrayParamsItem params = service.getItem();
    	String url = "";
    	 // Only the exact string "true" selects https; any other value, including null, falls back
    	 // to http.
    	 if(Boolean.TRUE.toString().equals(params.getServerSslEnable())){
 			 url = "https://127.0.0.1:"+params.getPort();
 		 }else{
 			 url = "http://127.0.0.1:"+params.getPort();
 		 }
    	String encodedUser;
    	try {
    		// String.valueOf turns a null username into the text "null" before encoding.
    		encodedUser = URLEncoder.encode(String.valueOf(username), "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		// UTF-8 must be supported on every Java platform, so this branch is not expected to
    		// run.
    		throw new IllegalStateException(e);
    	}
    	url +="/login.do?username="+encodedUser+"&password="+CommonUtils.md5(pwd);
    	String resp = HttpUtils.post(url, "");
		JSONObject cont = JSONObject.parseObject(resp);
		if(ZKResultMsg.RET_OK.equals(cont.getString("ret"))) {
			return new JwtUserDetails(username, new BCryptPasswordEncoder().encode(pwd), new ArrayList<>());
		}else {
			throw new UsernameNotFoundException(cont.getString("msg"));
		}
    }
}
