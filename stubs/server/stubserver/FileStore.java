/*
 * Part of the stand-in server (see StubServer): the Qiniu file store. It makes upload tokens
 * (accessKey:sign:policy, policy = URL-safe Base64 of {"scope","deadline"}, sign = URL-safe
 * Base64 of HMAC-SHA1 over the encoded policy with a secret made at start), takes the Qiniu form
 * upload (multipart: token, key, file, optional crc32 and x:* fields) after checking sign,
 * deadline and crc32, keeps the bytes under their key and answers {"key","hash"} with the Qiniu
 * etag as hash. GET /<key> returns stored bytes, seeded or uploaded.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class FileStore {

    static final String ACCESS_KEY = "stub-access-key";
    static final String BUCKET = "bee";
    private static final long TOKEN_SECONDS = 3600;
    private static final int BLOCK = 4 * 1024 * 1024;

    private final Store s;
    private final byte[] secret = new byte[20];
    /** The video (Ezviz) access token beeUnitList hands out, made at start. */
    final String videoToken;

    /** An answer of the upload endpoint: HTTP status and JSON body. */
    static final class Answer {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    FileStore(Store store) {
        this.s = store;
        store.random.nextBytes(secret);
        byte[] v = new byte[16];
        store.random.nextBytes(v);
        videoToken = "at." + HexFormat.of().formatHex(v);
    }

    String newToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + b64(hmac(encoded)) + ":" + encoded;
    }

    /** The form upload: fields are the text parts, file the bytes of the part named "file". */
    Answer upload(Map<String, String> fields, byte[] file) {
        String token = fields.get("token");
        if (token == null || token.isEmpty()) {
            return error(401, "token not specified");
        }
        String[] t = token.split(":");
        if (t.length != 3 || !t[0].equals(ACCESS_KEY)
                || !MessageDigest.isEqual(t[1].getBytes(StandardCharsets.US_ASCII), b64(hmac(t[2])).getBytes(StandardCharsets.US_ASCII))) {
            return error(401, "bad token");
        }
        JsonObject policy;
        try {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(401, "bad token");
        }
        // Only the deadline of the policy is read here; the scope is never checked, unlike Qiniu,
        // which refuses a token for another bucket and, for a "bucket:key" scope, limits the
        // upload to that key.
        if (!policy.has("deadline") || policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            return error(401, "expired token");
        }
        if (file == null) {
            return error(400, "file is empty");
        }
        String crc = fields.get("crc32");
        if (crc != null && !crc.isEmpty()) {
            CRC32 c = new CRC32();
            c.update(file);
            if (!crc.trim().equals(Long.toString(c.getValue()))) {
                return error(406, "crc32 not match");
            }
        }
        String hash = etag(file);
        String key = fields.containsKey("key") ? fields.get("key") : hash;
        synchronized (s) {
            // A stored key is never replaced: the same bytes succeed again and other bytes give
            // 614. Qiniu does this too for a bare bucket scope, but a "bucket:key" token there
            // overwrites the file.
            if (s.files.containsKey(key)) {
                if (!Arrays.equals(s.files.get(key), file)) {
                    return error(614, "file exists");
                }
            } else {
                s.files.put(key, file);
            }
        }
        System.out.println("[stub-server] stored file " + key + " (" + file.length + " bytes)");
        JsonObject body = new JsonObject();
        body.addProperty("key", key);
        body.addProperty("hash", hash);
        return new Answer(200, body);
    }

    byte[] get(String key) {
        synchronized (s) {
            return s.files.get(key);
        }
    }

    /** Content type by extension, else by the first bytes. */
    static String contentType(String key, byte[] data) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) {
            return "image/png";
        }
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (k.endsWith(".gif")) {
            return "image/gif";
        }
        if (k.endsWith(".html") || k.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        if (k.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (data.length >= 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        if (data.length >= 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (data.length >= 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "image/gif";
        }
        if (data.length >= 12 && data[4] == 'f' && data[5] == 't' && data[6] == 'y' && data[7] == 'p') {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static Answer error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new Answer(status, body);
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** Qiniu's etag: SHA-1 of the data (one 4 MiB block) or of the blocks' SHA-1s, prefixed. */
    static String etag(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix;
            if (data.length <= BLOCK) {
                digest = sha1.digest(data);
                prefix = 0x16;
            } else {
                for (int at = 0; at < data.length; at += BLOCK) {
                    MessageDigest block = MessageDigest.getInstance("SHA-1");
                    block.update(data, at, Math.min(BLOCK, data.length - at));
                    sha1.update(block.digest());
                }
                digest = sha1.digest();
                prefix = (byte) 0x96;
            }
            byte[] out = new byte[digest.length + 1];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return b64(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
