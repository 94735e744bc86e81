// Stands in for the IM service behind the JMessage stand-in (stubs/sdk cn.jpush.im.*) and for the backend's
// instructor binding (contract/ContractService.java: systemsetting-service/status).
// IM users are the app users (user name = app user id) and the seed instructors (their userId).
// A message sent to a user waits in that user's inbox: im/poll hands it over online, im/login hands over what
// waited while the user was offline. Any IM user can send through im/send (tests play the instructor with it).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

class ImApi {
    static void register(StubServer s) {
        Store st = s.store();

        // JSON {"username","password","appKey"} -> data: the messages kept while the user was offline, oldest first
        s.route("im/login", r -> {
            String user = field(r, "username");
            if (!known(st, user)) return fail("801003", "user not exist");
            return ok(drain(st, user));
        });

        // JSON {"from","fromName"(optional),"to","text","appKey"(optional)} -> data: the stored message
        s.route("im/send", r -> {
            String from = field(r, "from"), to = field(r, "to"), text = field(r, "text");
            if (!known(st, from) || !known(st, to)) return fail("801003", "user not exist");
            if (text == null || text.isEmpty()) return fail("2004", "text is empty");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", Long.parseLong(st.nextId("")));
            m.put("from", from);
            String fromName = field(r, "fromName");
            m.put("fromName", fromName == null ? from : fromName);
            m.put("to", to);
            String appKey = field(r, "appKey");
            m.put("appKey", appKey == null ? "YOUR_JPUSH_APP_KEY" : appKey);
            m.put("text", text);
            m.put("createTime", System.currentTimeMillis());
            synchronized (st) {
                st.list("imHistory", pair(from, to)).add(m);
                st.list("imInbox", to).add(m);
                st.notifyAll();
            }
            return ok(m);
        });

        // ?username=&wait=ms -> data: the messages that arrived since the last poll or login, oldest first;
        // with wait, answers when one arrives or the time is up
        s.route("im/poll", r -> {
            String user = r.param("username");
            long end = System.currentTimeMillis() + Math.min(r.intParam("wait", 0), 10000);
            synchronized (st) {
                for (long left; st.list("imInbox", String.valueOf(user)).isEmpty()
                        && (left = end - System.currentTimeMillis()) > 0; ) {
                    st.wait(left);
                }
                return ok(drain(st, user));
            }
        });

        // ?username=&peer=&offset=&limit= -> data: the messages between the two, newest first, offset newest skipped
        s.route("im/history", r -> {
            List<Map<String, Object>> page = new ArrayList<>();
            synchronized (st) {
                page.addAll(st.list("imHistory", pair(r.param("username"), r.param("peer"))));
            }
            Collections.reverse(page);
            int from = Math.min(Math.max(r.intParam("offset", 0), 0), page.size());
            int to = Math.min(from + Math.max(r.intParam("limit", 20), 0), page.size());
            return ok(page.subList(from, to), page.size());
        });

        // ?userId=&page=&limit= -> data: [{"userId","username",...}] the seed instructors of the user's area
        s.route("systemsetting-service/status", r -> {
            List<JsonObject> all = st.instructors(r.param("userId"));
            int limit = Math.max(r.intParam("limit", 10), 1);
            int from = Math.min((Math.max(r.intParam("page", 1), 1) - 1) * limit, all.size());
            return ok(all.subList(from, Math.min(from + limit, all.size())), all.size());
        });
    }

    private static List<Map<String, Object>> drain(Store st, String user) {
        synchronized (st) {
            List<Map<String, Object>> inbox = st.list("imInbox", String.valueOf(user));
            List<Map<String, Object>> out = new ArrayList<>(inbox);
            inbox.clear();
            return out;
        }
    }

    private static boolean known(Store st, String user) {
        if (user == null || user.isEmpty()) return false;
        if (st.user(user) != null) return true;
        for (JsonElement e : st.seedArray("instructors")) {
            if (user.equals(e.getAsJsonObject().get("userId").getAsString())) return true;
        }
        return false;
    }

    private static String pair(String a, String b) {
        return String.valueOf(a).compareTo(String.valueOf(b)) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** A field of a JSON body, else a query or form parameter. */
    private static String field(StubServer.Request r, String name) {
        String body = new String(r.body, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JsonElement v = StubServer.GSON.fromJson(body, JsonObject.class).get(name);
            if (v != null && !v.isJsonNull()) return v.getAsString();
        }
        return r.param(name);
    }
}
