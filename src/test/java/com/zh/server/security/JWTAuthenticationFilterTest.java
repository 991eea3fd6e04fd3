/*
 * Tests the JWT filter in two ways: through MockMvc with the full Spring Boot context, and by
 * building the filter directly with a pass-through authentication manager. Tokens are signed with
 * HS256 using the configured internal key, and the ignored-URL list comes from the same properties
 * the context uses. MockMvc runs each request on the test thread, so the test can read
 * SessionThreadLocal after perform to see what the filter stored. The tests expect 404 from
 * requests that get past the filter.
 */
package com.zh.server.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.zh.comm.core.SessionThreadLocal;
import com.zh.comm.entity.UserSession;
import com.zh.server.security.filter.JWTAuthenticationFilter;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * JWT过滤器各项功能的测试
 */
@SpringBootTest
@AutoConfigureMockMvc
class JWTAuthenticationFilterTest {
    @Autowired
    private MockMvc mvc;
    /**
     * This is the key the filter verifies against, so tokens built from it pass the signature
     * check.
     */
    @Value("${token.invalid.internalSecKey}")
    private String key;
    @Value("${token.invalid.ignored}")
    private String ignored;

    /**
     * The subject alice is what authenticatedName expects to read back as the authenticated name.
     */
    private String token(String secretKey) {
        return Jwts.builder().setSubject("alice").signWith(SignatureAlgorithm.HS256, secretKey).compact();
    }

    @Test
    void refusesRequestWithoutToken() throws Exception {
        // Strict JSON comparison: the body must hold exactly this sysHead and nothing more.
        mvc.perform(get("/api/orders"))
                .andExpect(content().json("{\"sysHead\":{\"retCode\":\"100403\",\"retMsg\":\"请求被拒绝!\"}}", true));
    }

    @Test
    void refusesTokenSignedWithAnotherKey() throws Exception {
        // A well-formed token with a different signature must get a different retMsg from the
        // no-token case.
        mvc.perform(get("/api/orders").header("Authorization", "Bearer " + token("b3RoZXJrZXk=")))
                .andExpect(jsonPath("$.sysHead.retMsg").value("认证码已失效!"));
    }

    @Test
    void acceptsTokenFromEachPlaceAndCopiesUserSession() throws Exception {
        String bearer = "Bearer " + token(key);
        // Three token places: an Authorization bearer, server-authorization when Authorization is
        // not a bearer, and the token query parameter.
        for (MockHttpServletRequestBuilder request : new MockHttpServletRequestBuilder[] {
                get("/api/orders").header("Authorization", bearer),
                get("/api/orders").header("Authorization", "Basic x").header("server-authorization", bearer),
                get("/api/orders").param("token", token(key))}) {
            // Clearing the session first stops a value left by the previous iteration from
            // satisfying the assertion.
            SessionThreadLocal.setSession(null);
            // The extra field checks that unknown properties in the header are ignored when
            // UserSession is bound.
            mvc.perform(request.header("user-session", "{\"acctNo\":\"a1\",\"orgId\":\"o1\",\"userType\":\"staff\",\"extra\":1}"))
                    .andExpect(status().isNotFound());
            assertEquals("o1", SessionThreadLocal.getSession().getOrgId());
        }
        SessionThreadLocal.setSession(null);
        // With an unparseable header the request still passes, but no session is stored.
        mvc.perform(get("/api/orders").header("Authorization", bearer).header("user-session", "not json"))
                .andExpect(status().isNotFound());
        assertNull(SessionThreadLocal.getSession());
        // Calling the filter directly confirms that the token subject becomes the name in the
        // security context.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/orders");
        request.addHeader("Authorization", bearer);
        assertEquals("alice", authenticatedName(true, request));
    }

    @Test
    void ignoredUrlsPassWithProvisionalSession() throws Exception {
        // Both an exact pattern and a nested path must pass without any token.
        for (String url : new String[] {"/login", "/public/a/b"}) {
            mvc.perform(get(url)).andExpect(status().isNotFound());
            UserSession session = SessionThreadLocal.getSession();
            // Ignored URLs get a session with these fixed values rather than none.
            assertEquals("tempuser/SYMBOL/Provisional",
                    session.getAcctNo() + "/" + session.getOrgId() + "/" + session.getUserType());
        }
    }

    @Test
    void withoutHoldEveryRequestPasses() throws Exception {
        // With hold false, a request with no token still reaches the chain, with no authentication
        // set.
        assertNull(authenticatedName(false, new MockHttpServletRequest("GET", "/api/orders")));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/orders");
        request.addHeader("Authorization", "Bearer " + token(key));
        assertEquals("alice", authenticatedName(false, request));
    }

    // 直接调用过滤器，返回后续链中看到的认证用户名
    private String authenticatedName(boolean hold, MockHttpServletRequest request) throws Exception {
        // The identity lambda returns the authentication unchanged, so its name is the token
        // subject.
        JWTAuthenticationFilter filter = new JWTAuthenticationFilter(authentication -> authentication, hold, key, ignored);
        // The sentinel stays if the chain is never called, which makes a blocked request visible
        // in the result.
        String[] name = {"not reached"};
        filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
            name[0] = SecurityContextHolder.getContext().getAuthentication() == null
                    ? null : SecurityContextHolder.getContext().getAuthentication().getName();
        });
        // Clearing the context keeps the authentication from leaking into later tests on this
        // thread.
        SecurityContextHolder.clearContext();
        return name[0];
    }
}
