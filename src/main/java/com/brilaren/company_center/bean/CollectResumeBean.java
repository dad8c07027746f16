/*
 * Data holder for one saved resume, read from and written to JSON by fastjson through its getters
 * and setters. Callers can use every string without null checks.
 */
package com.brilaren.company_center.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One resume the company saved (mact=com_favorites). Field names are the JSON keys; every field
 * starts as "". favoritesa_ddtime (sic, the name the adapter calls) also accepts the key
 * favorites_addtime. A JSON null is stored as "" as well.
 */
public class CollectResumeBean {

    private String id = "";
    private String fullname = "";
    private String sex_cn = "";
    private String birthdate = "";
    private String education_cn = "";
    private String experience_cn = "";
    private String favoritesa_ddtime = "";
    private String intention_jobs = "";

    /**
     * fastjson creates the object with this constructor before calling the setters for the keys
     * present.
     */
    public CollectResumeBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Same rule in every setter: setId(null) leaves getId() returning "", so getId().length()
        // is 0 instead of throwing.
        this.id = id == null ? "" : id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname == null ? "" : fullname;
    }

    public String getSex_cn() {
        return sex_cn;
    }

    public void setSex_cn(String sex_cn) {
        this.sex_cn = sex_cn == null ? "" : sex_cn;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate == null ? "" : birthdate;
    }

    public String getEducation_cn() {
        return education_cn;
    }

    public void setEducation_cn(String education_cn) {
        this.education_cn = education_cn == null ? "" : education_cn;
    }

    public String getExperience_cn() {
        return experience_cn;
    }

    public void setExperience_cn(String experience_cn) {
        this.experience_cn = experience_cn == null ? "" : experience_cn;
    }

    /**
     * On the getter the annotation sets the written key, so output always uses favoritesa_ddtime.
     */
    @JSONField(name = "favoritesa_ddtime", alternateNames = {"favorites_addtime"})
    public String getFavoritesa_ddtime() {
        return favoritesa_ddtime;
    }

    /**
     * On the setter alternateNames lets parsing fill this field from either key, e.g.
     * {"favorites_addtime":"x"} makes getFavoritesa_ddtime() return "x".
     */
    @JSONField(name = "favoritesa_ddtime", alternateNames = {"favorites_addtime"})
    public void setFavoritesa_ddtime(String favoritesa_ddtime) {
        this.favoritesa_ddtime = favoritesa_ddtime == null ? "" : favoritesa_ddtime;
    }

    public String getIntention_jobs() {
        return intention_jobs;
    }

    public void setIntention_jobs(String intention_jobs) {
        this.intention_jobs = intention_jobs == null ? "" : intention_jobs;
    }

}
