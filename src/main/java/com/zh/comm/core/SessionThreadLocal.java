/*
 * Holds one UserSession per thread, so code later on the same request thread can read what an
 * earlier step stored.
 */
package com.zh.comm.core;

import com.zh.comm.entity.UserSession;

/**
 * 当前请求线程的用户会话
 */
public class SessionThreadLocal {
    private static final ThreadLocal<UserSession> SESSION = new ThreadLocal<>();

    public static void setSession(UserSession session) {
        SESSION.set(session);
    }

    public static UserSession getSession() {
        return SESSION.get();
    }
}
