/*
 * Resolves each request's locale for Spring MVC from a locale cookie. Without the cookie, it falls
 * back to a language taken from the request's lang parameter, the same cookie, or the
 * system.language property. Values like xx_yy become a language plus a country, and anything else
 * is taken as a bare language. setLocale keeps nothing, so the locale changes only when the cookie
 * or the parameter does.
 */
package com.quanetia.tray.config;

import com.quanetia.tray.utils.SpringContextUtil;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.CookieLocaleResolver;
import org.springframework.web.util.WebUtils;

/**
 * 多语种配置
 */
@Configuration("localeResolver")
public class I18nCookieLocaleResolver implements LocaleResolver {
    //会保存在浏览器的Cookie名称
    private static final String COOKIELOCALERESOLVERSTR = "org.springframework.web.servlet.i18n.CookieLocaleResolver.LOCALE";

    /**
     * 设置默认项目语言
     *
     * @return
     */
    private Locale getDefultLocale() {
        Locale locale = null;
        String lang = getCurrentLanguage();
        //配置成xx_xx类型
        if (lang.contains("_")) {
            // The limit of -1 keeps trailing empty parts, e.g. "zh_CN" gives zh and CN while "en_"
            // gives en and an empty country; any parts after the second are ignored.
            String[] languageCountry = lang.split("_", -1);
            locale = new Locale(languageCountry[0], languageCountry[1]);
        } else {
            locale = new Locale(lang);
        }
        return locale;
    }

    /**
     * 获取当前语言
     */
    public static String getCurrentLanguage() {
        // The lang parameter wins, then the locale cookie, then the system.language property from
        // the Spring environment. Outside a request, only the property is used.
        HttpServletRequest request = getCurrentRequest();
        String lang = "";
        if (request != null) {
            lang = request.getParameter("lang");
            if (StringUtils.isBlank(lang)) {
                // This Spring constant holds the same name as COOKIELOCALERESOLVERSTR, so both
                // methods read the same cookie.
                Cookie cookie = WebUtils.getCookie(request, CookieLocaleResolver.LOCALE_REQUEST_ATTRIBUTE_NAME);
                if (cookie != null) {
                    lang = cookie.getValue();
                }
            }
        }
        if (StringUtils.isBlank(lang)) {
            lang = SpringContextUtil.getApplicationContext().getEnvironment().getProperty("system.language");
        }
        return lang;
    }

    private static HttpServletRequest getCurrentRequest() throws IllegalStateException {
        // Returns null when no request is bound to the current thread.
        ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return attrs == null ? null : attrs.getRequest();
    }


    @Override
    public Locale resolveLocale(HttpServletRequest request) {
        Locale locale = null;
        //如果请求链接不包含指定参数，则从Cookie中获取语言设置信息
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            // Every cookie is checked, so if the name appears more than once, the last one wins.
            for (Cookie cookie : cookies) {
                if (COOKIELOCALERESOLVERSTR.equals(cookie.getName())) {
                    String language = cookie.getValue();
                    //配置成xx_xx类型
                    if (language.contains("_")) {
                        String[] languageCountry = language.split("_", -1);
                        locale = new Locale(languageCountry[0], languageCountry[1]);
                    } else {
                        locale = new Locale(language);
                    }
                }
            }
        }
        // The lang request parameter is consulted only here, when no locale cookie was found.
        return locale == null ? getDefultLocale() : locale;
    }

    /**
     * Does nothing: the chosen locale is neither stored nor written back as a cookie.
     */
    @Override
    public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {

    }
}
