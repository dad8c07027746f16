/*
 * Part of the stand-in server (see StubServer): the Bee platform API, POST
 * /platform/api/bee/<name> with the form field jsonStr = TransferObject JSON. Every answer is a
 * TransferObject JSON with message {status "S" | "E", message}; field names are those of the
 * app's entities (UserProfile, EventModel, CommentModel, BeeUnitModel, Tag, ConfigModel, Sms).
 *
 * Rules it applies (all computed from the request and the store):
 * - Paging: 10 per page; beeUnitList counts pages from 1, every other list from 0.
 * - Passwords are checked, never returned (users leave the server without userPassword).
 * - SMS codes: sendVCode makes a new 6-digit code and smsId per request ("UR" refuses a taken
 *   phone, "UF" an unknown one) and prints it instead of sending it. A code is valid for 10
 *   minutes, only as the newest code of its phone and purpose, and once (register and
 *   forgetPassword use it up; validateForgetPassCode only checks it).
 * - Who sees which log (getLogEventByRole; log types are log, xuqiu, workLog): level B (admin)
 *   sees all; everyone sees their own and those written by users of their own level; level C
 *   also sees every requirement (xuqiu); anyone sees the work logs of units whose unitPhone is
 *   their phone (the owner).
 * - Forum: getAdminForumEvent = type a_fum, getForumEvent = type forum, findAllAbourtUser = posts
 *   of either type written or commented by the user. Only level B may addAdminForumEvent.
 * - Likes: one per user per event; goodCount and isGood are computed for the requesting user;
 *   count = number of comments of the event. Lists are newest first, comments oldest first.
 * - setCommentResource stores photos attached to a comment as type "comment_photo".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * handle maps each endpoint name to one private method and runs it while holding the Store's
 * monitor, as lastSmsCode does too, so reads and changes of the store's lists and id counters
 * happen under one lock. Requests are read through the helpers obj, arr, first, str and lng, which
 * give null for a missing or wrongly shaped field. Each method answers with ok or err. register,
 * validateForgetPassCode and forgetPassword share checkSms, whose result is either the SMS record
 * or an error, told apart by the "message" key. Event lists go through eventPage and page, and
 * reach the client as eventModel, commentModel or profile objects.
 */
final class BeeApi {

    static final int PAGE = 10;
    private static final long SMS_VALID_MS = 10 * 60 * 1000;
    private static final String NO_USER = "用户不存在,请重新登录";

    private final Store s;
    private final FileStore files;

    BeeApi(Store store, FileStore files) {
        this.s = store;
        this.files = files;
    }

    /** The answer, or null when there is no endpoint of that name. */
    JsonObject handle(String name, JsonObject in) {
        synchronized (s) {
            switch (name) {
                case "login": return login(in);
                case "register": return register(in);
                case "sendVCode": return sendVCode(in);
                case "validateForgetPassCode": return validateForgetPassCode(in);
                case "forgetPassword": return forgetPassword(in);
                case "updatePwd": return updatePwd(in);
                case "updateUser": return updateUser(in);
                case "getQiniuToken": return getQiniuToken();
                case "getAPPConfig": return getAPPConfig();
                case "beeUnitList": return beeUnitList(in);
                case "getLogEventByRole": return getLogEventByRole(in);
                case "getAdminForumEvent": return forumList(in, "a_fum");
                case "getForumEvent": return forumList(in, "forum");
                case "findAllAbourtUser": return findAllAboutUser(in);
                case "goodEvent": return good(in, "log");
                case "goodForumEvent": return good(in, "forum");
                case "getLogComment": return commentList(in, "log");
                case "getForumComment": return commentList(in, "forum");
                case "commentBeeUnit": return addComment(in, "unit");
                case "commentLogBeeUnit": return addComment(in, "log");
                case "comentForumEvent": return addComment(in, "forum");
                case "addLogEvent": return addEvent(in, "log");
                case "addResEvent": return addEvent(in, "xuqiu");
                case "addWorkLogEvent": return addEvent(in, "workLog");
                case "addForumEvent": return addEvent(in, "forum");
                case "addAdminForumEvent": return addEvent(in, "a_fum");
                case "setEventResource": return setEventResource(in);
                case "setCommentResource": return setCommentResource(in);
                case "userList": return userList(in);
                case "findByPhone": return findByPhone(in);
                case "findOwner": return findOwner(in);
                default: return null;
            }
        }
    }

