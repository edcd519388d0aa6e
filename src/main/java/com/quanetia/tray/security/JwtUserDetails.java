/*
 * Describes a logged-in user to Spring Security by name, password and authorities; expiry, locking
 * and disabling are not modelled, so all four status checks return true.
 */
package com.quanetia.tray.security;

import java.util.Collection;

import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 登录用户信息
 */
public class JwtUserDetails implements UserDetails, CredentialsContainer {

    private static final long serialVersionUID = 1L;

    private final String username;
    /**
     * Not final because eraseCredentials sets it to null after authentication; getPassword returns
     * null from then on.
     */
    private String password;
    /**
     * Kept as passed in, not copied, so later changes to the caller's collection show through
     * getAuthorities.
     */
    private final Collection<? extends GrantedAuthority> authorities;

    public JwtUserDetails(String username, String password, Collection<? extends GrantedAuthority> authorities) {
        this.username = username;
        this.password = password;
        this.authorities = authorities;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return authorities;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void eraseCredentials() {
        password = null;
    }
}
