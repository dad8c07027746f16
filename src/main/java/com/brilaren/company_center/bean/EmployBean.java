/*
 * Data holder for one job application, with one String per reply key and plain getters and
 * setters. Values are kept as text, including reply_status, birthdate and apply_addtime, so any
 * formatting or comparison is left to the code that reads them.
 */
package com.brilaren.company_center.bean;

/**
 * One application to a company's job (mact=jobs_apply). Field names are the JSON keys; every field
 * starts as "" so the adapters can call toString() on a missing key. A JSON null is stored as "" as
 * well.
 */
public class EmployBean {

    private String id = "";
    private String fullname = "";
    private String sex_cn = "";
    private String birthdate = "";
    private String education_cn = "";
    private String experience_cn = "";
    private String reply_status = "";
    private String intention_jobs = "";
    private String apply_addtime = "";
    private String jobs_name = "";

    /**
     * Public no-argument constructor so bean-style binders can create the object and then call the
     * setters.
     */
    public EmployBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Every setter maps null to "": after setId(null), getId().length() is 0 rather than a
        // NullPointerException.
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

    public String getReply_status() {
        return reply_status;
    }

    /**
     * reply_status is stored exactly as received; no value is checked or converted here.
     */
    public void setReply_status(String reply_status) {
        this.reply_status = reply_status == null ? "" : reply_status;
    }

    public String getIntention_jobs() {
        return intention_jobs;
    }

    public void setIntention_jobs(String intention_jobs) {
        this.intention_jobs = intention_jobs == null ? "" : intention_jobs;
    }

    public String getApply_addtime() {
        return apply_addtime;
    }

    public void setApply_addtime(String apply_addtime) {
        this.apply_addtime = apply_addtime == null ? "" : apply_addtime;
    }

    public String getJobs_name() {
        return jobs_name;
    }

    public void setJobs_name(String jobs_name) {
        this.jobs_name = jobs_name == null ? "" : jobs_name;
    }

}