    String lastSmsCode(String phone) {
        synchronized (s) {
            JsonObject last = null;
            for (JsonObject m : s.sms) {
                if (m.get("phone").getAsString().equals(phone)) {
                    last = m;
                }
            }
            return last == null ? null : last.get("code").getAsString();
        }
    }

    // ---- accounts ------------------------------------------------------------------------

    private JsonObject login(JsonObject in) {
        JsonObject a = obj(in, "aaSubjectLogin");
        String phone = str(a, "loginName");
        String pwd = str(a, "loginPassword");
        if (isEmpty(phone) || isEmpty(pwd)) {
            return err("请输入手机号和密码");
        }
        JsonObject u = s.userByPhone(phone);
        if (u == null) {
            return err("该手机号未注册");
        }
        if (!pwd.equals(str(u, "userPassword"))) {
            return err("密码错误");
        }
        JsonObject out = ok("登录成功");
        out.add("currentUser", profile(u));
        return out;
    }

    private JsonObject sendVCode(JsonObject in) {
        String action = str(in, "actionType");
        String phone = str(obj(in, "currentUser"), "userBindingPhone");
        if (!isPhone(phone)) {
            return err("请输入正确的手机号");
        }
        if ("UR".equals(action)) {
            if (s.userByPhone(phone) != null) {
                return err("该手机号已注册");
            }
        } else if ("UF".equals(action)) {
            if (s.userByPhone(phone) == null) {
                return err("该手机号未注册");
            }
        } else {
            return err("未知的验证码类型");
        }
        JsonObject m = new JsonObject();
        int smsId = s.nextSmsId++;
        String code = s.sixDigits();
        m.addProperty("smsId", smsId);
        m.addProperty("phone", phone);
        m.addProperty("code", code);
        m.addProperty("actionType", action);
        m.addProperty("sentAt", System.currentTimeMillis());
        m.addProperty("used", false);
        s.sms.add(m);
        System.out.println("[stub-server] SMS to " + phone + " (" + action + ", smsId " + smsId + "): 验证码 " + code);
        JsonObject out = ok("验证码已发送");
        JsonObject sms = new JsonObject();
        sms.addProperty("smsId", smsId);
        out.add("smsObject", sms);
        return out;
    }

    /** The SMS record the request's smsObject proves, or an error answer (has "message"). */
    private JsonObject checkSms(JsonObject in, String action, String phone) {
        JsonObject so = obj(in, "smsObject");
        Long id = lng(so, "smsId");
        String code = str(so, "smsVerificationCode");
        if (id == null || isEmpty(code)) {
            return err("请输入验证码");
        }
        JsonObject rec = null;
        JsonObject newest = null;
        for (JsonObject m : s.sms) {
            if (m.get("phone").getAsString().equals(phone) && m.get("actionType").getAsString().equals(action)) {
                newest = m;
                if (m.get("smsId").getAsLong() == id) {
                    rec = m;
                }
            }
        }
        if (rec == null) {
            return err("请先获取验证码");
        }
        if (rec != newest) {
            return err("验证码已失效,请使用最新的验证码");
        }
        if (rec.get("used").getAsBoolean()) {
            return err("验证码已使用,请重新获取");
        }
        if (System.currentTimeMillis() - rec.get("sentAt").getAsLong() > SMS_VALID_MS) {
            return err("验证码已过期,请重新获取");
        }
        if (!rec.get("code").getAsString().equals(code)) {
            return err("验证码错误");
        }
        return rec;
    }

