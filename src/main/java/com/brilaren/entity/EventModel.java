/*
 * Event extended with its resources, a user profile, goodCount, an isGood flag and a count, all
 * exposed through plain accessors.
 */
package com.brilaren.entity;

import java.util.List;

public class EventModel extends Event {

    private List<Resource> resources;

    private UserProfile userProfile;

    /**
     * Integer and Boolean wrappers may be null, unlike count, which defaults to 0; unboxing a null
     * goodCount or isGood throws NullPointerException.
     */
    private  Integer goodCount;
    private Boolean isGood;
    private  int count;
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

    public Integer getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(Integer goodCount) {
        this.goodCount = goodCount;
    }

    public Boolean getIsGood() {
        return isGood;
    }

    public void setIsGood(Boolean isGood) {
        this.isGood = isGood;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
