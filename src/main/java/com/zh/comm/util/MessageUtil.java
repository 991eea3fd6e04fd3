/*
 * Builds reply bodies: addSysHead nests retCode and retMsg under the sysHead key, and conver
 * serialises the map with JacksonUtil's shared mapper, keeping insertion order.
 */
package com.zh.comm.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.zh.comm.entity.CompositeData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 报文工具类
 */
public class MessageUtil {
    public static void addSysHead(String retCode, String retMsg, CompositeData cd) {
        Map<String, Object> sysHead = new LinkedHashMap<>();
        sysHead.put("retCode", retCode);
        sysHead.put("retMsg", retMsg);
        // Putting the key again replaces any earlier sysHead on the same map.
        cd.put("sysHead", sysHead);
    }

    public static String conver(CompositeData cd) throws JsonProcessingException {
        return JacksonUtil.MAPPER.writeValueAsString(cd);
    }
}
