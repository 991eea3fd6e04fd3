/*
 * Shares one ObjectMapper that skips unknown JSON fields, and wraps reading so that callers get
 * null, not an exception, when the text cannot be bound to the requested type.
 */
package com.zh.comm.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON读写工具类
 */
public class JacksonUtil {
    // 会话头由其他服务写入，字段可能更多，忽略未知字段
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * For example, "not json" yields null, while UserSession JSON with an extra field still binds.
     */
    public static <T> T readValue(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            // 无法解析时返回null
            return null;
        }
    }
}
