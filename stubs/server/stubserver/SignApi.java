// Stands in for the backend's sign-in, sign-up, SMS and password-reset endpoints (sign/SignService.java).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.envelope;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.okMsg;

class SignApi {
    private static final String TEL = "^1[0-9]{10}$";
    private static final String MD5 = "^[0-9a-fA-F]{32}$";

    static void register(StubServer s) {
        Store st = s.store();

        s.route("register/getArea", r -> {
            long parentId = r.intParam("parentId", 0);
            List<JsonObject> areas = new ArrayList<>();
            for (JsonElement e : st.seedArray("areas")) {
                if (e.getAsJsonObject().get("parentId").getAsLong() == parentId) areas.add(e.getAsJsonObject());
            }
            return ok(areas, areas.size());
        });

        s.route("register/sms", r -> {
            String tel = r.param("tel");
            if (tel == null || !tel.matches(TEL)) return fail("2003", "手机号格式不正确");
            // No text message is sent, unlike the real SMS endpoint: the new 4-digit code is only
            // printed to standard output, where a tester reads it for sign-up or password reset.
            System.out.println("StubServer: SMS code for " + tel + ": " + st.newSmsCode(tel));
            return okMsg("验证码已发送", "验证码已发送");
        });

        s.route("login", r -> {
            String account = r.param("username"), password = r.param("password");
            if (account == null || password == null) return fail("2004", "用户名和密码不能为空");
            // the app appends the role marker "1" to the typed account
            if (account.endsWith("1")) account = account.substring(0, account.length() - 1);
            Map<String, Object> u = st.findUser(account);
            if (u == null || !password.equalsIgnoreCase((String) u.get("password"))) return fail("1004", "用户名或密码错误");
            r.startSession((String) u.get("userId"));
            Map<String, Object> data = new HashMap<>();
            data.put("userId", u.get("userId"));
            data.put("name", u.get("userName"));
            return okMsg("登录成功", data);
        });

        s.route("register/member", r -> {
            String userName = r.param("userName"), password = r.param("password"), tel = r.param("tel"),
                    orgId = r.param("orgId"), code = r.param("smsCode");
            if (empty(userName) || empty(password) || empty(tel) || empty(code)) return fail("2004", "待填项不可为空");
            if (!tel.matches(TEL)) return fail("2003", "手机号格式不正确");
            if (!password.matches(MD5)) return fail("2003", "密码格式错误");
            synchronized (st) {
                if (st.findUser(userName) != null || st.findUser(tel) != null) {
                    return envelope("10", "2002", "用户名已存在", null, null);
                }
                if (!code.equals(st.smsCode(tel))) return envelope("11", "6002", "验证码错误", null, null);
                JsonObject county = parseArea(st, orgId);
                if (county == null || st.area(county.get("parentId").getAsLong()) == null
                        || st.area(county.get("parentId").getAsLong()).get("parentId").getAsLong() == 0) {
                    return fail("2003", "请选择区域");
                }
                st.addUser(userName, tel, password.toLowerCase(), orgId);
                st.clearSmsCode(tel);
            }
            return okMsg("注册成功", "注册成功");
        });

        s.route("resetPassword", r -> {
            String password = r.param("newPassword"), code = r.param("smsCode"), tel = r.param("tel");
            if (empty(password) || empty(code) || empty(tel)) return fail("2004", "待填项不能为空");
            if (!password.matches(MD5)) return fail("2003", "密码格式错误");
            synchronized (st) {
                Map<String, Object> u = st.findUser(tel);
                if (u == null || !tel.equals(u.get("tel"))) return fail("2001", "该手机号未注册");
                if (!code.equals(st.smsCode(tel))) return fail("6002", "验证码错误");
                u.put("password", password.toLowerCase());
                st.clearSmsCode(tel);
            }
            return okMsg("重设密码成功", "重设密码成功");
        });
    }

    private static JsonObject parseArea(Store st, String id) {
        try {
            return st.area(Long.parseLong(id));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
