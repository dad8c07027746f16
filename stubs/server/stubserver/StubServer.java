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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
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

    private NanoHTTPD.Response route(NanoHTTPD.IHTTPSession session) throws IOException {
        String uri = session.getUri();
        NanoHTTPD.Method method = session.getMethod();
        if (method == NanoHTTPD.Method.POST && uri.startsWith(BEE_PREFIX)) {
            Map<String, String> form = form(session);
            String name = uri.substring(BEE_PREFIX.length());
            String jsonStr = form.get("jsonStr");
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
            Map<String, String> params = new LinkedHashMap<>();
            session.getParameters().forEach((k, v) -> params.put(k, v.isEmpty() ? "" : v.get(0)));
            params.putAll(form(session));
            JsonObject out = jobSite.handle(params);
            log("POST", uri + " mact=" + params.get("mact"), out.get("status").getAsString()
                    + (out.has("errormsg") ? " " + out.get("errormsg").getAsString() : ""));
            return json(200, out);
        }
        if (method == NanoHTTPD.Method.POST && (uri.equals("/") || uri.isEmpty())) {
            Map<String, String> fields = new LinkedHashMap<>();
            byte[] file = multipart(session, fields);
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

    /** Reads the whole body (Content-Length or chunked) so the connection stays usable. */
    private static byte[] body(NanoHTTPD.IHTTPSession session) throws IOException {
        Map<String, String> h = session.getHeaders();
        InputStream in = session.getInputStream();
        String length = h.get("content-length");
        if (length != null) {
            return in.readNBytes(Integer.parseInt(length.trim()));
        }
        if ("chunked".equalsIgnoreCase(h.getOrDefault("transfer-encoding", "").trim())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                String size = line(in);
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
                if (n == 0) {
                    while (!line(in).isEmpty()) {
                        // trailers
                    }
                    return out.toByteArray();
                }
                out.write(in.readNBytes(n));
                line(in);
            }
        }
        return new byte[0];
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // unknown charset: UTF-8
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    /** The url-encoded form of a POST body. */
    private static Map<String, String> form(NanoHTTPD.IHTTPSession session) throws IOException {
        Charset cs = charset(session.getHeaders().get("content-type"));
        String text = new String(body(session), cs);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            form.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
        return form;
    }

    /** Parses a multipart/form-data body: text parts into fields, returns the "file" part's bytes (or null). */
    private static byte[] multipart(NanoHTTPD.IHTTPSession session, Map<String, String> fields) throws IOException {
        String type = session.getHeaders().getOrDefault("content-type", "");
        byte[] body = body(session);
        String boundary = null;
        for (String part : type.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLine(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            // part headers up to the empty line
            String name = null;
            boolean isFile = false;
            int p = start;
            while (p < end) {
                int eol = skipLine(body, p);
                String header = new String(body, p, eol - p, StandardCharsets.UTF_8).trim();
                p = eol;
                if (header.isEmpty()) {
                    break;
                }
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    name = param(header, "name");
                    isFile = param(header, "filename") != null;
                }
            }
            byte[] content = java.util.Arrays.copyOfRange(body, Math.min(p, end), end);
            if (name != null) {
                if (isFile || name.equals("file")) {
                    if (name.equals("file")) {
                        file = content;
                    }
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
        return file;
    }

    /** A parameter of a Content-Disposition header, unquoted; %22/%0D/%0A as the Qiniu SDK escapes them. */
    private static String param(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v.replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int from) {
        int i = from;
        while (i < b.length && b[i] != '\n') {
            i++;
        }
        return Math.min(b.length, i + 1);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
