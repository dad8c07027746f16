/*
 * Serializable user record holding identity, credentials, invite codes, level, points and audit
 * fields. Its fields are protected so subclasses such as Friend assign them directly in their own
 * constructors. Three constructors fill different subsets, from core profile fields, to binding
 * phone with audit fields, to everything; fields a constructor omits keep their defaults, null for
 * references and 0 for userPoints. Accessors are plain reads and writes with no checks.
 */
package com.brilaren.entity;

import java.io.Serializable;
import java.util.Date;

public class UserProfile implements Serializable {

    protected Long userId;

    protected String userName;

    protected String userPassword;

    protected String userGender;

    protected String userPic;

    protected String userBindingPhone;

    protected String userInviteCodeAssigned;

    protected String userInviteCodeUsed;

    protected String userLevel;

    /**
     * Primitive int, so a profile never has null points; it reads 0 until set.
     */
    protected int userPoints;

    protected Date createdTime;

    protected String createdBy;

    protected Date updatedTime;

    protected String updatedBy;

    /**
     * Leaves every field at its default, for filling through setters or by subclass constructors.
     */
    public UserProfile() {
    }

    /**
     * userPoints is taken as Integer and unboxed, so passing null throws NullPointerException.
     */
    public UserProfile(Long userId, String userName, String userPassword, String userGender, String userPic, String userBindingPhone, String userInviteCodeAssigned, String userInviteCodeUsed, String userLevel, Integer userPoints) {
        this.userId = userId;
        this.userName = userName;
        this.userPassword = userPassword;
        this.userGender = userGender;
        this.userPic = userPic;
        this.userBindingPhone = userBindingPhone;
        this.userInviteCodeAssigned= userInviteCodeAssigned;
        this.userInviteCodeUsed= userInviteCodeUsed;
        this.userLevel = userLevel;
        this.userPoints = userPoints;
    }


    /**
     * Leaves name, password, gender, picture, invite codes and level null and userPoints at 0.
     */
    public UserProfile(Long userId, String userBindingPhone, Date createdTime, String createdBy, Date updatedTime, String updatedBy) {
        this.userId = userId;
        this.userBindingPhone = userBindingPhone;
        this.createdTime = createdTime;
        this.createdBy = createdBy;
        this.updatedTime = updatedTime;
        this.updatedBy = updatedBy;
    }

    /**
     * Takes userPoints as a primitive int, unlike the ten-argument constructor.
     */
    public UserProfile(Long userId, String userName, String userPassword,
            String userGender, String userPic, String userBindingPhone,
            String userInviteCodeAssigned, String userInviteCodeUsed,
            String userLevel, int userPoints, Date createdTime,
            String createdBy, Date updatedTime, String updatedBy) {
        this.userId = userId;
        this.userName = userName;
        this.userPassword = userPassword;
        this.userGender = userGender;
        this.userPic = userPic;
        this.userBindingPhone = userBindingPhone;
        this.userInviteCodeAssigned = userInviteCodeAssigned;
        this.userInviteCodeUsed = userInviteCodeUsed;
        this.userLevel = userLevel;
        this.userPoints = userPoints;
        this.createdTime = createdTime;
        this.createdBy = createdBy;
        this.updatedTime = updatedTime;
        this.updatedBy = updatedBy;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getUserBindingPhone() {
        return userBindingPhone;
    }

    public void setUserBindingPhone(String userBindingPhone) {
        this.userBindingPhone = userBindingPhone;
    }

    public String getUserInviteCodeAssigned() {
        return userInviteCodeAssigned;
    }

    public void setUserInviteCodeAssigned(String userInviteCodeAssigned) {
        this.userInviteCodeAssigned = userInviteCodeAssigned;
    }

    public String getUserInviteCodeUsed() {
        return userInviteCodeUsed;
    }

    public void setUserInviteCodeUsed(String userInviteCodeUsed) {
        this.userInviteCodeUsed = userInviteCodeUsed;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Returns 0 for profiles built by the six-argument or no-argument constructor until
     * setUserPoints runs.
     */
    public int getUserPoints() {
        return userPoints;
    }

    /**
     * Any int is accepted, negatives included.
     */
    public void setUserPoints(int userPoints) {
        this.userPoints = userPoints;
    }

    /**
     * The getter returns and the setter keeps the caller's Date object, so changing that object
     * later changes this profile's value.
     */
    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    /**
     * The same shared-reference rule as createdTime applies to updatedTime.
     */
    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

}
