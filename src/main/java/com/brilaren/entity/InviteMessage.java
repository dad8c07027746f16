/*
 * Bean for one contact invitation: the sender's user name, the reason text and a status string.
 * The three constructors allow empty, name-only and full creation.
 */
package com.brilaren.entity;

/**
 * Contact invitation received from another user, keyed by that user's chat name. status "2"
 * means not handled yet.
 */
public class InviteMessage {

    private String userName;

    private String reason;

    /**
     * Held as a string rather than a number, so comparisons must use equals, e.g.
     * "2".equals(status).
     */
    private String status;

    public InviteMessage() {
    }

    public InviteMessage(String userName) {
        this.userName = userName;
    }

    public InviteMessage(String userName, String reason, String status) {
        this.userName = userName;
        this.reason = reason;
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
