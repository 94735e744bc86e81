// Stands in for the backend's exercise-record endpoints (healthrecord/HealthRecordService.java,
// HealthAssessmentReportService.java, HomeService.addEquipmentFeedback) and the weekly report page.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.authed;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.okMsg;

class HealthRecordApi {
    static final String PATH = "equipment-service/equipment/scientific-fitness/";
    static final String REPORT_PAGE = "app/weekly.html";

    static void register(StubServer s) {
        Store st = s.store();

        s.route(PATH + "saveEquipmentUseData", authed((r, uid) -> {
            String type = r.param("equipmentType");
            if (SignApi.empty(type)) return fail("2004", "器材类型不能为空");
            Map<String, String> data = new LinkedHashMap<>();
            try {
                for (Map.Entry<String, JsonElement> e : StubServer.GSON.fromJson(r.param("dataArray"), JsonObject.class).entrySet()) {
                    data.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } catch (RuntimeException e) {
                return fail("2003", "运动数据格式错误");
            }
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("USE_ID", st.nextId("u"));
            rec.put("USE_TIME", HomeApi.now());
            rec.put("EQUIPMENT_TYPE", type);
            rec.put("EQUIPMENT_NAME", equipmentName(st, type));
            rec.put("USE_POSTURE", r.param("usePosture") == null ? "" : r.param("usePosture"));
            rec.put("level", r.param("level"));
            rec.put("body", r.param("body") == null ? "" : r.param("body"));
            rec.put("data", data);
            synchronized (st) {
                st.records(uid).add(rec);
            }
            return okMsg("上传成功", null);
        }));

        s.route(PATH + "getEquipmentUseRecordList", authed((r, uid) -> {
            int page = Math.max(1, r.intParam("page", 1)), count = Math.max(1, r.intParam("pageCount", 20));
            List<Map<String, Object>> all = newestFirst(st, uid);
            Map<String, List<Map<String, Object>>> days = new LinkedHashMap<>();
            for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
                Map<String, Object> rec = all.get(i), row = new LinkedHashMap<>();
                for (String k : new String[]{"USE_ID", "USE_TIME", "EQUIPMENT_TYPE", "EQUIPMENT_NAME"}) row.put(k, rec.get(k));
                days.computeIfAbsent(((String) rec.get("USE_TIME")).substring(0, 10), d -> new ArrayList<>()).add(row);
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> d : days.entrySet()) {
                Map<String, Object> day = new LinkedHashMap<>();
                day.put("date", d.getKey());
                day.put("record", d.getValue());
                data.add(day);
            }
            return ok(data, all.size());
        }));

        s.route(PATH + "getEquipmentUseRecord", authed((r, uid) -> {
            Map<String, Object> rec = null;
            for (Map<String, Object> m : newestFirst(st, uid)) {
                if (m.get("USE_ID").equals(r.param("useId"))) {
                    rec = m;
                    break;
                }
            }
            if (rec == null) return fail("2001", "记录不存在");
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : new String[]{"USE_ID", "USE_TIME", "EQUIPMENT_TYPE", "EQUIPMENT_NAME", "USE_POSTURE"}) d.put(k, rec.get(k));
            for (Map.Entry<String, String[]> item : dataItems(st, rec).entrySet()) {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("data_name", item.getValue()[0]);
                v.put("value", item.getValue()[2]);
                v.put("data_unit", item.getValue()[1]);
                d.put(item.getKey(), v);
            }
            Map<String, Object> feedBack = new LinkedHashMap<>();
            feedBack.put("levelStr", levelLabel(st, (String) rec.get("level")));
            feedBack.put("body", rec.get("body"));
            d.put("feedBack", feedBack);
            return ok(Collections.singletonList(d), 1);
        }));

        // a report keeps the user and the first of the seven days; its page reads the records again
        s.route("equipment-service/weekReportController/getWeekReportByUser", authed((r, uid) -> {
            String from = weekStart();
            for (Map<String, Object> rec : newestFirst(st, uid)) {
                if (((String) rec.get("USE_TIME")).compareTo(from) >= 0) {
                    String id = st.nextId("w");
                    Map<String, Object> report = new LinkedHashMap<>();
                    report.put("id", id);
                    report.put("userId", uid);
                    report.put("from", from);
                    synchronized (st) {
                        st.list("weekReports", "").add(report);
                    }
                    return ok(id);
                }
            }
            return ok(null);
        }));

