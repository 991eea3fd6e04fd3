/*
 * A mutable holder for the three string fields acctNo, orgId and userType, each starting null
 * until set. JacksonUtil binds JSON to it by these property names.
 */
package com.zh.comm.entity;

/**
 * 用户会话信息
 */
public class UserSession {
    private String acctNo;
    private String orgId;
    private String userType;

    public String getAcctNo() {
        return acctNo;
    }

    public void setAcctNo(String acctNo) {
        this.acctNo = acctNo;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
