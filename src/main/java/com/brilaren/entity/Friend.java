/*
 * UserProfile subtype with an extra header string, built from six profile values or by copying an
 * existing profile.
 */
package com.brilaren.entity;

public class Friend extends UserProfile {

    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public Friend(){

    }

    /**
     * userPoints is unboxed into an int field, so a null argument throws NullPointerException.
     */
    public Friend(Long userId, String userName, String userGender, String userPic, String userLevel, Integer userPoints) {
        this.userId = userId;
        this.userName = userName;
        this.userGender = userGender;
        this.userPic = userPic;
        this.userLevel = userLevel;
        this.userPoints = userPoints;
    }
    /**
     * Copies six fields; password, phone, invite codes and audit fields stay null.
     */
    public Friend(UserProfile userProfile){
        this.userId = userProfile.getUserId();
        this.userName = userProfile.getUserName();
        this.userGender = userProfile.getUserGender();
        this.userPic = userProfile.getUserPic();
        this.userLevel = userProfile.getUserLevel();
        this.userPoints = userProfile.getUserPoints();
    }

}
