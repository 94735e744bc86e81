// Stands in for the backend's user-center endpoints (usercenter/UserCenterService.java): profile, head image upload,
// password, collections, feedback, instructor evaluation, dictionaries and log-out.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.authed;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.okMsg;

class UserCenterApi {
    /** Form fields of member/createOrUpdateMember that hold a dictionary key, with their dictionaries. */
    private static final String[][] DICT_FIELDS = {{"sex", "dict029"}, {"disabilityType", "dict031"}, {"disabilityLevel", "dict032"}};
    private static final String[] TEXT_FIELDS = {"nickName", "trueName", "cardNum", "medicalHistory"};

    static void register(StubServer s) {
        Store st = s.store();

        s.route("member/getBaseInfo", authed((r, uid) -> {
            Map<String, Object> data = new HashMap<>();
            synchronized (st) {
                Map<String, Object> u = st.user(uid);
                data.put("headImg", headUrl(u));
                data.put("score", 10 * st.records(uid).size());
                data.put("userName", u.get("nickName") != null ? u.get("nickName") : u.get("userName"));
            }
            return ok(data);
        }));

        s.route("member/getMemberByUserId", authed((r, uid) -> {
            Map<String, Object> d = new HashMap<>();
            synchronized (st) {
                Map<String, Object> u = st.user(uid);
                d.put("headImageUrl", headUrl(u));
                for (String k : new String[]{"userName", "tel", "nickName", "trueName", "birthday", "height", "weight", "medicalHistory"}) {
                    d.put(k, u.get(k));
                }
                d.put("areaName", st.areaName((String) u.get("orgId")));
                d.put("idNumber", u.get("cardNum"));
                d.put("sexValue", dictValue(st, "dict029", u.get("sex")));
                d.put("disabilityTypeValue", dictValue(st, "dict031", u.get("disabilityType")));
                d.put("disabilityLevelValue", dictValue(st, "dict032", u.get("disabilityLevel")));
            }
            return ok(d);
        }));

        s.route("member/createOrUpdateMember", authed((r, uid) -> {
            Map<String, Object> changes = new HashMap<>();
            for (String k : TEXT_FIELDS) {
                if (r.param(k) != null) changes.put(k, r.param(k));
            }
            for (String k : new String[]{"height", "weight"}) {
                if (r.param(k) == null) continue;
                int v = r.intParam(k, -1);
                if (v < 0) return fail("2003", "数值格式错误");
                changes.put(k, v);
            }
            for (String[] f : DICT_FIELDS) {
                if (r.param(f[0]) == null) continue;
                if (dictValue(st, f[1], r.param(f[0])) == null) return fail("2003", "选项不存在");
                changes.put(f[0], r.param(f[0]));
            }
            if (r.param("birthday") != null) {
                try {
                    SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
                    in.setLenient(false);
                    changes.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(in.parse(r.param("birthday"))));
                } catch (ParseException e) {
                    return fail("2003", "日期格式错误");
                }
            }
            if (changes.isEmpty()) return fail("2004", "没有要修改的资料");
            synchronized (st) {
                st.user(uid).putAll(changes);
            }
            return okMsg("修改成功", "修改成功");
        }));

        s.route("zuul/systemsetting-service/file/upload", authed((r, uid) -> {
            List<Map<String, Object>> files = new ArrayList<>();
            for (StubServer.Part p : r.parts) {
                Map<String, Object> f = new HashMap<>();
                String id = st.putFile(p.type, p.data);
                f.put("imgId", id);
                f.put("imgUrl", Store.fileUrl(id));
                files.add(f);
            }
            return files.isEmpty() ? fail("2004", "没有收到文件") : okMsg("上传成功", files);
        }));

        s.route("files", r -> {
            StubServer.Reply f = st.file(r.path.substring(r.path.lastIndexOf('/') + 1));
            return f != null ? f : new StubServer.Reply(404, "text/plain", "not found".getBytes());
        });

        s.route("modifyUserHeadPic", authed((r, uid) -> {
            if (r.param("fileId") == null || st.file(r.param("fileId")) == null) return fail("2001", "图片不存在");
            synchronized (st) {
                st.user(uid).put("headFileId", r.param("fileId"));
            }
            return okMsg("修改头像成功", "修改头像成功");
        }));

