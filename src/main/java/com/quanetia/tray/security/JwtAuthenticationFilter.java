/*
 * Lets a request through unchecked when its URI fully matches one of a static list of regular
 * expressions. Any other request is checked with SecurityUtils and then forwarded only if the
 * security context holds an authentication; otherwise the client is redirected to "/". Every
 * request first gets a random UUID in its "uuid" attribute. The list is filled once when the class
 * loads and is only read afterwards, by isAuth.
 */
package com.quanetia.tray.security;

import com.quanetia.tray.utils.SecurityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

public class JwtAuthenticationFilter extends BasicAuthenticationFilter {
   /**
    * Pattern.matches needs the whole URI to match, so "/css/.*" covers "/css/site.css" while "/"
    * covers only the bare root.
    */
   private static List<String> authData = new ArrayList<String>();
   static{
	   authData.add("/");
	   authData.add("/.*.html"); // /test.html
	   authData.add("/login.*");
	   authData.add("/logoutUser");
	   authData.add("/validAdmin");	   
	   authData.add("/validUser");
	   authData.add("/i18nLoader");
	   authData.add("/css/.*");
	   authData.add("/html/.*");
	   authData.add("/imgs/.*");
	   authData.add("/js/.*");
	   authData.add("/ws/.*");
	   authData.add("/libs/.*");
	   authData.add("/favicon.ico");
	   authData.add("/receive");
	   authData.add("/test");
   } 
   
  
   /**
    * Returns true at the first pattern that matches; for example "/js/app.js" matches "/js/.*".
    * Returns false when none match.
    */
   private boolean isAuth(String url){
	   for(String s : authData){
		   if(Pattern.matches(s, url)){
			   return true;
		   }
	   }
	   return false;
   }
   
   @Autowired
    public JwtAuthenticationFilter(AuthenticationManager authenticationManager) {
        super(authenticationManager);
    }
    
    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
    	// Set before the branch, so whitelisted and checked requests both carry it.
    	request.setAttribute("uuid", UUID.randomUUID());
    	if(isAuth(request.getRequestURI())) {
    		chain.doFilter(request, response);
    	}else {
    		// Must run before the context is read on the next line, since the redirect decision
    		// depends only on what the context holds after this call.
    		SecurityUtils.checkAuthentication(request);
            if (Objects.isNull(SecurityContextHolder.getContext().getAuthentication())) {
                response.sendRedirect("/");
            } else {
                chain.doFilter(request, response);
            }
    	}
    }
}
