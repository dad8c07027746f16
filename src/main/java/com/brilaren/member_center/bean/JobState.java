package com.brilaren.member_center.bean;

/**
 * One entry of a job-site category list (mact=classify): wage, education or experience. Field names
 * are the JSON keys. A JSON null is stored as "" as well.
 */
public class JobState {

    private String id = "";
    private String categoryname = "";

    public JobState() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Null becomes "", so the getters never return null and callers can compare or show the
        // value without a check.
        this.id = id == null ? "" : id;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname == null ? "" : categoryname;
    }

}