        s.route("user/updatePassward", authed((r, uid) -> {
            String oldPassword = r.param("oldPassword"), newPassword = r.param("newPassword");
            if (SignApi.empty(oldPassword) || SignApi.empty(newPassword)) return fail("2004", "密码不能为空");
            synchronized (st) {
                Map<String, Object> u = st.user(uid);
                if (!oldPassword.equalsIgnoreCase((String) u.get("password"))) return fail("1004", "原密码错误");
                u.put("password", newPassword.toLowerCase());
            }
            return okMsg("修改密码成功", "修改密码成功");
        }));

        s.route("out", r -> {
            r.endSession();
            return okMsg("退出成功", "退出成功");
        });

        s.route("systemsetting-service/userSave/listUserSavesByUserId", authed((r, uid) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> saved : st.list("collections", uid)) {
                    JsonObject a = HomeApi.article(st, (String) saved.get("articleId"));
                    Map<String, Object> row = HomeApi.articleFields(a);
                    if (a.has("imgUrl")) row.put("imgUrl", a.get("imgUrl").getAsString());
                    row.put("saveId", saved.get("saveId"));
                    rows.add(row);
                }
            }
            Collections.reverse(rows);
            return ok(rows, rows.size());
        }));

        s.route("systemsetting-service/dictionaryDatas/getAllDicationaryDatasByDictId", r -> {
            JsonArray dict = dictionary(st, r.param("dictId"));
            return dict == null ? fail("2001", "字典不存在") : ok(dict, dict.size());
        });

        s.route("systemsetting-service/feedback/createFeedback", authed((r, uid) -> {
            String theme = dictValue(st, "dict034", r.param("theme"));
            if (theme == null) return fail("2003", "请选择反馈主题");
            if (SignApi.empty(r.param("content"))) return fail("2004", "反馈内容不能为空");
            Map<String, Object> f = new HashMap<>();
            f.put("createTime", HomeApi.now());
            f.put("theme", theme);
            f.put("content", r.param("content"));
            f.put("state", "待处理");
            synchronized (st) {
                st.list("feedback", uid).add(f);
            }
            return okMsg("反馈成功", "反馈成功");
        }));

        s.route("systemsetting-service/feedback/listFeedbacksByUser", authed((r, uid) -> {
            List<Map<String, Object>> all;
            synchronized (st) {
                all = new ArrayList<>(st.list("feedback", uid));
            }
            if (!"false".equals(r.param("orderByCreateTimeDesc"))) Collections.reverse(all);
            int page = Math.max(1, r.intParam("pageNum", 1)), size = Math.max(1, r.intParam("pageSize", 20));
            List<Map<String, Object>> rows = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
            return ok(new ArrayList<>(rows), all.size());
        }));

        s.route("systemsetting-service/memberEval/insertMemberEval", authed((r, uid) -> {
            String insId = r.param("insId");
            boolean known = false;
            for (JsonObject ins : st.instructors(uid)) known |= ins.get("userId").getAsString().equals(insId);
            if (!known) return fail("2001", "指导员不存在");
            if (dictValue(st, "dict038", r.param("level")) == null) return fail("2004", "请选择评价等级");
            Map<String, Object> e = new HashMap<>();
            e.put("insId", insId);
            e.put("level", r.param("level"));
            e.put("content", r.param("content"));
            e.put("createTime", HomeApi.now());
            synchronized (st) {
                st.list("evaluations", uid).add(e);
            }
            return okMsg("评价成功", "评价成功");
        }));
    }

    private static String headUrl(Map<String, Object> u) {
        return u.get("headFileId") == null ? "" : Store.fileUrl((String) u.get("headFileId"));
    }

    static JsonArray dictionary(Store st, String dictId) {
        JsonElement d = dictId == null ? null : st.seed().getAsJsonObject("dictionaries").get(dictId);
        return d == null ? null : d.getAsJsonArray();
    }

    /** The display value of a dictionary key, or null. */
    static String dictValue(Store st, String dictId, Object key) {
        JsonArray dict = dictionary(st, dictId);
        for (int i = 0; dict != null && key != null && i < dict.size(); i++) {
            JsonObject e = dict.get(i).getAsJsonObject();
            if (e.get("DICTDATA_NAME").getAsString().equals(String.valueOf(key))) return e.get("DICTDATA_VALUE").getAsString();
        }
        return null;
    }
}