        s.route(REPORT_PAGE, r -> {
            Map<String, Object> report = null;
            synchronized (st) {
                for (Map<String, Object> m : st.list("weekReports", "")) {
                    if (m.get("id").equals(r.param("weeklyId"))) report = m;
                }
            }
            if (report == null) return StubServer.Reply.html(page("运动健康评估报告", "<p>报告不存在</p>"));
            String uid = (String) report.get("userId"), from = (String) report.get("from");
            StringBuilder rows = new StringBuilder();
            Map<String, String[]> totals = new LinkedHashMap<>();
            Set<String> days = new HashSet<>();
            int times = 0;
            for (Map<String, Object> rec : newestFirst(st, uid)) {
                if (((String) rec.get("USE_TIME")).compareTo(from) < 0) continue;
                times++;
                days.add(((String) rec.get("USE_TIME")).substring(0, 10));
                rows.append("<tr><td>").append(rec.get("USE_TIME")).append("</td><td>").append(esc(rec.get("EQUIPMENT_NAME")))
                        .append("</td><td>").append(esc(rec.get("USE_POSTURE"))).append("</td><td>");
                for (Map.Entry<String, String[]> item : dataItems(st, rec).entrySet()) {
                    String[] v = item.getValue();
                    rows.append(esc(v[0])).append(" ").append(esc(v[2])).append(esc(v[1])).append("<br>");
                    String[] t = totals.computeIfAbsent(item.getKey(), k -> new String[]{v[0], v[1], "0"});
                    try {
                        t[2] = String.valueOf(Double.parseDouble(t[2]) + Double.parseDouble(v[2]));
                    } catch (NumberFormatException ignored) {
                    }
                }
                rows.append("</td><td>").append(esc(levelLabel(st, (String) rec.get("level")))).append("</td></tr>");
            }
            StringBuilder sum = new StringBuilder("<p>").append(from.substring(0, 10)).append(" 至 ").append(HomeApi.now().substring(0, 10)).append("：运动 ").append(times)
                    .append(" 次，").append(days.size()).append(" 天</p><ul>");
            for (String[] t : totals.values()) {
                sum.append("<li>").append(esc(t[0])).append(" 共 ").append(number(Double.parseDouble(t[2])))
                        .append(esc(t[1])).append("</li>");
            }
            sum.append("</ul><table border=\"1\"><tr><th>时间</th><th>器材</th><th>姿势</th><th>数据</th><th>反馈</th></tr>")
                    .append(rows).append("</table>");
            return StubServer.Reply.html(page("运动健康评估报告", sum.toString()));
        });
    }

    /** A copy of the user's records, newest first (by USE_TIME, then by upload order). */
    static List<Map<String, Object>> newestFirst(Store st, String uid) {
        List<Map<String, Object>> all;
        synchronized (st) {
            all = new ArrayList<>(st.records(uid));
        }
        Collections.reverse(all);
        all.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("USE_TIME")).reversed());
        return all;
    }

    /** Data key -> {name, unit, value} for a record: the seed items of its equipment type, else the uploaded keys. */
    @SuppressWarnings("unchecked")
    static Map<String, String[]> dataItems(Store st, Map<String, Object> rec) {
        Map<String, String> values = (Map<String, String>) rec.get("data");
        Map<String, String[]> items = new LinkedHashMap<>();
        JsonObject type = equipmentType(st, (String) rec.get("EQUIPMENT_TYPE"));
        if (type != null) {
            for (Map.Entry<String, JsonElement> e : type.getAsJsonObject("dataItems").entrySet()) {
                JsonObject item = e.getValue().getAsJsonObject();
                String v = values.get(e.getKey());
                items.put(e.getKey(), new String[]{item.get("data_name").getAsString(), item.get("data_unit").getAsString(), v == null ? "0" : v});
            }
        } else {
            for (Map.Entry<String, String> e : values.entrySet()) items.put(e.getKey(), new String[]{e.getKey(), "", e.getValue()});
        }
        return items;
    }

    static JsonObject equipmentType(Store st, String type) {
        for (JsonElement e : st.seedArray("equipmentTypes")) {
            if (e.getAsJsonObject().get("equipmentType").getAsString().equals(type)) return e.getAsJsonObject();
        }
        return null;
    }

    static String equipmentName(Store st, String type) {
        JsonObject t = equipmentType(st, type);
        return t == null ? type : t.get("name").getAsString();
    }

    /** The feedback level's label (seed useLevels), or "" for a level that is not one of them. */
    static String levelLabel(Store st, String level) {
        for (JsonElement e : st.seedArray("useLevels")) {
            if (e.getAsJsonObject().get("DICTDATA_NAME").getAsString().equals(level)) return e.getAsJsonObject().get("DICTDATA_VALUE").getAsString();
        }
        return "";
    }

    /** "yyyy-MM-dd 00:00:00" of the sixth day before today: the seven days end today. */
    static String weekStart() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -6);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:00:00";
    }

    static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
