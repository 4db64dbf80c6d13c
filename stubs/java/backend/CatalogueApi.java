package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in for the app's backend (see StandInServer): the catalogues the server owns for oral
 * calculation (J25: question bank, weekly templates, grades/terms/presses) and spoken homework
 * (J26: example video, textbook texts, homework templates). They are served from
 * PersonalState.catalogue, in the fields the app's parsers read; it is empty until something puts
 * entries there, so the lists are empty and a text is not found.
 */
class CatalogueApi {

    static void register(StandInServer server) {
        PersonalState state = server.store.personal;

        // Question banks (QuestionBank's fields) of the grade, term and press asked for.
        server.on("GET", "oralcalculation/question-bank-list", call -> {
            call.session();
            JsonArray list = new JsonArray();
            for (JsonObject bank : entries(state, "questionBanks")) {
                if (matches(bank, call, "grade") && matches(bank, call, "term") && matches(bank, call, "press")) {
                    list.add(bank);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", list.size());
            data.add("list", list);
            return SessionApi.data(data);
        });
        // Weekly templates (OralCalculationTemplate's fields) of the material and grade; a click is counted.
        server.on("POST", "oralcalculation/period/templates", call -> {
            call.session();
            JsonArray templates = new JsonArray();
            for (JsonObject template : entries(state, "oralTemplates")) {
                if (matches(template, call, "material") && matches(template, call, "grade")) {
                    templates.add(template);
                }
            }
            JsonObject data = new JsonObject();
            data.add("templates", templates);
            return SessionApi.data(data);
        });
        server.on("PUT", "oralcalculation/period/template-click/{}", call -> {
            call.session();
            JsonObject template = entries(state, "oralTemplates").stream()
                    .filter(entry -> call.segment(3).equals(FileApi.string(entry, "id"))).findFirst()
                    .orElseThrow(() -> new ApiError(404, 404, "模板不存在"));
            template.addProperty("clickTimes", (template.has("clickTimes") ? template.get("clickTimes").getAsInt() : 0) + 1);
            return new JsonObject();
        });
        server.on("GET", "oralcalculation/grade-press-config", call -> {
            call.session();
            JsonObject data = new JsonObject();
            for (String list : new String[] {"grades", "terms", "presses"}) {
                data.add(list, Messages.array(entries(state, list)));
            }
            return SessionApi.data(data);
        });

        server.on("GET", "aispeech/example/video", call -> {
            call.session();
            List<JsonObject> videos = entries(state, "exampleVideos");
            return SessionApi.data(videos.isEmpty() ? new JsonObject() : videos.get(0));
        });
        server.on("GET", "hanlinacademy/context/detail/v2/{}", call -> {
            call.session();
            JsonObject data = new JsonObject();
            data.add("textData", entries(state, "texts").stream()
                    .filter(entry -> call.segment(3).equals(FileApi.string(entry, "id"))).findFirst()
                    .orElseThrow(() -> new ApiError(404, 404, "课文不存在")));
            return SessionApi.data(data);
        });
        server.on("GET", "homework/template/list", call -> {
            call.session();
            JsonObject data = new JsonObject();
            data.add("templateList", Messages.array(entries(state, "spokenTemplates")));
            return SessionApi.data(data);
        });
    }

    private static List<JsonObject> entries(PersonalState state, String name) {
        return PersonalState.list(state.catalogue, name);
    }

    /** An entry fits a filter the call leaves empty, or names the entry's value. */
    private static boolean matches(JsonObject entry, Call call, String field) {
        return call.field(field).isEmpty() || call.field(field).equals(FileApi.string(entry, field));
    }
}
