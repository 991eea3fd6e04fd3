package com.zh.comm.entity;

import java.util.LinkedHashMap;

/**
 * 返回报文体
 */
public class CompositeData extends LinkedHashMap<String, Object> {
}
