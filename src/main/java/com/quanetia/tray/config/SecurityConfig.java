/*
 * Configures Spring Security with a BCrypt encoder, the framework-built AuthenticationManager and
 * one filter chain. The chain permits every request itself and places JwtAuthenticationFilter,
 * given that same manager, at the position of the Basic authentication filter, so the protection
 * of paths rests on that filter.
 */
package com.quanetia.tray.config;

import com.quanetia.tray.security.JwtAuthenticationFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.savedrequest.NullRequestCache;

/**
 * 安全配置：登录认证交给 UserDetailsServiceImpl，受保护路径由 JwtAuthenticationFilter 检查
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig {

    /**
     * 与 UserDetailsServiceImpl 返回的 BCrypt 密码匹配
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public AuthenticationManager authenticationManager(AuthenticationConfiguration configuration) throws Exception {
        // Exposes the manager that AuthenticationConfiguration assembles, so it can be injected
        // into securityFilterChain and into login code.
        return configuration.getAuthenticationManager();
    }

    /**
     * Frames are allowed from the same origin only. Since every request is permitted at this
     * level, a request without a login is not stopped by this chain's authorization check.
     */
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, AuthenticationManager authenticationManager) throws Exception {
        // 页面用脚本提交，不使用 CSRF 令牌
        http.csrf().disable()
                .headers().frameOptions().sameOrigin().and()
                // a refused login must not be replayed into the next one
                .requestCache().requestCache(new NullRequestCache()).and()
                // a refused login answers 401 itself (an error page would be a POST to a static page)
                .exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)).and()
                .authorizeRequests().anyRequest().permitAll().and()
                .addFilterAt(new JwtAuthenticationFilter(authenticationManager), BasicAuthenticationFilter.class);
        return http.build();
    }
}
