/*
 * Serializable comment record with a Long id, text content, the integer id of the object it
 * belongs to, and a creation Date. The fields are protected so CommentModel can copy them in its
 * constructor.
 */
package com.brilaren.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Comment on a unit, log event or forum event. referrenceObjectId (server spelling) is the id of
 * the commented object.
 */
public class Comment implements Serializable {

    protected Long commentId;

    protected String commentContent;

    /**
     * An Integer, unlike the Long commentId, so ids above Integer.MAX_VALUE cannot be held here;
     * it stays null when unset.
     */
    protected Integer referrenceObjectId;

    protected Date createdTime;

    public Comment() {
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public Integer getReferrenceObjectId() {
        return referrenceObjectId;
    }

    public void setReferrenceObjectId(Integer referrenceObjectId) {
        this.referrenceObjectId = referrenceObjectId;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

}
