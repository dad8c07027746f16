/*
 * Holds every field that any platform request or reply may carry, and a call fills only the fields
 * it needs. The accessors split the fields three ways. Login, user ids, page number, search tags,
 * binding phone, action type, old password and unit id have only setters. Message, users, both
 * tokens, tags, unit list and config list have only getters. Current user, event models, comments
 * and SMS object have both. Code can therefore only set the first group and only read the second,
 * unless a reflection-based JSON mapper fills or reads the fields directly.
 */
package com.brilaren.entity;

import java.util.List;

/**
 * Envelope of every Bee platform request and reply. Only the fields a call needs are set; the
 * rest stay null and are left out of the JSON.
 */
public class TransferObject {

    private UserProfile currentUser;

    private AASubjectLogin aaSubjectLogin;

    private Message message;

    private List<String> userIds;

    private List<UserProfile> users;

    private List<EventModel> eventModels;

    private String qiniuToken;

    /**
     * Boxed Integer, so an unset page stays null rather than 0.
     */
    private Integer pageNumber;

    private List<Tag> searchTags;

    private List<Tag> tags;

    private String videoToken;

    private List<BeeUnitModel> beeUnitModelList;

    private List<ConfigModel> appConfigList;

    private List<CommentModel> comments;

    private String userBindingPhone;

    private Sms smsObject;

    /**
     * "UR" for register, "UF" for forgotten password.
     */
    private String actionType;

    private String oldPassword;

    /**
     * A String id, matching BeeUnit's String unitId rather than the Integer ids used by Comment
     * and Resource.
     */
    private String beeUnitId;

    public TransferObject() {
    }

    public UserProfile getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserProfile currentUser) {
        this.currentUser = currentUser;
    }

    public void setAaSubjectLogin(AASubjectLogin aaSubjectLogin) {
        this.aaSubjectLogin = aaSubjectLogin;
    }

    /**
     * Null when the reply had no message part, so check it before reading the status.
     */
    public Message getMessage() {
        return message;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<UserProfile> getUsers() {
        return users;
    }

    public List<EventModel> getEventModels() {
        return eventModels;
    }

    public void setEventModels(List<EventModel> eventModels) {
        this.eventModels = eventModels;
    }

    public String getQiniuToken() {
        return qiniuToken;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setSearchTags(List<Tag> searchTags) {
        this.searchTags = searchTags;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getVideoToken() {
        return videoToken;
    }

    public List<BeeUnitModel> getBeeUnitModelList() {
        return beeUnitModelList;
    }

    public List<ConfigModel> getAppConfigList() {
        return appConfigList;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }

    public void setUserBindingPhone(String userBindingPhone) {
        this.userBindingPhone = userBindingPhone;
    }

    public Sms getSmsObject() {
        return smsObject;
    }

    public void setSmsObject(Sms smsObject) {
        this.smsObject = smsObject;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setBeeUnitId(String beeUnitId) {
        this.beeUnitId = beeUnitId;
    }

}
