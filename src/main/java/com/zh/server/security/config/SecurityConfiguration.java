package com.zh.server.security.config;

import com.zh.server.security.filter.JWTAuthenticationFilter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;

/**
 * Security权限配置类
 */

@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfiguration extends WebSecurityConfigurerAdapter {
    /**
     * When false, the filter tries the Authorization header but never rejects a request.
     */
    @Value("${token.invalid.hold}")
    private boolean tokenHold;
    /**
     * Key the filter hands to the JJWT parser to verify token signatures.
     */
    @Value("${token.invalid.internalSecKey}")
    private String tokenInternalSecretkey;
    /**
     * Passed as-is to StringUtil.compareUrl to pick URLs that get a temporary session instead of a
     * token check.
     */
    @Value("${token.invalid.ignored}")
    private String ignored;
    @Override
    public void configure(HttpSecurity http) throws Exception {
        // 无状态会话，禁用csrf，由JWT过滤器负责token校验
        http
        .cors()
        .and()
        .csrf().disable()
        .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
        .and()
        .authorizeRequests().antMatchers("/*").permitAll().and()
                .addFilter(new JWTAuthenticationFilter(authenticationManager(),tokenHold,tokenInternalSecretkey,ignored));
    }

}
