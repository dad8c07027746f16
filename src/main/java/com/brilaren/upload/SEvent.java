/*
 * Holds one SEVENT table row as nine boxed fields with plain getters and setters. SEventDao reads
 * and writes every field, and builds instances from query rows through the all-fields constructor.
 * Because each field is boxed, null stands for a NULL column.
 */
package com.brilaren.upload;

public class SEvent {

    /**
     * Primary key; null until an insert through SEventDao copies back the row id that SQLite
     * assigned.
     */
    private Long eventId;
    private Long serverEventId;
    private String eventSubject;
    private String eventParty;
    private String eventContent;
    private String eventStatus;
    private Integer sendTimes;
    private String eventType;
    /**
     * Stored as INTEGER 0 or 1, so null, false and true are three distinct states.
     */
    private Boolean isUpload;

    public SEvent() {
    }

    /**
     * Sets only the key, leaving every other field null.
     */
    public SEvent(Long eventId) {
        this.eventId = eventId;
    }

    /**
     * The argument order matches the SEVENT column order, which SEventDao.readEntity relies on
     * when it passes cursor values positionally.
     */
    public SEvent(Long eventId, Long serverEventId, String eventSubject, String eventParty, String eventContent, String eventStatus, Integer sendTimes, String eventType, Boolean isUpload) {
        this.eventId = eventId;
        this.serverEventId = serverEventId;
        this.eventSubject = eventSubject;
        this.eventParty = eventParty;
        this.eventContent = eventContent;
        this.eventStatus = eventStatus;
        this.sendTimes = sendTimes;
        this.eventType = eventType;
        this.isUpload = isUpload;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getServerEventId() {
        return serverEventId;
    }

    public void setServerEventId(Long serverEventId) {
        this.serverEventId = serverEventId;
    }

    public String getEventSubject() {
        return eventSubject;
    }

    public void setEventSubject(String eventSubject) {
        this.eventSubject = eventSubject;
    }

    public String getEventParty() {
        return eventParty;
    }

    public void setEventParty(String eventParty) {
        this.eventParty = eventParty;
    }

    public String getEventContent() {
        return eventContent;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public Integer getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(Integer sendTimes) {
        this.sendTimes = sendTimes;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public Boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(Boolean isUpload) {
        this.isUpload = isUpload;
    }

}
