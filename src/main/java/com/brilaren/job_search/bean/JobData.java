package com.brilaren.job_search.bean;

/**
 * One job of the job-site search (mact=jobs). Field names are the JSON keys. Every field starts
 * as "" so a missing key never gives null; a JSON null is stored as "" too.
 */
public class JobData {

    /**
     * The initialisers cover keys missing from the JSON; the setters cover explicit nulls.
     */
    private String id = "";
    private String jobs_name = "";
    private String companyname = "";
    private String wage_cn = "";
    private String district_cn = "";
    /**
     * Kept as the server's text; no date parsing happens here.
     */
    private String addtime = "";

    public JobData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Because every setter maps null to "", the getters never return null.
        this.id = id == null ? "" : id;
    }

    public String getJobs_name() {
        return jobs_name;
    }

    public void setJobs_name(String jobs_name) {
        this.jobs_name = jobs_name == null ? "" : jobs_name;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname == null ? "" : companyname;
    }

    public String getWage_cn() {
        return wage_cn;
    }

    public void setWage_cn(String wage_cn) {
        this.wage_cn = wage_cn == null ? "" : wage_cn;
    }

    public String getDistrict_cn() {
        return district_cn;
    }

    public void setDistrict_cn(String district_cn) {
        this.district_cn = district_cn == null ? "" : district_cn;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime == null ? "" : addtime;
    }

}
