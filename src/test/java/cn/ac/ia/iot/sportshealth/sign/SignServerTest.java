package cn.ac.ia.iot.sportshealth.sign;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.ac.ia.iot.healthlibrary.util.MD5Utils;
import cn.ac.ia.iot.sportshealth.AppTestBase;
import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The replacement server's rules that sign-up and sign-in branch on: wrong code, taken user, expired session. */
public class SignServerTest extends AppTestBase {
    private String cookie;

    @Test
    public void signUpRejectsAWrongCodeAndATakenUserAndKeepsTheCode() throws IOException {
        String tel = String.format("1370000%04d", System.nanoTime() % 10000);
        post("register/sms", "tel=" + tel);
        String code = server.store().smsCode(tel), md5 = MD5Utils.md5("secret1");
        String form = "userName=" + tel + "&password=" + md5 + "&tel=" + tel + "&orgId=310104&smsCode=";
        assertEquals("11", post("register/member", form + (code.equals("0000") ? "1111" : "0000")).get("result").getAsString());
        assertNull(server.store().findUser(tel));
        assertEquals("1", post("register/member", form + code).get("result").getAsString());
        post("register/sms", "tel=" + tel);
        assertEquals("10", post("register/member", form + server.store().smsCode(tel)).get("result").getAsString());
    }

    @Test
    public void aSessionUnusedLongerThanTheTimeoutAnswers1001() throws Exception {
        String name = newUser("secret1");
        assertEquals("1", post("login", "username=" + name + "1&password=" + MD5Utils.md5("secret1") + "&type=2&remember-me=0")
                .get("result").getAsString());
        assertNotNull(cookie);
        assertEquals("1", post("member/getBaseInfo", "").get("result").getAsString());
        long timeout = Store.sessionTimeoutMillis;
        Store.sessionTimeoutMillis = 50;
        try {
            Thread.sleep(100);
            JsonObject expired = post("member/getBaseInfo", "");
            assertEquals("0", expired.get("result").getAsString());
            assertEquals("1001", expired.get("msgCode").getAsString());
        } finally {
            Store.sessionTimeoutMillis = timeout;
        }
    }

    private JsonObject post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) {
            cookie = set.split(";")[0];
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return StubServer.GSON.fromJson(in, JsonObject.class);
        }
    }
}
