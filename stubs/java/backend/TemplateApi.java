package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (see StandInServer): templates. Each user's quick comments
 * (added, edited, deleted, saved as a list), kept in Store.classes.commentTemplates. The message
 * templates of notices, topics, activities and surveys are a catalogue the server owns, read from
 * stubs/data/templates.json (each kind's templates by id, in the fields the app reads): listed in
 * groups by their tag, each with how many stored messages used it, and served whole when chosen.
 */
class TemplateApi {

    static void register(StandInServer server) {
        Store store = server.store;
        Classes classes = store.classes;

        JsonObject catalogue = catalogue();
        for (String kind : new String[]{"notice", "topic", "activity", "surveyv2"}) {
            JsonArray kindTemplates = catalogue.has(kind) ? catalogue.getAsJsonArray(kind) : new JsonArray();
            server.on("GET", kind + "/list/template/{}", call -> {
                call.session(call.segment(3));
                Map<String, JsonArray> groups = new LinkedHashMap<>();
                for (JsonElement element : kindTemplates) {
                    JsonObject template = element.getAsJsonObject();
                    String id = Messages.string(template, "id");
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    item.addProperty("templetName", Messages.string(template, "templetName"));
                    item.addProperty("useCount", store.classes.messages.byId.values().stream()
                            .filter(m -> id.equals(Messages.string(m.content, "templateId"))).count());
                    groups.computeIfAbsent(Messages.string(template, "tag"), k -> new JsonArray()).add(item);
                }
                JsonArray list = new JsonArray();
                groups.forEach((tag, items) -> {
                    JsonObject group = new JsonObject();
                    group.addProperty("tag", tag);
                    group.add("items", items);
                    list.add(group);
                });
                return SessionApi.data(SessionApi.data(list));
            });
            server.on("GET", kind + "/choice/template/{}/{}", call -> {
                call.session(call.segment(3));
                for (JsonElement element : kindTemplates) {
                    if (call.segment(4).equals(Messages.string(element.getAsJsonObject(), "id"))) {
                        return SessionApi.data(element.deepCopy());
                    }
                }
                throw new ApiError(404, 404, "模板不存在");
            });
        }

        server.on("GET", "commentTemplate/getAllComment/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            JsonArray list = new JsonArray();
            for (JsonObject template : templates(classes, userId)) {
                if (call.segment(3).equals(Messages.string(template, "type"))) {
                    list.add(template);
                }
            }
            return SessionApi.data(list);
        });
        server.on("POST", "commentTemplate/addComment/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            JsonObject template = new JsonObject();
            template.addProperty("id", String.valueOf(classes.nextId.getAndIncrement()));
            template.addProperty("createRole", call.user(session).role);
            template.addProperty("type", call.required("type"));
            template.addProperty("comment", call.required("comment"));
            List<JsonObject> list = templates(classes, session.userId);
            if ("1".equals(call.field("isTop"))) {
                list.add(0, template);
            } else {
                list.add(template);
            }
            return SessionApi.data(template);
        });
        server.on("POST", "commentTemplate/editComment/{}", call -> {
            JsonObject template = find(classes, call.session(call.segment(2)).userId, call.required("id"));
            template.addProperty("comment", call.required("comment"));
            return SessionApi.data(template);
        });
        server.on("POST", "commentTemplate/deleteComment/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            templates(classes, userId).remove(find(classes, userId, call.required("id")));
            return new JsonObject();
        });
        // The whole list in its new order, which replaces the user's templates of its kinds (the app keeps no id of a
        // comment it added, and sends it again without one); entries with deleteFlag set are dropped, entries without an
        // id (one the user added in the app, AddCustomCommentsDialog) are kept as new templates under new ids.
        server.on("POST", "commentTemplate/save", call -> {
            Store.Session session = call.session();
            String userId = session.userId;
            List<JsonObject> list = templates(classes, userId);
            List<JsonObject> saved = new ArrayList<>();
            JsonElement comments = call.body.get("commentList");
            for (JsonElement element : comments != null && comments.isJsonArray() ? comments.getAsJsonArray() : new JsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                String id = Messages.string(entry, "id");
                JsonObject template = id.isEmpty() ? null : list.stream()
                        .filter(t -> id.equals(Messages.string(t, "id"))).findFirst().orElse(null);
                if ("1".equals(Messages.string(entry, "deleteFlag"))) {
                    continue;
                }
                if (id.isEmpty() && !Messages.string(entry, "comment").isEmpty()) {
                    template = new JsonObject();
                    template.addProperty("id", String.valueOf(classes.nextId.getAndIncrement()));
                    template.addProperty("createRole", call.user(session).role);
                    template.addProperty("type", Messages.string(entry, "type"));
                }
                if (template == null) {
                    continue;
                }
                template.addProperty("comment", Messages.string(entry, "comment").isEmpty()
                        ? Messages.string(template, "comment") : Messages.string(entry, "comment"));
                saved.add(template);
            }
            for (JsonObject template : list) {
                boolean replaced = false;
                for (JsonElement element : comments != null && comments.isJsonArray() ? comments.getAsJsonArray() : new JsonArray()) {
                    replaced |= Messages.string(template, "id").equals(Messages.string(element.getAsJsonObject(), "id"))
                            || Messages.string(template, "type").equals(Messages.string(element.getAsJsonObject(), "type"));
                }
                if (!replaced) {
                    saved.add(template);
                }
            }
            list.clear();
            list.addAll(saved);
            JsonObject data = new JsonObject();
            data.addProperty("code", 0);
            return SessionApi.data(data);
        });
    }

    /** The message templates' catalogue (stubs/data/templates.json, from the project's folder); empty without it. */
    private static JsonObject catalogue() {
        java.nio.file.Path file = java.nio.file.Paths.get("stubs", "data", "templates.json");
        try {
            return java.nio.file.Files.exists(file) ? com.google.gson.JsonParser.parseString(
                    new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static List<JsonObject> templates(Classes classes, String userId) {
        return classes.commentTemplates.computeIfAbsent(userId, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    private static JsonObject find(Classes classes, String userId, String id) {
        for (JsonObject template : templates(classes, userId)) {
            if (id.equals(Messages.string(template, "id"))) {
                return template;
            }
        }
        throw new ApiError(404, 404, "评语不存在");
    }
}
