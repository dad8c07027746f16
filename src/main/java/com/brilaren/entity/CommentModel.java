package com.brilaren.entity;

import java.util.List;

/**
 * Comment plus display data: attached resources and the author's profile.
 */
public class CommentModel extends Comment {

    /**
     * Not set by the Comment constructor; stays null until setResources, so readers must check.
     */
    private List<Resource> resources;

    private UserProfile userProfile;

    public CommentModel() {
    }

    /**
     * Copies the four Comment fields; resources and userProfile stay null.
     */
    public CommentModel(Comment comment) {
        this.commentId = comment.getCommentId();
        this.commentContent = comment.getCommentContent();
        this.referrenceObjectId = comment.getReferrenceObjectId();
        // The Date instance is shared with the source comment, not copied.
        this.createdTime = comment.getCreatedTime();
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

}
