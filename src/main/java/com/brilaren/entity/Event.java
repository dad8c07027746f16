/*
 * Serializable bean for a server event with a Long id, content, status, subject and type strings,
 * and a creation Date. All fields are protected and start null. No setter checks its input, so
 * status and type accept any string.
 */
package com.brilaren.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Server event (log entry or forum post). Serializable so an EventModel can travel in an Intent.
 */
public class Event implements Serializable {

    protected Long eventId;

    protected String eventContent;

    protected String eventStatus;

    protected String eventSubject;

    /**
     * Stored as given; telling one kind of event from another is left to the code that reads it.
     */
    protected String eventType;

    /**
     * java.util.Date is mutable and the getter returns this same object, so a caller that changes
     * the returned Date changes this event's time.
     */
    protected Date createdTime;

    public Event() {
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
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

    public String getEventSubject() {
        return eventSubject;
    }

    public void setEventSubject(String eventSubject) {
        this.eventSubject = eventSubject;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

}
