// Stand-in engine behind JMessageClient (no SDK counterpart): talks HTTP/JSON to the replacement server's IM
// endpoints (stubs/server ImApi, 127.0.0.1:18080): login with hand-over of the messages kept while offline, send,
// a poll thread for messages received online, history newest first. Users and conversations are kept in memory.
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse;
import cn.jpush.im.android.b.c;
import cn.jpush.im.android.b.h;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

public final class ImCore {
    public static final String APP_KEY = "YOUR_JPUSH_APP_KEY";
    private static final String BASE = "http://127.0.0.1:18080/";
    private static final int NETWORK_ERROR = 871310;
    private static final int NOT_LOGGED_IN = 871300;
    private static final String TAG = "ImCore";
    private static final Gson GSON = new Gson();
    private static final ExecutorService NET = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "im-net");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicLong USER_IDS = new AtomicLong();
    private static final Map<String, h> USERS = new ConcurrentHashMap<>();
    private static final Map<String, c> CONVERSATIONS = new ConcurrentHashMap<>();
    private static volatile UserInfo me;
    private static volatile Thread poller;
    private static volatile Object pollerApp;

    private ImCore() {
    }

    public static h user(String userName) {
        return USERS.computeIfAbsent(userName, n -> new h(USER_IDS.incrementAndGet(), n, APP_KEY));
    }

    public static h userById(long userId) {
        for (h user : USERS.values()) {
            if (user.getUserID() == userId) {
                return user;
            }
        }
        return null;
    }

    public static c conversation(String userName, String appKey, boolean create) {
        if (userName == null || userName.isEmpty() || (appKey != null && !APP_KEY.equals(appKey))) {
            return null;
        }
        return create ? CONVERSATIONS.computeIfAbsent(userName, n -> new c(user(n))) : CONVERSATIONS.get(userName);
    }

    public static Message received(Conversation conversation, MessageContent content, long serverMessageId,
                                   long createTime, String fromName) {
        return new Message(conversation, content, MessageDirect.receive, MessageStatus.receive_success,
                serverMessageId, createTime, fromName);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        NET.execute(() -> {
            int code = 0;
            String desc = "Success";
            try {
                JsonObject body = new JsonObject();
                body.addProperty("username", userName);
                body.addProperty("password", password);
                body.addProperty("appKey", APP_KEY);
                JsonArray offline = call("im/login", body).getAsJsonArray();
                UserInfo self = user(userName);
                me = self;
                Map<Conversation, List<Message>> byConversation = new LinkedHashMap<>();
                for (JsonElement e : offline) {
                    Message m = toMessage(e.getAsJsonObject(), self);
                    byConversation.computeIfAbsent(m.conversation, k -> new ArrayList<>()).add(m);
                }
                for (Map.Entry<Conversation, List<Message>> e : byConversation.entrySet()) {
                    EventBus.getDefault().post(new OfflineMessageEvent(e.getKey(), e.getValue()));
                }
                startPolling();
            } catch (ImException e) {
                code = e.code;
                desc = e.getMessage();
            }
            cn.jpush.im.android.e.d.a(callback, code, desc);
        });
    }

    public static void logout() {
        me = null;
        poller = null;
    }

    public static void send(Message message) {
        message.status = MessageStatus.send_going;
        NET.execute(() -> {
            int code = 0;
            String desc = "Success";
            long id = 0L;
            try {
                UserInfo self = me;
                if (self == null) {
                    throw new ImException(NOT_LOGGED_IN, "user not logged in");
                }
                JsonObject body = new JsonObject();
                body.addProperty("from", self.getUserName());
                body.addProperty("fromName", message.fromName);
                body.addProperty("to", ((UserInfo) message.getTargetInfo()).getUserName());
                body.addProperty("appKey", APP_KEY);
                body.addProperty("text", ((TextContent) message.content).getText());
                id = call("im/send", body).getAsJsonObject().get("id").getAsLong();
            } catch (ImException e) {
                code = e.code;
                desc = e.getMessage();
            }
            int result = code;
            String resultDesc = desc;
            long serverMessageId = id;
            // The state changes on the main thread, right before the callback.
            new Handler(Looper.getMainLooper()).post(() -> {
                message.serverMessageId = serverMessageId;
                message.status = result == 0 ? MessageStatus.send_success : MessageStatus.send_fail;
                if (message.onSendComplete != null) {
                    message.onSendComplete.gotResult(result, resultDesc);
                }
            });
        });
    }

    /**
     * Unlike the SDK, which reads history from its local store, this blocks the calling thread
     * (usually the main thread) on an HTTP request that may take up to 5 s to connect plus 10 s to
     * read. It gives an empty list when no user is logged in or when anything fails.
     */
    public static List<Message> history(Conversation conversation, int offset, int limit) {
        UserInfo self = me;
        if (self == null) {
            return new ArrayList<>();
        }
        String path = "im/history?username=" + enc(self.getUserName()) + "&peer="
                + enc(((UserInfo) conversation.getTargetInfo()).getUserName()) + "&offset=" + offset + "&limit=" + limit;
        try {
            // Read on a worker thread: the app asks from the main thread.
            return NET.submit(() -> {
                List<Message> messages = new ArrayList<>();
                for (JsonElement e : call(path, null).getAsJsonArray()) {
                    messages.add(toMessage(e.getAsJsonObject(), self));
                }
                return messages;
            }).get();
        } catch (Exception e) {
            Log.w(TAG, "history: " + e);
            return new ArrayList<>();
        }
    }

    private static synchronized void startPolling() {
        // The loop ends on logout, or when the app it was started for is gone (a new Robolectric test).
        Object app = JMRTCInternalUse.getApplicationContext();
        if (poller != null && poller.isAlive() && pollerApp == app) {
            return;
        }
        pollerApp = app;
        Thread thread = new Thread(() -> {
            UserInfo self;
            while ((self = me) != null && poller == Thread.currentThread()
                    && app == JMRTCInternalUse.getApplicationContext()) {
                try {
                    String path = "im/poll?wait=2000&username=" + enc(self.getUserName());
                    for (JsonElement e : call(path, null).getAsJsonArray()) {
                        if (me == self) {
                            cn.jpush.im.android.common.a_2.a(0, "", toMessage(e.getAsJsonObject(), self));
                        }
                    }
                } catch (ImException e) {
                    Log.w(TAG, "poll: " + e.getMessage());
                    sleep(1000);
                }
            }
        }, "im-poll");
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    private static Message toMessage(JsonObject o, UserInfo self) {
        String from = o.get("from").getAsString();
        boolean out = from.equals(self.getUserName());
        Conversation conversation = conversation(out ? o.get("to").getAsString() : from, APP_KEY, true);
        TextContent content = new TextContent(o.get("text").getAsString());
        long id = o.get("id").getAsLong();
        long time = o.get("createTime").getAsLong();
        String fromName = o.has("fromName") && !o.get("fromName").isJsonNull() ? o.get("fromName").getAsString() : from;
        return out ? new Message(conversation, content, MessageDirect.send, MessageStatus.send_success, id, time, fromName)
                : received(conversation, content, id, time, fromName);
    }

    /** POST when body is given, else GET; returns data of the envelope {"result":"1","msg","msgCode","data"}. */
    private static JsonElement call(String path, JsonObject body) throws ImException {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            JsonObject r;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                r = GSON.fromJson(reader, JsonObject.class);
            }
            if (r == null || !"1".equals(r.get("result").getAsString())) {
                String msg = r == null || !r.has("msg") ? "no answer" : r.get("msg").getAsString();
                int code = r != null && r.has("msgCode") && !r.get("msgCode").isJsonNull() ? r.get("msgCode").getAsInt()
                        : NETWORK_ERROR;
                throw new ImException(code, msg);
            }
            return r.get("data");
        } catch (IOException | RuntimeException e) {
            throw new ImException(NETWORK_ERROR, String.valueOf(e));
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private static final class ImException extends Exception {
        final int code;

        ImException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
