/*
 * Part of the stand-in server (see StubServer): the in-memory data of the Bee platform, the job
 * site and the file store, loaded from the seed file /stubserver/seed.json at start. Records are
 * kept as Gson JsonObjects; every access goes through the one lock of this object.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Store {

    /** Public base of seeded and uploaded files; the app swaps its host for the server's. */
    static final String FILE_BASE = "http://files.example/";
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    static final long DAY = 24L * 60 * 60 * 1000;

    final SecureRandom random = new SecureRandom();
    final long startedAt = System.currentTimeMillis();

    // Bee platform
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> tags = new ArrayList<>();
    final List<JsonObject> units = new ArrayList<>();
    final List<JsonObject> appConfig = new ArrayList<>();
    /** eventId, eventType, authorId, unitId?, eventContent, eventSubject?, eventStatus, createdTime, resources[], goodUserIds[] */
    final List<JsonObject> events = new ArrayList<>();
    /** commentId, kind (unit|log|forum), referrenceObjectId, authorId, commentContent, createdTime, resources[] */
    final List<JsonObject> comments = new ArrayList<>();
    /** smsId, phone, code, actionType, sentAt, used */
    final List<JsonObject> sms = new ArrayList<>();
    long nextUserId, nextEventId, nextCommentId;
    int nextSmsId = 1;

    // job site
    final Map<String, List<JsonObject>> categories = new LinkedHashMap<>();
    final List<JsonObject> companies = new ArrayList<>();
    final List<JsonObject> jobs = new ArrayList<>();
    final List<JsonObject> resumes = new ArrayList<>();
    final List<JsonObject> applications = new ArrayList<>();
    final List<JsonObject> interviews = new ArrayList<>();
    final List<JsonObject> favorites = new ArrayList<>();

    // file store: key -> bytes
    final Map<String, byte[]> files = new LinkedHashMap<>();

    static Store load() {
        InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed /stubserver/seed.json not on the classpath");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Store s = new Store();
            s.fill(JsonParser.parseReader(r).getAsJsonObject());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed", e);
        }
    }

    private void fill(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            String key = f.get("key").getAsString();
            if (f.has("html")) {
                files.put(key, f.get("html").getAsString().getBytes(StandardCharsets.UTF_8));
            } else {
                files.put(key, png(f.get("width").getAsInt(), f.get("height").getAsInt(),
                        Integer.parseInt(f.get("color").getAsString(), 16)));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("tags")) {
            tags.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("units")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            int unitId = Integer.parseInt(u.get("unitId").getAsString());
            for (String list : new String[] {"FMList", "XGList", "PMList"}) {
                u.add(list, photos(u.getAsJsonArray(list), "photo", unitId));
            }
            units.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("appConfig")) {
            appConfig.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject().deepCopy();
            int id = ev.get("eventId").getAsInt();
            ev.add("resources", photos(ev.has("photos") ? ev.getAsJsonArray("photos") : null, "photo", id));
            ev.remove("photos");
            if (!ev.has("goodUserIds")) {
                ev.add("goodUserIds", new JsonArray());
            }
            if (!ev.has("eventStatus")) {
                ev.addProperty("eventStatus", "A");
            }
            events.add(ev);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int id = c.get("commentId").getAsInt();
            c.add("resources", photos(c.has("photos") ? c.getAsJsonArray("photos") : null, "comment_photo", id));
            c.remove("photos");
            comments.add(c);
        }
        nextUserId = maxId(users, "userId") + 1;
        nextEventId = maxId(events, "eventId") + 1;
        nextCommentId = maxId(comments, "commentId") + 1;

        JsonObject js = seed.getAsJsonObject("jobsite");
        for (Map.Entry<String, JsonElement> c : js.getAsJsonObject("categories").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : c.getValue().getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("parentid", "0");
                o.addProperty("c_alias", c.getKey());
                list.add(o);
            }
            categories.put(c.getKey(), list);
        }
        copyAll(js, "companies", companies);
        copyAll(js, "resumes", resumes);
        copyAll(js, "jobs", jobs);
        copyAll(js, "applications", applications);
        copyAll(js, "interviews", interviews);
        copyAll(js, "favorites", favorites);
        // dates of the job site are kept relative to the start, so the day filters stay meaningful
        for (List<JsonObject> list : List.of(jobs, applications, interviews, favorites)) {
            for (JsonObject o : list) {
                o.addProperty("time", startedAt - o.get("daysAgo").getAsLong() * DAY);
                o.remove("daysAgo");
            }
        }
        checkFileReferences(seed);
    }

    private static void copyAll(JsonObject from, String name, List<JsonObject> to) {
        for (JsonElement e : from.getAsJsonArray(name)) {
            to.add(e.getAsJsonObject().deepCopy());
        }
    }

    private JsonArray photos(JsonArray keys, String type, int owner) {
        JsonArray out = new JsonArray();
        if (keys != null) {
            for (JsonElement k : keys) {
                out.add(resource(FILE_BASE + k.getAsString(), type, owner));
            }
        }
        return out;
    }

    static JsonObject resource(String location, String type, int owner) {
        JsonObject r = new JsonObject();
        r.addProperty("resourceName", "");
        r.addProperty("resourceLocation", location);
        r.addProperty("resourceType", type);
        r.addProperty("referrenceObjectId", owner);
        return r;
    }

    private static long maxId(List<JsonObject> list, String field) {
        long max = 0;
        for (JsonObject o : list) {
            max = Math.max(max, o.get(field).getAsLong());
        }
        return max;
    }

    /** Every files.example address in the seed must name a seeded file. */
    private void checkFileReferences(JsonObject seed) {
        Matcher m = Pattern.compile(Pattern.quote(FILE_BASE) + "([A-Za-z0-9._/-]+)").matcher(seed.toString());
        while (m.find()) {
            if (!files.containsKey(m.group(1))) {
                throw new IllegalStateException("seed names a file it does not have: " + m.group(0));
            }
        }
    }

    // ---- lookups -------------------------------------------------------------------------

    JsonObject userById(long id) {
        for (JsonObject u : users) {
            if (u.get("userId").getAsLong() == id) {
                return u;
            }
        }
        return null;
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject u : users) {
            if (u.get("userBindingPhone").getAsString().equals(phone)) {
                return u;
            }
        }
        return null;
    }

    JsonObject unitById(String id) {
        for (JsonObject u : units) {
            if (u.get("unitId").getAsString().equals(id)) {
                return u;
            }
        }
        return null;
    }

    JsonObject eventById(long id) {
        for (JsonObject e : events) {
            if (e.get("eventId").getAsLong() == id) {
                return e;
            }
        }
        return null;
    }

    JsonObject commentById(long id) {
        for (JsonObject c : comments) {
            if (c.get("commentId").getAsLong() == id) {
                return c;
            }
        }
        return null;
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    String sixDigits() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---- PNG of one solid colour (truecolour) ---------------------------------------------

    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
