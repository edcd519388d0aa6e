/*
 * Carries a login through Spring Security: the two-argument constructor holds the submitted name
 * and password, not yet authenticated, and the four-argument one marks the result authenticated
 * and adds the signed token sent back to the client.
 */
package com.quanetia.tray.security;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * 携带签名令牌的用户名密码认证
 */
public class JwtAuthenticatioToken extends UsernamePasswordAuthenticationToken {

    private static final long serialVersionUID = 1L;

    /**
     * Null when built unauthenticated.
     */
    private String token;

    /**
     * 待认证：用户名和密码
     */
    public JwtAuthenticatioToken(Object principal, Object credentials) {
        super(principal, credentials);
    }

    /**
     * 已认证：用户、权限和令牌
     */
    public JwtAuthenticatioToken(Object principal, Object credentials, Collection<? extends GrantedAuthority> authorities, String token) {
        super(principal, credentials, authorities);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
