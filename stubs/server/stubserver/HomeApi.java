// Stands in for the backend's home-tab endpoints (home/HomeService.java), the article collection endpoints
// (healthlibrary/web/WebArticleService.java), the article web pages and the app download.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.authed;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.okMsg;

class HomeApi {
    static final String APK_PATH = "app/download/sport.apk";

    static void register(StubServer s) {
        Store st = s.store();

        s.route("courseware-service/courseware/course/getPublishDocumentByFolderId", authed((r, uid) -> {
            String folderId = r.param("folderId");
            int page = Math.max(1, r.intParam("page", 1)), count = Math.max(1, r.intParam("pageCount", 20));
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : st.seedArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (folderId == null || folderId.equals(a.get("folderId").getAsString())) all.add(a);
            }
            all.sort((a, b) -> b.get("publishTime").getAsString().compareTo(a.get("publishTime").getAsString()));
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (st) {
                for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
                    JsonObject a = all.get(i);
                    Map<String, Object> row = articleFields(a);
                    if (a.has("imgUrl")) {
                        Map<String, Object> file = new HashMap<>();
                        file.put("imgUrl", a.get("imgUrl").getAsString());
                        row.put("sysFile", file);
                    }
                    Map<String, Object> saved = savedArticle(st, uid, a.get("articleId").getAsString());
                    row.put("isCollected", saved == null ? 0 : 1);
                    if (saved != null) row.put("saveId", saved.get("saveId"));
                    rows.add(row);
                }
            }
            return ok(rows, all.size());
        }));

        s.route("courseware-service/courseware/course/saveStudy", authed((r, uid) -> {
            String articleId = r.param("documentId");
            if (article(st, articleId) == null) return fail("2001", "文章不存在");
            synchronized (st) {
                Map<String, Object> saved = savedArticle(st, uid, articleId);
                if (saved == null) {
                    saved = new HashMap<>();
                    saved.put("saveId", st.nextId("s"));
                    saved.put("articleId", articleId);
                    saved.put("tag", r.param("tag"));
                    st.list("collections", uid).add(saved);
                }
                Map<String, Object> data = new HashMap<>();
                data.put("saveId", saved.get("saveId"));
                return okMsg("收藏成功", data);
            }
        }));

        s.route("systemsetting-service/userSave/deleteUserSaveBySaveId", authed((r, uid) -> {
            synchronized (st) {
                for (Iterator<Map<String, Object>> it = st.list("collections", uid).iterator(); it.hasNext(); ) {
                    if (it.next().get("saveId").equals(r.param("saveId"))) {
                        it.remove();
                        return okMsg("取消收藏成功", null);
                    }
                }
            }
            return fail("2001", "收藏不存在");
        }));

        s.route("equipment-service/weekReportController/getPersonalCount", authed((r, uid) -> {
            Set<String> days = new HashSet<>();
            int times;
            synchronized (st) {
                List<Map<String, Object>> records = st.records(uid);
                times = records.size();
                for (Map<String, Object> rec : records) {
                    String time = String.valueOf(rec.get("USE_TIME"));
                    days.add(time.substring(0, Math.min(10, time.length())));
                }
            }
            Map<String, Object> data = new HashMap<>();
            data.put("timesTotal", String.valueOf(times));
            data.put("dayTotal", String.valueOf(days.size()));
            return ok(data);
        }));

        s.route("courseware-service/courseware/management/getNewApp", r -> {
            Map<String, Object> data;
            synchronized (st) {
                data = new HashMap<>(st.newApp());
            }
            Map<String, Object> file = new HashMap<>();
            file.put("path", StubServer.BASE + APK_PATH);
            data.put("sysFile", file);
            return ok(data);
        });

        // The download is built on the fly as a zip holding only a version.txt entry with the
        // offered versionCode, so it is not an installable Android package, unlike the real app
        // download, which is the app itself.
        s.route(APK_PATH, r -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(String.valueOf(st.newApp().get("versionCode")).getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
        });

        // article page: index.html#/?id=<articleId> (the id is read from the hash by the page's script)
        s.route("app/index.html", r -> {
            JsonObject a = article(st, r.param("id"));
            if (a == null) {
                return StubServer.Reply.html("<html><head><meta charset=\"utf-8\"><script>"
                        + "var m = location.hash.match(/[?&]id=([^&]+)/), w = location.hash.match(/weeklyId=([^&]+)/);"
                        + "if (m) location.replace('index.html?id=' + m[1]);"
                        + "else if (w) location.replace('weekly.html?weeklyId=' + w[1]);"
                        + "</script></head><body>文章不存在</body></html>");
            }
            return StubServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + a.get("title").getAsString()
                    + "</title></head><body><h2>" + a.get("title").getAsString() + "</h2><p>" + a.get("source").getAsString()
                    + " " + a.get("publishTime").getAsString() + "</p><p>" + a.get("content").getAsString() + "</p></body></html>");
        });
    }

    static JsonObject article(Store st, String articleId) {
        for (JsonElement e : st.seedArray("articles")) {
            if (e.getAsJsonObject().get("articleId").getAsString().equals(articleId)) return e.getAsJsonObject();
        }
        return null;
    }

    static Map<String, Object> articleFields(JsonObject a) {
        Map<String, Object> row = new HashMap<>();
        for (String k : new String[]{"articleId", "title", "source", "publishTime", "description"}) {
            row.put(k, a.get(k).getAsString());
        }
        return row;
    }

    private static Map<String, Object> savedArticle(Store st, String uid, String articleId) {
        for (Map<String, Object> saved : st.list("collections", uid)) {
            if (saved.get("articleId").equals(articleId)) return saved;
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
