package com.brilaren.entity;

/**
 * Verification code record: the server returns smsId when it sends a code, and the client sends
 * both back to verify.
 */
public class Sms {

    /**
     * Primitive int: until the server returns an id, this reads 0, never null.
     */
    private int smsId;

    private String smsVerificationCode;

    public Sms() {
    }

    public int getSmsId() {
        return smsId;
    }

    public void setSmsId(int smsId) {
        this.smsId = smsId;
    }

    public String getSmsVerificationCode() {
        return smsVerificationCode;
    }

    public void setSmsVerificationCode(String smsVerificationCode) {
        this.smsVerificationCode = smsVerificationCode;
    }

}
