/*
 * Logs users in and accepts bearer tokens for Spring Security. login authenticates through the
 * AuthenticationManager, saves the security context in the HTTP session and returns a token signed
 * with HS256 that expires after twelve hours; checkAuthentication fills an empty context from such
 * a token, and logout ends both. The signing key lives only in memory, so tokens issued before a
 * restart fail verification.
 */
package com.quanetia.tray.utils;

import com.quanetia.tray.security.JwtAuthenticatioToken;
import com.quanetia.tray.security.JwtUserDetails;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.security.Key;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;

/**
 * 登录、令牌校验和退出
 */
public class SecurityUtils {
    private static final Logger log = LoggerFactory.getLogger(SecurityUtils.class);

    private static final String AUTHORIZATION = "Authorization";
    private static final String BEARER = "Bearer ";
    private static final long EXPIRE_MILLIS = 12 * 60 * 60 * 1000L;

    /**
     * 签名密钥，每次启动重新生成
     */
    private static final Key KEY = Keys.secretKeyFor(SignatureAlgorithm.HS256);

    /**
     * 通过 AuthenticationManager 认证，成功后保存到会话并返回带令牌的认证；失败时抛出 AuthenticationException
     */
    public static JwtAuthenticatioToken login(HttpServletRequest request, String username, String password, AuthenticationManager authenticationManager) {
        JwtAuthenticatioToken token = new JwtAuthenticatioToken(username, password);
        token.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
        try {
            Authentication authentication = authenticationManager.authenticate(token);
            // The returned token holds no credentials, and the JWT subject is the submitted
            // username, not a name taken from the principal.
            JwtAuthenticatioToken result = new JwtAuthenticatioToken(authentication.getPrincipal(), null,
                    authentication.getAuthorities(), createToken(username));
            result.setDetails(token.getDetails());
            SecurityContext context = SecurityContextHolder.getContext();
            context.setAuthentication(result);
            // Saving the context under the session key lets later requests of the session find the
            // user without a token; getSession creates a session when there is none.
            request.getSession().setAttribute(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY, context);
            return result;
        } catch (RuntimeException e) {
            // Empties the thread's context so the failed attempt leaves nobody logged in, then
            // rethrows for the caller to answer.
            SecurityContextHolder.clearContext();
            throw e;
        }
    }

    /**
     * 会话中没有登录用户时，接受请求头 Authorization 中的令牌
     */
    public static void checkAuthentication(HttpServletRequest request) {
        // A user already known, for example from the session, wins, and the header is not read.
        if (SecurityContextHolder.getContext().getAuthentication() != null) {
            return;
        }
        String token = request.getHeader(AUTHORIZATION);
        if (StringUtils.isBlank(token)) {
            return;
        }
        // The prefix is optional and case-sensitive: a bare token works, but bearer in lower case
        // stays attached and fails to parse.
        token = StringUtils.removeStart(token, BEARER).trim();
        try {
            // A wrong signature, malformed text or an expired token throws here and leaves the
            // context empty.
            Claims claims = Jwts.parserBuilder().setSigningKey(KEY).build().parseClaimsJws(token).getBody();
            // Only the subject is restored: the user gets no password and no authorities, whatever
            // the login granted.
            JwtUserDetails user = new JwtUserDetails(claims.getSubject(), null, new ArrayList<>());
            JwtAuthenticatioToken authentication = new JwtAuthenticatioToken(user, null, user.getAuthorities(), token);
            SecurityContextHolder.getContext().setAuthentication(authentication);
        } catch (Exception e) {
            log.debug("invalid token", e);
        }
    }

    public static void logout(HttpServletRequest request, HttpServletResponse response) {
        new SecurityContextLogoutHandler().logout(request, response, SecurityContextHolder.getContext().getAuthentication());
    }

    private static String createToken(String username) {
        Date now = new Date();
        return Jwts.builder().setSubject(username).setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + EXPIRE_MILLIS)).signWith(KEY).compact();
    }
}