    private JsonObject register(JsonObject in) {
        JsonObject cu = obj(in, "currentUser");
        String phone = str(cu, "userBindingPhone");
        String name = str(cu, "userName");
        String pwd = str(cu, "userPassword");
        if (!isPhone(phone)) {
            return err("请输入正确的手机号");
        }
        if (s.userByPhone(phone) != null) {
            return err("该手机号已注册");
        }
        String bad = nameProblem(name);
        if (bad == null) {
            bad = passwordProblem(pwd);
        }
        if (bad != null) {
            return err(bad);
        }
        JsonObject sms = checkSms(in, "UR", phone);
        if (sms.has("message")) {
            return sms;
        }
        sms.addProperty("used", true);
        JsonObject u = new JsonObject();
        u.addProperty("userId", s.nextUserId++);
        u.addProperty("userName", name.trim());
        u.addProperty("userPassword", pwd);
        u.addProperty("userGender", "1");
        u.addProperty("userPic", Store.FILE_BASE + "avatar_default.png");
        u.addProperty("userBindingPhone", phone);
        u.addProperty("userLevel", "A");
        u.addProperty("userPoints", 0);
        s.users.add(u);
        JsonObject out = ok("注册成功");
        out.add("currentUser", profile(u));
        return out;
    }

    private JsonObject validateForgetPassCode(JsonObject in) {
        String phone = str(obj(in, "currentUser"), "userBindingPhone");
        if (!isPhone(phone) || s.userByPhone(phone) == null) {
            return err("该手机号未注册");
        }
        JsonObject sms = checkSms(in, "UF", phone);
        if (sms.has("message")) {
            return sms;
        }
        return ok("验证成功");
    }

    private JsonObject forgetPassword(JsonObject in) {
        JsonObject cu = obj(in, "currentUser");
        String phone = str(cu, "userBindingPhone");
        JsonObject u = isPhone(phone) ? s.userByPhone(phone) : null;
        if (u == null) {
            return err("该手机号未注册");
        }
        String pwd = str(cu, "userPassword");
        String bad = passwordProblem(pwd);
        if (bad != null) {
            return err(bad);
        }
        JsonObject sms = checkSms(in, "UF", phone);
        if (sms.has("message")) {
            return sms;
        }
        sms.addProperty("used", true);
        u.addProperty("userPassword", pwd);
        return ok("密码重置成功");
    }

    private JsonObject updatePwd(JsonObject in) {
        JsonObject u = caller(in);
        if (u == null) {
            return err(NO_USER);
        }
        String old = str(in, "oldPassword");
        if (old == null || !old.equals(str(u, "userPassword"))) {
            return err("原密码错误");
        }
        String pwd = str(obj(in, "currentUser"), "userPassword");
        String bad = passwordProblem(pwd);
        if (bad != null) {
            return err(bad);
        }
        u.addProperty("userPassword", pwd);
        return ok("密码修改成功");
    }

    /** Changes name, gender and picture (the fields the settings screen edits). */
    private JsonObject updateUser(JsonObject in) {
        JsonObject u = caller(in);
        if (u == null) {
            return err(NO_USER);
        }
        JsonObject cu = obj(in, "currentUser");
        String name = str(cu, "userName");
        String gender = str(cu, "userGender");
        String pic = str(cu, "userPic");
        if (name != null) {
            String bad = nameProblem(name);
            if (bad != null) {
                return err(bad);
            }
        }
        if (gender != null && !gender.equals("0") && !gender.equals("1")) {
            return err("性别不正确");
        }
        if (name != null) {
            u.addProperty("userName", name.trim());
        }
        if (gender != null) {
            u.addProperty("userGender", gender);
        }
        if (!isEmpty(pic)) {
            u.addProperty("userPic", pic);
        }
        JsonObject out = ok("修改成功");
        out.add("currentUser", profile(u));
        return out;
    }

    private JsonObject userList(JsonObject in) {
        JsonArray users = new JsonArray();
        JsonArray ids = arr(in, "userIds");
        if (ids != null) {
            for (JsonElement e : ids) {
                try {
                    JsonObject u = s.userById(Long.parseLong(e.getAsString().trim()));
                    if (u != null) {
                        users.add(profile(u));
                    }
                } catch (NumberFormatException | UnsupportedOperationException ignored) {
                    // not a user id: nobody to report
                }
            }
        }
        JsonObject out = ok("成功");
        out.add("users", users);
        return out;
    }

    private JsonObject findByPhone(JsonObject in) {
        String phone = str(in, "userBindingPhone");
        JsonArray users = new JsonArray();
        JsonObject u = phone == null ? null : s.userByPhone(phone.trim());
        if (u != null) {
            users.add(profile(u));
        }
        JsonObject out = ok(u == null ? "没有找到该用户" : "成功");
        out.add("users", users);
        return out;
    }

