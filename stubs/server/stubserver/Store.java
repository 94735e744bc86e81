// Stands in for the backend's database: the replacement server's in-memory state plus the seed data (seed.json).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Thread-safe through its own lock: every method is synchronized; hold synchronized(store) around compound use of the returned maps and lists. */
public class Store {
    /** A session unused for this long is gone (tests may lower it). */
    public static volatile long sessionTimeoutMillis = 2 * 60 * 60 * 1000L;

    private final JsonObject seed;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Object[]> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, List<Map<String, Object>>>> lists = new HashMap<>();
    private final Map<String, StubServer.Reply> files = new HashMap<>();
    private final Map<String, Object> newApp = new LinkedHashMap<>();
    private final Random random = new Random();
    private long ids = 10000;

    Store() {
        try (InputStream in = seedStream()) {
            seed = StubServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not readable", e);
        }
        newApp.put("versionCode", seed.getAsJsonObject("newApp").get("versionCode").getAsString());
        newApp.put("isInstall", seed.getAsJsonObject("newApp").get("isInstall").getAsInt());
    }

    private static InputStream seedStream() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        return in != null ? in : new FileInputStream("stubs/server/seed.json");
    }

    /** The seed data, read-only. */
    public JsonObject seed() {
        return seed;
    }

    public JsonArray seedArray(String key) {
        return seed.getAsJsonArray(key);
    }

    public synchronized String nextId(String prefix) {
        return prefix + (++ids);
    }

    // ---- users: maps with userId, userName, tel, password (MD5 as the app sends it), orgId and the profile fields

    public synchronized Map<String, Object> user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    /** The user whose userName or tel is nameOrTel, or null. */
    public synchronized Map<String, Object> findUser(String nameOrTel) {
        for (Map<String, Object> u : users.values()) {
            if (nameOrTel.equals(u.get("userName")) || nameOrTel.equals(u.get("tel"))) return u;
        }
        return null;
    }

    public synchronized Map<String, Object> addUser(String userName, String tel, String password, String orgId) {
        Map<String, Object> u = new HashMap<>();
        u.put("userId", nextId(""));
        u.put("userName", userName);
        u.put("tel", tel);
        u.put("password", password);
        u.put("orgId", orgId);
        users.put((String) u.get("userId"), u);
        return u;
    }

    // ---- sessions (cookie token -> user)

    public synchronized String newSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Object[]{userId, System.currentTimeMillis()});
        return token;
    }

    /** The user of a live session (and keeps it alive), or null. */
    public synchronized String sessionUser(String token) {
        Object[] s = token == null ? null : sessions.get(token);
        if (s == null) return null;
        long now = System.currentTimeMillis();
        if (now - (Long) s[1] > sessionTimeoutMillis) {
            sessions.remove(token);
            return null;
        }
        s[1] = now;
        return (String) s[0];
    }

    public synchronized void endSession(String token) {
        if (token != null) sessions.remove(token);
    }

    /** Ends every session, as if they had all timed out. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    // ---- SMS codes (one 4-digit code per phone)

    public synchronized String newSmsCode(String tel) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(tel, code);
        return code;
    }

    public synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    public synchronized void clearSmsCode(String tel) {
        smsCodes.remove(tel);
    }

    // ---- per-owner lists (kinds: "records", "collections", "feedback", "evaluations"; others may add kinds)

    /** The live list of one kind for one owner, created empty on first use. */
    public synchronized List<Map<String, Object>> list(String kind, String owner) {
        return lists.computeIfAbsent(kind, k -> new HashMap<>()).computeIfAbsent(owner, k -> new ArrayList<>());
    }

    /** The user's stored exercise records (written by HealthRecordApi; each has "USE_TIME" as "yyyy-MM-dd HH:mm:ss"). */
    public List<Map<String, Object>> records(String userId) {
        return list("records", userId);
    }

    // ---- uploaded files, served at BASE + "files/" + id

    public synchronized String putFile(String type, byte[] data) {
        String id = nextId("f");
        files.put(id, new StubServer.Reply(200, type == null ? "application/octet-stream" : type, data));
        return id;
    }

    public synchronized StubServer.Reply file(String id) {
        return files.get(id);
    }

    public static String fileUrl(String id) {
        return StubServer.BASE + "files/" + id;
    }

    /** The newest app version offered by getNewApp (versionCode, isInstall); tests may change it. */
    public synchronized Map<String, Object> newApp() {
        return newApp;
    }

    // ---- areas and instructors (seed)

    public JsonObject area(long id) {
        for (JsonElement e : seedArray("areas")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** "province city county" names of an area id joined without separators, as the sign-up page shows them. */
    public String areaName(String orgId) {
        StringBuilder name = new StringBuilder();
        try {
            for (JsonObject a = area(Long.parseLong(orgId)); a != null; a = area(a.get("parentId").getAsLong())) {
                name.insert(0, a.get("name").getAsString());
            }
        } catch (RuntimeException ignored) {
        }
        return name.toString();
    }

    /** The seed instructors serving the user's area: those whose orgId is the user's county or one of its parents. */
    public List<JsonObject> instructors(String userId) {
        List<JsonObject> found = new ArrayList<>();
        Map<String, Object> u = user(userId);
        if (u == null) return found;
        List<String> areaIds = new ArrayList<>();
        try {
            for (JsonObject a = area(Long.parseLong((String) u.get("orgId"))); a != null; a = area(a.get("parentId").getAsLong())) {
                areaIds.add(a.get("id").getAsString());
            }
        } catch (RuntimeException ignored) {
        }
        for (JsonElement e : seedArray("instructors")) {
            if (areaIds.contains(e.getAsJsonObject().get("orgId").getAsString())) found.add(e.getAsJsonObject());
        }
        return found;
    }
}
