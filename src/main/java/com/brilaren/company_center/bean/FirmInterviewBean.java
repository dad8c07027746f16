/*
 * Holds the nine text fields of one interview invitation from the company's interview list and
 * keeps every field non-null, because the initializers give "" and each setter turns null into "".
 * Any getter result can therefore be concatenated or checked for length without a null test first.
 */
package com.brilaren.company_center.bean;

/**
 * One interview invitation of the company (mact=com_interview). Field names are the JSON keys;
 * every field starts as "". A JSON null is stored as "" as well.
 */
public class FirmInterviewBean {

    /**
     * Each field is private and reached only through its own getter and setter below, so the
     * non-null rule sits in one setter per field.
     */
    private String resume_id = "";
    private String resume_name = "";
    private String sex_cn = "";
    private String birthdate = "";
    private String education_cn = "";
    private String experience_cn = "";
    private String personal_look = "";
    private String intention_jobs = "";
    private String interview_addtime = "";

    /**
     * Leaves all fields at their "" initial values, so an instance that is built but never filled
     * still returns "" from every getter.
     */
    public FirmInterviewBean() {
    }

    public String getResume_id() {
        return resume_id;
    }

    public void setResume_id(String resume_id) {
        // The same null-to-"" rule applies in every setter here, and an empty string is stored
        // unchanged, so "" cannot tell a missing value from an empty one.
        this.resume_id = resume_id == null ? "" : resume_id;
    }

    public String getResume_name() {
        return resume_name;
    }

    public void setResume_name(String resume_name) {
        this.resume_name = resume_name == null ? "" : resume_name;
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

    public String getPersonal_look() {
        return personal_look;
    }

    public void setPersonal_look(String personal_look) {
        this.personal_look = personal_look == null ? "" : personal_look;
    }

    public String getIntention_jobs() {
        return intention_jobs;
    }

    public void setIntention_jobs(String intention_jobs) {
        this.intention_jobs = intention_jobs == null ? "" : intention_jobs;
    }

    public String getInterview_addtime() {
        return interview_addtime;
    }

    public void setInterview_addtime(String interview_addtime) {
        this.interview_addtime = interview_addtime == null ? "" : interview_addtime;
    }

}