    // ---- config, files, units ------------------------------------------------------------

    private JsonObject getQiniuToken() {
        JsonObject out = ok("成功");
        out.addProperty("qiniuToken", files.newToken());
        return out;
    }

    private JsonObject getAPPConfig() {
        JsonArray list = new JsonArray();
        for (JsonObject c : s.appConfig) {
            list.add(c.deepCopy());
        }
        JsonObject out = ok("成功");
        out.add("appConfigList", list);
        return out;
    }

    private JsonObject beeUnitList(JsonObject in) {
        Long page = lng(in, "pageNumber");
        int p = page == null || page < 1 ? 1 : page.intValue();
        Set<Long> wanted = new HashSet<>();
        JsonArray searchTags = arr(in, "searchTags");
        if (searchTags != null) {
            for (JsonElement t : searchTags) {
                Long id = t.isJsonObject() ? lng(t.getAsJsonObject(), "tagId") : null;
                if (id != null) {
                    wanted.add(id);
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : s.units) {
            if (wanted.isEmpty() || hasAnyTag(u, wanted)) {
                found.add(u);
            }
        }
        JsonArray models = new JsonArray();
        for (JsonObject u : page(found, p - 1)) {
            models.add(unitModel(u));
        }
        JsonArray tags = new JsonArray();
        for (JsonObject t : s.tags) {
            tags.add(t.deepCopy());
        }
        JsonObject out = ok("成功");
        out.add("tags", tags);
        out.addProperty("videoToken", files.videoToken);
        out.add("beeUnitModelList", models);
        return out;
    }

    private JsonObject findOwner(JsonObject in) {
        String phone = str(in, "userBindingPhone");
        JsonArray models = new JsonArray();
        if (!isEmpty(phone)) {
            for (JsonObject u : s.units) {
                if (u.get("unitPhone").getAsString().equals(phone.trim())) {
                    models.add(unitModel(u));
                }
            }
        }
        JsonObject out = ok("成功");
        out.add("beeUnitModelList", models);
        return out;
    }

    private static boolean hasAnyTag(JsonObject unit, Set<Long> wanted) {
        for (JsonElement id : unit.getAsJsonArray("tagIds")) {
            if (wanted.contains(id.getAsLong())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject unitModel(JsonObject u) {
        JsonObject m = new JsonObject();
        for (String k : new String[] {"unitId", "unitTitle", "unitDesc", "unitAddress", "unitPhone"}) {
            m.add(k, u.get(k));
        }
        for (String k : new String[] {"FMList", "XGList", "PMList"}) {
            m.add(k, u.get(k).deepCopy());
        }
        StringBuilder desc = new StringBuilder();
        for (JsonElement id : u.getAsJsonArray("tagIds")) {
            for (JsonObject t : s.tags) {
                if (t.get("tagId").getAsLong() == id.getAsLong()) {
                    desc.append(desc.length() > 0 ? " " : "").append(t.get("tagName").getAsString());
                }
            }
        }
        m.addProperty("tagDesc", desc.toString());
        m.add("deviceList", new JsonArray());
        return m;
    }

    // ---- events --------------------------------------------------------------------------

    private static boolean isLogType(String type) {
        return "log".equals(type) || "xuqiu".equals(type) || "workLog".equals(type);
    }

    private static String kindOf(JsonObject event) {
        String type = event.get("eventType").getAsString();
        return "forum".equals(type) || "a_fum".equals(type) ? "forum" : "log";
    }

    private boolean canSeeLog(JsonObject e, JsonObject viewer) {
        String type = e.get("eventType").getAsString();
        if (!isLogType(type)) {
            return false;
        }
        String level = str(viewer, "userLevel");
        if ("B".equals(level)) {
            return true;
        }
        JsonObject author = s.userById(e.get("authorId").getAsLong());
        if (author == viewer || (author != null && level != null && level.equals(str(author, "userLevel")))) {
            return true;
        }
        if ("xuqiu".equals(type) && "C".equals(level)) {
            return true;
        }
        if ("workLog".equals(type)) {
            JsonObject unit = s.unitById(str(e, "unitId"));
            return unit != null && unit.get("unitPhone").getAsString().equals(str(viewer, "userBindingPhone"));
        }
        return false;
    }

    private JsonObject getLogEventByRole(JsonObject in) {
        JsonObject viewer = caller(in);
        if (viewer == null) {
            return err(NO_USER);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : s.events) {
            if (canSeeLog(e, viewer)) {
                found.add(e);
            }
        }
        return eventPage(found, in, viewer);
    }

    private JsonObject forumList(JsonObject in, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : s.events) {
            if (type.equals(e.get("eventType").getAsString())) {
                found.add(e);
            }
        }
        return eventPage(found, in, caller(in));
    }

    private JsonObject findAllAboutUser(JsonObject in) {
        JsonObject viewer = caller(in);
        if (viewer == null) {
            return err(NO_USER);
        }
        long me = viewer.get("userId").getAsLong();
        Set<Long> commented = new HashSet<>();
        for (JsonObject c : s.comments) {
            if ("forum".equals(c.get("kind").getAsString()) && c.get("authorId").getAsLong() == me) {
                commented.add(c.get("referrenceObjectId").getAsLong());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : s.events) {
            if ("forum".equals(kindOf(e))
                    && (e.get("authorId").getAsLong() == me || commented.contains(e.get("eventId").getAsLong()))) {
                found.add(e);
            }
        }
        return eventPage(found, in, viewer);
    }

    private JsonObject eventPage(List<JsonObject> found, JsonObject in, JsonObject viewer) {
        found.sort(Comparator.comparing((JsonObject e) -> e.get("createdTime").getAsString())
                .thenComparing(e -> e.get("eventId").getAsLong()).reversed());
        Long page = lng(in, "pageNumber");
        JsonArray models = new JsonArray();
        for (JsonObject e : page(found, page == null || page < 0 ? 0 : page.intValue())) {
            models.add(eventModel(e, viewer));
        }
        JsonObject out = ok("成功");
        out.add("eventModels", models);
        return out;
    }

    private JsonObject eventModel(JsonObject e, JsonObject viewer) {
        JsonObject m = new JsonObject();
        for (String k : new String[] {"eventId", "eventContent", "eventStatus", "eventSubject", "eventType", "createdTime"}) {
            if (e.has(k)) {
                m.add(k, e.get(k));
            }
        }
        m.add("resources", e.getAsJsonArray("resources").deepCopy());
        JsonObject author = s.userById(e.get("authorId").getAsLong());
        m.add("userProfile", author == null ? new JsonObject() : profile(author));
        JsonArray goods = e.getAsJsonArray("goodUserIds");
        m.addProperty("goodCount", goods.size());
        m.addProperty("isGood", viewer != null && containsId(goods, viewer.get("userId").getAsLong()));
        m.addProperty("count", commentsOf(kindOf(e), e.get("eventId").getAsLong()).size());
        return m;
    }

    private JsonObject good(JsonObject in, String kind) {
        JsonObject viewer = caller(in);
        if (viewer == null) {
            return err(NO_USER);
        }
        JsonObject e = eventOfRequest(in, kind);
        if (e == null) {
            return err("内容不存在");
        }
        JsonArray goods = e.getAsJsonArray("goodUserIds");
        if (containsId(goods, viewer.get("userId").getAsLong())) {
            return err("您已经赞过了");
        }
        goods.add(viewer.get("userId").getAsLong());
        JsonObject out = ok("点赞成功");
        JsonArray models = new JsonArray();
        models.add(eventModel(e, viewer));
        out.add("eventModels", models);
        return out;
    }

    /** The stored event named by eventModels[0].eventId, if it is of that kind (log/forum). */
    private JsonObject eventOfRequest(JsonObject in, String kind) {
        Long id = lng(first(in, "eventModels"), "eventId");
        JsonObject e = id == null ? null : s.eventById(id);
        return e != null && kind.equals(kindOf(e)) ? e : null;
    }

    private JsonObject addEvent(JsonObject in, String type) {
        JsonObject author = caller(in);
        if (author == null) {
            return err(NO_USER);
        }
        JsonObject m = first(in, "eventModels");
        String content = str(m, "eventContent");
        String subject = str(m, "eventSubject");
        if ("a_fum".equals(type) && !"B".equals(str(author, "userLevel"))) {
            return err("只有管理员可以发布公告");
        }
        if (("xuqiu".equals(type) || "forum".equals(type) || "a_fum".equals(type)) && isEmpty(subject)) {
            return err("请输入标题");
        }
        if (isEmpty(content)) {
            return err("请输入内容");
        }
        JsonObject unit = null;
        if ("workLog".equals(type)) {
            unit = s.unitById(str(in, "beeUnitId"));
            if (unit == null) {
                return err("装修单元不存在");
            }
        }
        String status = str(m, "eventStatus");
        JsonObject e = new JsonObject();
        e.addProperty("eventId", s.nextEventId++);
        e.addProperty("eventType", type);
        e.add("authorId", author.get("userId"));
        if (unit != null) {
            e.add("unitId", unit.get("unitId"));
        }
        e.addProperty("eventContent", content);
        if (!isEmpty(subject)) {
            e.addProperty("eventSubject", subject);
        }
        e.addProperty("eventStatus", "P".equals(status) ? "P" : "A");
        e.addProperty("createdTime", Store.now());
        e.add("resources", new JsonArray());
        e.add("goodUserIds", new JsonArray());
        s.events.add(e);
        JsonObject out = ok("发布成功");
        JsonArray models = new JsonArray();
        models.add(eventModel(e, author));
        out.add("eventModels", models);
        // the older UploadService takes the upload token from this answer
        out.addProperty("qiniuToken", files.newToken());
        return out;
    }

    private JsonObject setEventResource(JsonObject in) {
        JsonObject viewer = caller(in);
        if (viewer == null) {
            return err(NO_USER);
        }
        JsonObject m = first(in, "eventModels");
        Long id = lng(m, "eventId");
        JsonObject e = id == null ? null : s.eventById(id);
        if (e == null) {
            return err("内容不存在");
        }
        if (e.get("authorId").getAsLong() != viewer.get("userId").getAsLong()) {
            return err("只能给自己发布的内容添加图片");
        }
        JsonArray add = resourcesOf(m, id.intValue(), false);
        if (add == null) {
            return err("资源地址不能为空");
        }
        e.getAsJsonArray("resources").addAll(add);
        e.addProperty("eventStatus", "A");
        JsonObject out = ok("成功");
        JsonArray models = new JsonArray();
        models.add(eventModel(e, viewer));
        out.add("eventModels", models);
        return out;
    }

    /** The resources of a request object, owned by owner; null when one has no location. */
    private static JsonArray resourcesOf(JsonObject m, int owner, boolean forComment) {
        JsonArray out = new JsonArray();
        JsonArray in = arr(m, "resources");
        if (in == null) {
            return out;
        }
        for (JsonElement el : in) {
            JsonObject r = el.isJsonObject() ? el.getAsJsonObject() : null;
            String location = str(r, "resourceLocation");
            if (isEmpty(location)) {
                return null;
            }
            String type = str(r, "resourceType");
            if (isEmpty(type)) {
                type = "photo";
            }
            if (forComment && "photo".equals(type)) {
                type = "comment_photo";
            }
            JsonObject stored = Store.resource(location, type, owner);
            String name = str(r, "resourceName");
            stored.addProperty("resourceName", name == null ? "" : name);
            out.add(stored);
        }
        return out;
    }

    // ---- comments ------------------------------------------------------------------------

    private List<JsonObject> commentsOf(String kind, long ref) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : s.comments) {
            if (kind.equals(c.get("kind").getAsString()) && c.get("referrenceObjectId").getAsLong() == ref) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparing((JsonObject c) -> c.get("createdTime").getAsString())
                .thenComparing(c -> c.get("commentId").getAsLong()));
        return list;
    }

    private JsonObject commentModel(JsonObject c) {
        JsonObject m = new JsonObject();
        for (String k : new String[] {"commentId", "commentContent", "referrenceObjectId", "createdTime"}) {
            m.add(k, c.get(k));
        }
        m.add("resources", c.getAsJsonArray("resources").deepCopy());
        JsonObject author = s.userById(c.get("authorId").getAsLong());
        m.add("userProfile", author == null ? new JsonObject() : profile(author));
        return m;
    }

    private JsonObject commentList(JsonObject in, String kind) {
        JsonObject e = eventOfRequest(in, kind);
        if (e == null) {
            return err("内容不存在");
        }
        Long page = lng(in, "pageNumber");
        JsonArray list = new JsonArray();
        for (JsonObject c : page(commentsOf(kind, e.get("eventId").getAsLong()), page == null || page < 0 ? 0 : page.intValue())) {
            list.add(commentModel(c));
        }
        JsonObject out = ok("成功");
        out.add("comments", list);
        return out;
    }

    private JsonObject addComment(JsonObject in, String kind) {
        JsonObject author = caller(in);
        if (author == null) {
            return err(NO_USER);
        }
        JsonObject c = first(in, "comments");
        String content = str(c, "commentContent");
        if (isEmpty(content)) {
            return err("评论内容不能为空");
        }
        Long ref = lng(c, "referrenceObjectId");
        if (ref == null) {
            return err("评论对象不存在");
        }
        if ("unit".equals(kind)) {
            if (s.unitById(String.valueOf(ref)) == null) {
                return err("装修单元不存在");
            }
        } else {
            JsonObject e = s.eventById(ref);
            if (e == null || !kind.equals(kindOf(e))) {
                return err("内容不存在");
            }
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("commentId", s.nextCommentId++);
        stored.addProperty("kind", kind);
        stored.addProperty("referrenceObjectId", ref.intValue());
        stored.add("authorId", author.get("userId"));
        stored.addProperty("commentContent", content.trim());
        stored.addProperty("createdTime", Store.now());
        stored.add("resources", new JsonArray());
        s.comments.add(stored);
        JsonObject out = ok("评论成功");
        JsonArray list = new JsonArray();
        list.add(commentModel(stored));
        out.add("comments", list);
        return out;
    }

    private JsonObject setCommentResource(JsonObject in) {
        JsonObject viewer = caller(in);
        if (viewer == null) {
            return err(NO_USER);
        }
        JsonObject m = first(in, "comments");
        Long id = lng(m, "commentId");
        JsonObject c = id == null ? null : s.commentById(id);
        if (c == null) {
            return err("评论不存在");
        }
        if (c.get("authorId").getAsLong() != viewer.get("userId").getAsLong()) {
            return err("只能给自己的评论添加图片");
        }
        JsonArray add = resourcesOf(m, id.intValue(), true);
        if (add == null) {
            return err("资源地址不能为空");
        }
        c.getAsJsonArray("resources").addAll(add);
        JsonObject out = ok("成功");
        JsonArray list = new JsonArray();
        list.add(commentModel(c));
        out.add("comments", list);
        return out;
    }

    // ---- helpers -------------------------------------------------------------------------

    private JsonObject caller(JsonObject in) {
        Long id = lng(obj(in, "currentUser"), "userId");
        return id == null ? null : s.userById(id);
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject p = user.deepCopy();
        p.remove("userPassword");
        return p;
    }

    private static boolean containsId(JsonArray ids, long id) {
        for (JsonElement e : ids) {
            if (e.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private static <T> List<T> page(List<T> all, int index) {
        int from = index * PAGE;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static String nameProblem(String name) {
        if (isEmpty(name)) {
            return "请输入昵称";
        }
        if (name.trim().length() > 5) {
            return "昵称不允许超过5个字";
        }
        return null;
    }

    private static String passwordProblem(String pwd) {
        if (pwd == null || pwd.length() < 8 || pwd.length() > 16) {
            return "请输入8~16位的密码";
        }
        return null;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }

    static boolean isEmpty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static JsonObject reply(String status, String message) {
        JsonObject out = new JsonObject();
        JsonObject msg = new JsonObject();
        msg.addProperty("status", status);
        msg.addProperty("message", message);
        out.add("message", msg);
        return out;
    }

    static JsonObject ok(String message) {
        return reply("S", message);
    }

    static JsonObject err(String message) {
        return reply("E", message);
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : null;
    }

    static JsonObject first(JsonObject o, String k) {
        JsonArray a = arr(o, k);
        return a != null && a.size() > 0 && a.get(0).isJsonObject() ? a.get(0).getAsJsonObject() : null;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    static Long lng(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null) {
            return null;
        }
        try {
            return (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
