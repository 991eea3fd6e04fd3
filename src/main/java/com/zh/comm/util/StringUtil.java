/*
 * Tests whether a URL matches any pattern in a comma-separated list of Ant-style paths.
 */
package com.zh.comm.util;

import org.springframework.util.AntPathMatcher;

/**
 * 字符串工具类
 */
public class StringUtil {
    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    // url匹配逗号分隔的Ant风格路径之一时返回true
    public static boolean compareUrl(String url, String ignored) {
        for (String pattern : ignored.split(",")) {
            if (MATCHER.match(pattern.trim(), url)) {
                return true;
            }
        }
        return false;
    }
}
