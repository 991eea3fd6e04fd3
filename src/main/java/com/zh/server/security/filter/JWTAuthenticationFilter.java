/*
 * Authenticates each request from a JWT and stores a per-thread UserSession before passing the
 * request on. doFilterInternal picks a path from tokenHold. When it is off, the filter tries the
 * Authorization header but lets every request through. When it is on, non-ignored URLs must carry
 * a token whose signed subject becomes the Spring authentication, and ignored URLs get a fixed
 * provisional session. getUserInformation copies a JSON "user-session" header into
 * SessionThreadLocal. responseErrorMessage writes a JSON error body and ends the request without
 * calling the chain.
 */
package com.zh.server.security.filter;

import com.zh.comm.core.SessionThreadLocal;
import com.zh.comm.entity.CompositeData;
import com.zh.comm.entity.UserSession;
import com.zh.comm.util.JacksonUtil;
import com.zh.comm.util.MessageUtil;
import com.zh.comm.util.StringUtil;

import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

/**
 * JWT校验前端token是否正确的拦截器
 */
public class JWTAuthenticationFilter extends BasicAuthenticationFilter {
    private static Logger logger = LoggerFactory.getLogger(JWTAuthenticationFilter.class);
    private boolean tokenHold;
    private String tokenInternalSecretkey;
    private String ignored;

    public JWTAuthenticationFilter(AuthenticationManager authenticationManager, boolean tokenHold, String tokenInternalSecretkey,String ignored) {
        super(authenticationManager);
        this.tokenHold = tokenHold;
        this.tokenInternalSecretkey = tokenInternalSecretkey;
        this.ignored = ignored;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
       String url = request.getRequestURI();
        // With the check off, a missing or invalid header yields a null authentication, which is
        // still set in the context, and the chain continues.
        if (!tokenHold) {
            String header = request.getHeader("Authorization");
            UsernamePasswordAuthenticationToken authentication = getAuthentication(request, header, tokenInternalSecretkey);
            getUserInformation(request);
            SecurityContextHolder.getContext().setAuthentication(authentication);
        } else {//token验证
            if(!StringUtil.compareUrl(url,ignored)) {
                // 依次尝试从请求头、服务端请求头、请求参数中取token
                String header = request.getHeader("Authorization");
                // A header without the "Bearer " prefix falls through to the next source. The
                // "token" query parameter is taken as is, with no prefix required.
                if (header == null || !header.startsWith("Bearer ")) {
                    header = request.getHeader("server-authorization");
                }
                if (header == null || !header.startsWith("Bearer ")) {
                    header = request.getParameter("token");
                }
                // Only a total absence of a token is rejected here. A present but invalid token is
                // caught after parsing below.
                if (header == null) {
                    responseErrorMessage(response, "请求被拒绝!");
                    return;
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("verifying request token");
                }
                UsernamePasswordAuthenticationToken authentication = getAuthentication(request, header, tokenInternalSecretkey);
                // Null means parsing threw or the token had no subject.
                if (authentication == null) {
                    responseErrorMessage(response, "认证码已失效!");
                    return;
                }
                getUserInformation(request);
                SecurityContextHolder.getContext().setAuthentication(authentication);
            }else {
                // 忽略的url使用临时会话
                UserSession session = new UserSession();
                // Ignored URLs get this fixed identity, and no Spring authentication is set.
                session.setAcctNo("tempuser");
                session.setOrgId("SYMBOL");
                session.setUserType("Provisional");
                SessionThreadLocal.setSession(session);
            }
        }
        chain.doFilter(request, response);
    }

    private UsernamePasswordAuthenticationToken getAuthentication(HttpServletRequest request, String token, String tokenSecretkey) {
        if (token != null) {
            // parse the token.
            String user = null;
            try {
                   // Every "Bearer " occurrence is removed before the signature is verified with
                   // the key. Any exception leaves user null, so the caller sees an
                   // unauthenticated result.
                   user = Jwts.parser()
                        .setSigningKey(tokenSecretkey)
                        .parseClaimsJws(token.replace("Bearer ", ""))
                        .getBody()
                        .getSubject();

            } catch (Exception e) {
                // 无效token视为未认证
            }
            if (user != null) {
                // The principal is only the subject string, with null credentials and no
                // authorities.
                return new UsernamePasswordAuthenticationToken(user, null, new ArrayList<>());
            }
            return null;
        }
        return null;
    }

    private void getUserInformation(HttpServletRequest request) {
        String info = request.getHeader("user-session");
        if (info != null) {
            // The header JSON is mapped straight into UserSession. Without the header,
            // SessionThreadLocal is not touched here.
            UserSession session = JacksonUtil.readValue(info, UserSession.class);
            SessionThreadLocal.setSession(session);
        }
    }

    private void responseErrorMessage(HttpServletResponse response, String msg) throws IOException {
        CompositeData cd = new CompositeData();
        // Error code 100403 goes in the message's system head. The HTTP status stays 200, so
        // clients must read the body to detect the rejection.
        MessageUtil.addSysHead("100403", msg, cd);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(MessageUtil.conver(cd));
        response.setStatus(HttpServletResponse.SC_OK);
        response.getWriter().flush();
    }

}
