/*
 * Plain holder for a login name and password; TransferObject carries one in its aaSubjectLogin
 * field, set through setAaSubjectLogin, and nothing here checks either value.
 */
package com.brilaren.entity;

/**
 * Login credentials sent to the login endpoint.
 */
public class AASubjectLogin {

    private String loginName;

    private String loginPassword;

    public AASubjectLogin() {
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

}
