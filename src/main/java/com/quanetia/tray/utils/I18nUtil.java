/*
 * Resolves localized messages for the current web request through Spring's message lookup, and
 * expands ${code} placeholders inside free text. i18nText finds each placeholder and hands its
 * code to i18nCode, which reads the request bound to the current thread. When no request is bound,
 * the code itself comes back, so both methods can run outside a web request.
 */
package com.quanetia.tray.utils;

import com.quanetia.tray.config.I18nCookieLocaleResolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.support.RequestContext;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * 国际化工具类
 *
 *
 */
public class I18nUtil {

	/**
	 * Matches a placeholder such as ${user.name} or ${btn-ok}: word characters, dots and hyphens
	 * between the braces.
	 */
	private static final Pattern pattern = Pattern.compile("\\$\\{[\\w\\.-]+}");

	public static String i18nCode(String code, Object... args) {
		RequestAttributes ra = RequestContextHolder.getRequestAttributes();
		if(ra != null) {
			HttpServletRequest req = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();    
	        HttpServletResponse resp = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getResponse();
	        if (req != null) {
	        	LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(req);
	            // RequestContext looks up the locale resolver from this request attribute, so the
	            // cookie-based resolver is installed when none is set.
	            if (localeResolver == null) {
	                req.setAttribute(DispatcherServlet.LOCALE_RESOLVER_ATTRIBUTE, new I18nCookieLocaleResolver());
	            }
	            RequestContext rc = new RequestContext(req, resp, req.getServletContext(), null);
		        return rc.getMessage(code, args);
	        }
		}
		return code;
	}


	public static String i18nText(String msg){
		if(StringUtils.isNotBlank(msg)){
			Matcher matcher = pattern.matcher(msg);
			while(matcher.find()) {
				String code = matcher.group();
				// Strips the leading ${ and trailing }, so ${a.b} gives a.b. The replace then
				// swaps every copy of that placeholder, while the matcher keeps scanning the
				// original text.
				code = code.substring(2, code.length()-1);
				msg = msg.replace("${"+code+"}", i18nCode(code));
			}
		}
		return msg;
	}


}
