/*
 * Part of the stand-in server (see StubServer): the job site's phone API, POST /phone/index.php
 * with form parameters and mact = classify | jobs | jobs_show | jobs_apply | com_interview |
 * com_favorites | resume_show. Answers {"status":"1","data":[...]}, {"status":"1","data":""}
 * (nothing (more) to load) or {"status":"0","errormsg":"..."}. All values are strings.
 * phonekey is passed through unchecked; the three company reads (jobs_apply, com_interview,
 * com_favorites) check username/userpwd against the company accounts.
 *
 * jobs: newest first; key = part of jobs_name or companyname; settr = 3/7/15/30 (published on
 * one of the last n calendar days or today, "" = any); wage/education/experience = category ids (empty = any); jobcategory /
 * citycategory / trade match a category id or a name (either containing the other, so
 * "河北省石家庄市长安区" finds jobs in "河北省石家庄市"); start/row page the result.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class JobSite {

    private final Store s;

    JobSite(Store store) {
        this.s = store;
    }

    JsonObject handle(Map<String, String> p) {
        synchronized (s) {
            String mact = p.getOrDefault("mact", "");
            switch (mact) {
                case "classify": return classify(p);
                case "jobs": return jobs(p);
                case "jobs_show": return jobsShow(p);
                case "resume_show": return resumeShow(p);
                case "jobs_apply": return companyList(p, s.applications, mact);
                case "com_interview": return companyList(p, s.interviews, mact);
                case "com_favorites": return companyList(p, s.favorites, mact);
                default: return fail("未知的请求: " + mact);
            }
        }
    }

    private JsonObject classify(Map<String, String> p) {
        List<JsonObject> list = s.categories.get(p.getOrDefault("categorytype", ""));
        if (list == null) {
            return fail("没有该分类");
        }
        String parent = p.getOrDefault("parentid", "0");
        JsonArray data = new JsonArray();
        for (JsonObject c : list) {
            if (parent.isEmpty() || parent.equals(c.get("parentid").getAsString())) {
                data.add(c.deepCopy());
            }
        }
        return data(data);
    }

    private JsonObject jobs(Map<String, String> p) {
        String key = p.getOrDefault("key", "").trim().toLowerCase();
        long since = 0;
        String settr = p.getOrDefault("settr", "").trim();
        if (!settr.isEmpty()) {
            try {
                // "within n days": from the start of the day n days back
                since = LocalDate.now().minusDays(Long.parseLong(settr))
                        .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } catch (NumberFormatException e) {
                return fail("发布时间不正确");
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject j : s.jobs) {
            JsonObject company = Store.byId(s.companies, j.get("company_id").getAsString());
            String name = j.get("jobs_name").getAsString().toLowerCase();
            String companyName = company.get("companyname").getAsString().toLowerCase();
            if (!key.isEmpty() && !name.contains(key) && !companyName.contains(key)) {
                continue;
            }
            if (j.get("time").getAsLong() < since) {
                continue;
            }
            if (!sameId(p, "wage", j) || !sameId(p, "education", j) || !sameId(p, "experience", j)) {
                continue;
            }
            if (!matches(p.get("jobcategory"), j.get("category").getAsString(), "QS_jobs")
                    || !matches(p.get("citycategory"), j.get("district").getAsString(), "QS_district")
                    || !matches(p.get("trade"), j.get("trade").getAsString(), "QS_trade")) {
                continue;
            }
            found.add(j);
        }
        found.sort(Comparator.comparing((JsonObject j) -> j.get("time").getAsLong())
                .thenComparing(j -> Long.parseLong(j.get("id").getAsString())).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject j : page(found, p)) {
            data.add(jobItem(j, false));
        }
        return data(data);
    }

    private static boolean sameId(Map<String, String> p, String field, JsonObject job) {
        String want = p.getOrDefault(field, "").trim();
        return want.isEmpty() || want.equals(job.get(field).getAsString());
    }

    /** Empty asks for anything; else the job's category id, or its name containing or contained. */
    private boolean matches(String want, String id, String categoryType) {
        if (want == null || want.trim().isEmpty()) {
            return true;
        }
        want = want.trim();
        if (want.equals(id)) {
            return true;
        }
        String name = categoryName(categoryType, id);
        return !name.isEmpty() && (name.contains(want) || want.contains(name));
    }

    private String categoryName(String type, String id) {
        JsonObject c = Store.byId(s.categories.get(type), id);
        return c == null ? "" : c.get("categoryname").getAsString();
    }

    private JsonObject jobItem(JsonObject j, boolean full) {
        JsonObject company = Store.byId(s.companies, j.get("company_id").getAsString());
        JsonObject o = new JsonObject();
        o.add("id", j.get("id"));
        o.add("jobs_name", j.get("jobs_name"));
        o.add("company_id", j.get("company_id"));
        o.add("companyname", company.get("companyname"));
        o.add("category", j.get("category"));
        o.addProperty("category_cn", categoryName("QS_jobs", j.get("category").getAsString()));
        o.add("district", j.get("district"));
        o.addProperty("district_cn", categoryName("QS_district", j.get("district").getAsString()));
        o.add("trade", j.get("trade"));
        o.addProperty("trade_cn", categoryName("QS_trade", j.get("trade").getAsString()));
        o.add("wage", j.get("wage"));
        o.addProperty("wage_cn", categoryName("QS_wage", j.get("wage").getAsString()));
        o.add("education", j.get("education"));
        o.addProperty("education_cn", categoryName("QS_education", j.get("education").getAsString()));
        o.add("experience", j.get("experience"));
        o.addProperty("experience_cn", categoryName("QS_experience", j.get("experience").getAsString()));
        o.add("amount", j.get("amount"));
        o.addProperty("addtime", day(j.get("time").getAsLong()));
        if (full) {
            o.add("contents", j.get("contents"));
            o.add("company_contents", company.get("contents"));
            for (String k : new String[] {"address", "telephone", "contact", "email", "website", "scale_cn", "nature_cn"}) {
                o.add(k, company.get(k));
            }
        }
        return o;
    }

    private JsonObject jobsShow(Map<String, String> p) {
        JsonObject j = Store.byId(s.jobs, p.getOrDefault("id", "").trim());
        if (j == null) {
            return fail("职位不存在");
        }
        JsonArray data = new JsonArray();
        data.add(jobItem(j, true));
        return data(data);
    }

    private JsonObject resumeShow(Map<String, String> p) {
        JsonObject r = Store.byId(s.resumes, p.getOrDefault("id", "").trim());
        if (r == null) {
            return fail("简历不存在");
        }
        JsonArray data = new JsonArray();
        data.add(resumeFields(r));
        return data(data);
    }

    private JsonObject resumeFields(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.addProperty("education_cn", categoryName("QS_education", r.get("education").getAsString()));
        o.addProperty("experience_cn", categoryName("QS_experience", r.get("experience").getAsString()));
        return o;
    }

    /** applications to the company's jobs (optionally one job, param id), its interview invitations or its saved resumes. */
    private JsonObject companyList(Map<String, String> p, List<JsonObject> source, String mact) {
        String username = p.getOrDefault("username", "");
        String userpwd = p.getOrDefault("userpwd", "");
        if (username.isEmpty()) {
            return fail("请先登录企业账号");
        }
        JsonObject company = null;
        for (JsonObject c : s.companies) {
            if (c.get("username").getAsString().equals(username) && c.get("userpwd").getAsString().equals(userpwd)) {
                company = c;
            }
        }
        if (company == null) {
            return fail("用户名或密码错误");
        }
        String companyId = company.get("id").getAsString();
        String jobId = p.getOrDefault("id", "").trim();
        if (mact.equals("jobs_apply") && !jobId.isEmpty()) {
            JsonObject job = Store.byId(s.jobs, jobId);
            if (job == null || !job.get("company_id").getAsString().equals(companyId)) {
                return fail("职位不存在");
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : source) {
            String owner;
            if (o.has("company_id")) {
                owner = o.get("company_id").getAsString();
            } else {
                owner = Store.byId(s.jobs, o.get("jobs_id").getAsString()).get("company_id").getAsString();
            }
            if (!owner.equals(companyId)) {
                continue;
            }
            if (mact.equals("jobs_apply") && !jobId.isEmpty() && !jobId.equals(o.get("jobs_id").getAsString())) {
                continue;
            }
            found.add(o);
        }
        found.sort(Comparator.comparing((JsonObject o) -> o.get("time").getAsLong())
                .thenComparing(o -> Long.parseLong(o.get("id").getAsString())).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject o : page(found, p)) {
            JsonObject resume = Store.byId(s.resumes, o.get("resume_id").getAsString());
            JsonObject item = new JsonObject();
            item.add("resume_id", resume.get("id"));
            item.add("fullname", resume.get("fullname"));
            item.add("resume_name", resume.get("fullname"));
            item.add("sex_cn", resume.get("sex_cn"));
            item.add("birthdate", resume.get("birthdate"));
            item.addProperty("education_cn", categoryName("QS_education", resume.get("education").getAsString()));
            item.addProperty("experience_cn", categoryName("QS_experience", resume.get("experience").getAsString()));
            item.add("intention_jobs", resume.get("intention_jobs"));
            String time = dateTime(o.get("time").getAsLong());
            if (mact.equals("jobs_apply")) {
                // id = the resume (the screen opens it); the application itself is apply_id
                item.add("id", resume.get("id"));
                item.add("apply_id", o.get("id"));
                item.add("jobs_id", o.get("jobs_id"));
                item.add("jobs_name", Store.byId(s.jobs, o.get("jobs_id").getAsString()).get("jobs_name"));
                item.add("personal_look", o.get("personal_look"));
                item.addProperty("reply_status", replyStatus(o));
                item.addProperty("apply_addtime", time);
            } else if (mact.equals("com_interview")) {
                item.add("id", o.get("id"));
                item.add("jobs_id", o.get("jobs_id"));
                item.add("jobs_name", Store.byId(s.jobs, o.get("jobs_id").getAsString()).get("jobs_name"));
                item.addProperty("personal_look", "2".equals(o.get("personal_look").getAsString()) ? "已查看" : "未查看");
                item.add("notes", o.get("notes"));
                item.addProperty("interview_addtime", time);
            } else {
                // id = the resume (the screen opens it); the saved entry itself is did
                item.add("id", resume.get("id"));
                item.add("did", o.get("id"));
                item.addProperty("favoritesa_ddtime", time);
                item.addProperty("favorites_addtime", time);
            }
            data.add(item);
        }
        return data(data);
    }

    /** An application is "已邀请面试" once the company invited that resume for that job, else read or unread. */
    private String replyStatus(JsonObject application) {
        for (JsonObject i : s.interviews) {
            if (i.get("resume_id").equals(application.get("resume_id")) && i.get("jobs_id").equals(application.get("jobs_id"))) {
                return "已邀请面试";
            }
        }
        return "2".equals(application.get("personal_look").getAsString()) ? "已查看" : "未查看";
    }

    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> p) {
        int start = number(p.get("start"), 0);
        int row = number(p.get("row"), 10);
        if (start < 0 || row <= 0 || start >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(start, Math.min(all.size(), start + row));
    }

    private static int number(String v, int fallback) {
        try {
            return v == null || v.trim().isEmpty() ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A page with items, or "" when there is nothing (more). */
    private static JsonObject data(JsonArray items) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "1");
        if (items.size() == 0) {
            out.addProperty("data", "");
        } else {
            out.add("data", items);
        }
        return out;
    }

    private static JsonObject fail(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "0");
        out.addProperty("errormsg", message);
        return out;
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
