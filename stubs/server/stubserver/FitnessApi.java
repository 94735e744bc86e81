// Stands in for the backend's fitness endpoints (EquipmentInstructionService, HomeService.getEquipmentFeedbackLevel)
// and the equipment instruction pages.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

class FitnessApi {
    static final String INSTRUCTION_PAGE = "app/instructions.html";

    static void register(StubServer s) {
        Store st = s.store();

        s.route("equipment-service/equipment/scientific-fitness/getAllUseLevel",
                r -> ok(st.seedArray("useLevels"), st.seedArray("useLevels").size()));

        s.route("courseware-service/courseware/course/getPublishInstructionsByEquipmentType", r -> {
            String type = r.param("equipmentType");
            if (instruction(st, type) == null) return fail("2001", "暂无该器材的使用介绍");
            Map<String, Object> data = new HashMap<>();
            data.put("URL", StubServer.BASE + INSTRUCTION_PAGE + "?equipmentType=" + type);
            return ok(data);
        });

        s.route(INSTRUCTION_PAGE, r -> {
            JsonObject i = instruction(st, r.param("equipmentType"));
            if (i == null) return StubServer.Reply.html(HealthRecordApi.page("使用介绍", "<p>暂无该器材的使用介绍</p>"));
            return StubServer.Reply.html(HealthRecordApi.page(HealthRecordApi.esc(i.get("title").getAsString()),
                    "<p>" + HealthRecordApi.esc(i.get("content").getAsString()) + "</p>"));
        });
    }

    static JsonObject instruction(Store st, String type) {
        for (JsonElement e : st.seedArray("equipmentInstructions")) {
            if (e.getAsJsonObject().get("equipmentType").getAsString().equals(type)) return e.getAsJsonObject();
        }
        return null;
    }
}
