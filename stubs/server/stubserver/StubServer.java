/*
 * Stand-in server for the app's remote services, for tests and local runs. It stands in for:
 * - the Bee platform API (POST /platform/api/bee/<name>, form field jsonStr = TransferObject
 *   JSON in, TransferObject JSON out; see BeeApi),
 * - the job site's phone API (POST /phone/index.php with form parameters; see JobSite),
 * - the Qiniu upload endpoint the Qiniu SDK posts its form uploads to (POST /, multipart) and the
 *   public file hosts (GET /<key>; see FileStore).
 * The app replaces the scheme and host of every address it calls by its server_url setting, so
 * one server on 127.0.0.1 answers for all of them. Data lives in memory, loaded at start from
 * the seed /stubserver/seed.json beside this file; nothing is canned, every answer is computed
 * from the request and the store. Built on NanoHTTPD, which keeps the case of header names (the
 * Qiniu SDK wants exactly "X-Reqid"; every answer carries one).
 *
 * Run alone: main(port, default 8080) serves until the process is killed.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {

    private static final String HOST = "127.0.0.1";
    private static final String JSON = "application/json;charset=UTF-8";
    private static final String BEE_PREFIX = "/platform/api/bee/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store;
    private final BeeApi bee;
    private final JobSite jobSite;
    private final FileStore files;
    private final Http http;
    private final AtomicLong requests = new AtomicLong();

    private StubServer(int port) {
        store = Store.load();
        files = new FileStore(store);
        bee = new BeeApi(store, files);
        jobSite = new JobSite(store);
        http = new Http(port);
    }

    /** Loads the seed and serves on 127.0.0.1:port (daemon threads) until stop(). */
    public static StubServer start(int port) {
        StubServer server = new StubServer(port);
        try {
            server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException("stub server cannot listen on " + HOST + ":" + port, e);
        }
        return server;
    }

    public void stop() {
        http.stop();
    }

    /** The newest SMS code sent to that phone (any purpose), or null. */
    public String lastSmsCode(String phone) {
        return bee.lastSmsCode(phone);
    }

    public static void main(String[] a) throws InterruptedException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
        start(port);
        System.out.println("[stub-server] listening on http://" + HOST + ":" + port + " (stop with Ctrl+C)");
        Thread.currentThread().join();
    }

    // ---- HTTP ----------------------------------------------------------------------------

    private final class Http extends NanoHTTPD {

        Http(int port) {
            super(HOST, port);
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }

        @Override
        public Response serve(IHTTPSession session) {
            Response r;
            try {
                r = route(session);
            } catch (Exception e) {
                e.printStackTrace();
                JsonObject body = new JsonObject();
                body.addProperty("error", String.valueOf(e));
                r = json(500, body);
            }
            r.addHeader("X-Reqid", "stub" + Long.toHexString(System.nanoTime()) + "-" + requests.incrementAndGet());
            return r;
        }
    }

    private NanoHTTPD.Response route(NanoHTTPD.IHTTPSession session) throws Exception {
        String uri = session.getUri();
        NanoHTTPD.Method method = session.getMethod();
        if (method == NanoHTTPD.Method.POST && uri.startsWith(BEE_PREFIX)) {
            String name = uri.substring(BEE_PREFIX.length());
            String jsonStr = params(session, new HashMap<>()).get("jsonStr");
            JsonObject in;
            try {
                JsonElement parsed = jsonStr == null || jsonStr.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(jsonStr);
                in = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                in = null;
            }
            if (in == null) {
                log("POST", uri, "E bad jsonStr");
                return json(400, BeeApi.err("请求格式错误"));
            }
            JsonObject out = bee.handle(name, in);
            if (out == null) {
                log("POST", uri, "no such endpoint");
                return json(404, BeeApi.err("没有该接口: " + name));
            }
            JsonObject message = out.getAsJsonObject("message");
            log("POST", uri, message.get("status").getAsString() + " " + message.get("message").getAsString());
            return json(200, out);
        }
        if (method == NanoHTTPD.Method.POST && uri.equals("/phone/index.php")) {
            Map<String, String> params = params(session, new HashMap<>());
            JsonObject out = jobSite.handle(params);
            log("POST", uri + " mact=" + params.get("mact"), out.get("status").getAsString()
                    + (out.has("errormsg") ? " " + out.get("errormsg").getAsString() : ""));
            return json(200, out);
        }
        if (method == NanoHTTPD.Method.POST && (uri.equals("/") || uri.isEmpty())) {
            Map<String, String> parts = new HashMap<>();
            Map<String, String> fields = params(session, parts);
            fields.remove("file");
            byte[] file = null;
            for (Map.Entry<String, String> p : parts.entrySet()) {
                byte[] b = p.getValue().isEmpty() ? new byte[0] : Files.readAllBytes(Path.of(p.getValue()));
                if (p.getKey().equals("file")) {
                    file = b;
                } else {
                    fields.put(p.getKey(), new String(b, StandardCharsets.UTF_8));
                }
            }
            FileStore.Answer a = files.upload(fields, file);
            log("POST", "/ (upload " + fields.get("key") + ")", a.status + " " + a.body);
            return json(a.status, a.body);
        }
        if ((method == NanoHTTPD.Method.GET || method == NanoHTTPD.Method.HEAD) && uri.length() > 1) {
            String key = uri.substring(1);
            byte[] data = files.get(key);
            if (data != null) {
                return NanoHTTPD.newFixedLengthResponse(status(200), FileStore.contentType(key, data),
                        new ByteArrayInputStream(data), data.length);
            }
        }
        log(method.name(), uri, "404");
        JsonObject body = new JsonObject();
        body.addProperty("error", "not found: " + method + " " + uri);
        return json(404, body);
    }

    private static void log(String method, String what, String result) {
        System.out.println("[stub-server] " + method + " " + what + " -> " + result);
    }

    private static NanoHTTPD.Response json(int status, JsonObject body) {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        return NanoHTTPD.newFixedLengthResponse(status(status), JSON, new ByteArrayInputStream(bytes), bytes.length);
    }

    private static NanoHTTPD.Response.IStatus status(int code) {
        for (NanoHTTPD.Response.Status s : NanoHTTPD.Response.Status.values()) {
            if (s.getRequestStatus() == code) {
                return s;
            }
        }
        return new NanoHTTPD.Response.IStatus() {
            @Override
            public String getDescription() {
                return code + " " + (code == 614 ? "File Exists" : "Error");
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        };
    }

    // ---- request bodies ------------------------------------------------------------------

    /**
     * The query and form parameters (url-encoded or multipart, parsed by NanoHTTPD; the last value
     * of a name wins). Multipart parts with a Content-Type go to temp files instead (the Qiniu SDK
     * gives every part one): parts gets their paths by name, "" for an empty part.
     */
    private static Map<String, String> params(NanoHTTPD.IHTTPSession session, Map<String, String> parts) throws Exception {
        session.parseBody(parts);
        Map<String, String> params = new LinkedHashMap<>();
        session.getParameters().forEach((k, v) -> params.put(k, v.get(v.size() - 1)));
        return params;
    }
}
