package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend (see StandInServer): the personal bag and class files
 * (register an uploaded file or a folder, list, search, rename, move, delete), and the trash.
 * A deleted file goes to its deleter's trash with the folder's contents; recovering puts it back.
 * Class files are for the class's members. Sizes are the KB the app sends; a bag holds MAX_SIZE KB.
 */
class FileApi {

    static final long MAX_SIZE = 1024L * 1024;
    private static final int PAGE_SIZE = 20;

    static void register(StandInServer server) {
        PersonalState state = server.store.personal;

        StandInServer.Handler upload = call -> {
            Store.Session session = call.session(call.segment(2));
            JsonObject file = add(state, call, session.userId, call.body);
            JsonObject reply = file.deepCopy();
            reply.addProperty("usedSize", usedSize(state, file));
            reply.addProperty("maxSize", MAX_SIZE);
            return reply;
        };
        server.on("POST", "bag/uploadUserFile/{}", upload);
        server.on("POST", "bag/uploadClassroomFile/{}", upload);
        server.on("POST", "file/storage/{}", upload);

        // Registers the describers that have no id yet, and copies a file of another bag (the user's
        // bag's files picked into a class) into the one the describer names; answered as a bare array.
        StandInServer.Handler storage = call -> {
            Store.Session session = call.session(call.segment(2));
            JsonArray stored = new JsonArray();
            for (JsonElement element : call.body.getAsJsonArray("files")) {
                JsonObject describer = element.getAsJsonObject();
                JsonObject known = describer.has("id") ? state.files.get(describer.get("id").getAsString()) : null;
                known = known != null && string(known, "classroomId").equals(string(describer, "classroomId")) ? known : null;
                stored.add(known != null ? known : add(state, call, session.userId, describer));
            }
            return StandInServer.bare(stored);
        };
        server.on("POST", "bag/batchUserStorage/{}", storage);
        server.on("POST", "bag/batchClassroomStorage/{}", storage);

        server.on("GET", "bag/queryUserFiles/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            return page(call, files(state, "PRIVATE", session.userId, null, call.query.getOrDefault("parentDirectory", "")),
                    usedSize(state, "PRIVATE", session.userId, null));
        });
        server.on("GET", "bag/queryClassroomFiles/{}/{}", call -> {
            call.store.classes.joined(call.segment(3), call.session(call.segment(2)).userId);
            return page(call, files(state, "CLASSROOM", null, call.segment(3), call.query.getOrDefault("parentDirectory", "")),
                    usedSize(state, "CLASSROOM", null, call.segment(3)));
        });

        StandInServer.Handler find = call -> {
            Store.Session session = call.session(call.segment(2));
            String classroomId = call.field("classroomId");
            if (!classroomId.isEmpty()) {
                call.store.classes.joined(classroomId, session.userId);
            }
            String keyword = call.field("keyword").toLowerCase(Locale.ROOT);
            List<String> types = new ArrayList<>();
            if (call.body.has("allFileTypes")) {
                call.body.getAsJsonArray("allFileTypes").forEach(type -> types.add(type.getAsString().toLowerCase(Locale.ROOT)));
            }
            if (!call.field("fileType").isEmpty()) {
                types.add(call.field("fileType").toLowerCase(Locale.ROOT));
            }
            String type = classroomId.isEmpty() ? "PRIVATE" : "CLASSROOM";
            String userId = classroomId.isEmpty() ? session.userId : null;
            String roomId = classroomId.isEmpty() ? null : classroomId;
            List<JsonObject> found = files(state, type, userId, roomId, null)
                    .stream()
                    .filter(file -> !file.get("folder").getAsBoolean())
                    .filter(file -> file.get("name").getAsString().toLowerCase(Locale.ROOT).contains(keyword))
                    .filter(file -> types.isEmpty() || types.contains(file.get("fileType").getAsString().toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());
            return page(call, found, usedSize(state, type, userId, roomId));
        };
        server.on("POST", "bag/findUserFile/{}", find);
        server.on("POST", "bag/findClassroomFile/{}", find);

        StandInServer.Handler rename = call -> {
            Store.Session session = call.session(call.segment(2));
            JsonObject file = state.files.get(call.required("id"));
            if (file == null || !mayChange(call, session.userId, file)) {
                return SessionApi.successful(false);
            }
            file.addProperty("name", call.required("name"));
            file.addProperty("updateTime", call.now);
            return SessionApi.successful(true);
        };
        server.on("POST", "bag/renameUserFile/{}", rename);
        server.on("POST", "bag/renameClassroomFile/{}", rename);

        // Answers the ids that could not be moved: unknown ones and folders moved into themselves.
        server.on("POST", "bag/batch/move/file/{}", call -> {
            Store.Session session = call.session(call.segment(4));
            String directory = call.field("directory");
            JsonArray failed = new JsonArray();
            for (JsonElement id : call.body.getAsJsonArray("fileIds")) {
                JsonObject file = state.files.get(id.getAsString());
                if (file == null || !mayChange(call, session.userId, file) || within(state, directory, id.getAsString())) {
                    failed.add(id);
                } else {
                    file.addProperty("parentDirectory", directory);
                    file.addProperty("updateTime", call.now);
                }
            }
            JsonObject data = new JsonObject();
            data.add("errFileIds", failed);
            return SessionApi.data(data);
        });

        // The folders of one level, for the move picker.
        server.on("GET", "bag/folder", call -> {
            Store.Session session = call.session();
            String type = call.query.getOrDefault("storageType", "PRIVATE");
            JsonArray folders = new JsonArray();
            files(state, type, type.equals("PRIVATE") ? session.userId : null, call.query.get("classroomId"),
                    call.query.getOrDefault("parentDirectory", "")).stream().filter(file -> file.get("folder").getAsBoolean()).forEach(folders::add);
            JsonObject data = new JsonObject();
            data.add("bagFiles", folders);
            return SessionApi.data(data);
        });

        StandInServer.Handler delete = call -> {
            Store.Session session = call.session(call.segment(call.segments.length - 1));
            JsonObject last = null;
            for (JsonElement id : call.body.getAsJsonArray("fileIds")) {
                JsonObject file = state.files.get(id.getAsString());
                if (file != null && mayChange(call, session.userId, file)) {
                    toTrash(call.store, session.userId, file, call.now);
                    last = file;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("usedSize", last == null ? 0 : usedSize(state, last));
            reply.addProperty("maxSize", MAX_SIZE);
            return reply;
        };
        server.on("POST", "bag/deleteUserFile/{}", delete);
        server.on("POST", "bag/deleteClassroomFile/{}", delete);
        server.on("POST", "batch/delete/bag/file/{}", delete);

        // Newest first; the cursor is the number of entries already sent.
        server.on("POST", "bag/trash/trashList", call -> {
            Store.Session session = call.session(call.required("token"));
            List<JsonObject> mine = trash(state, session.userId);
            int from = (int) Math.min(mine.size(), SessionApi.parseLong(call.field("cursor"), 0));
            int to = (int) Math.min(mine.size(), from + SessionApi.parseLong(call.field("limit"), PAGE_SIZE));
            JsonArray entries = new JsonArray();
            for (JsonObject entry : mine.subList(from, to)) {
                JsonObject copy = entry.deepCopy();
                copy.remove("items");
                copy.remove("owner");
                entries.add(copy);
            }
            JsonObject data = new JsonObject();
            data.add("trashFile", entries);
            data.addProperty("cursor", to);
            data.addProperty("hasMore", to < mine.size());
            return SessionApi.data(data);
        });

        // Answered without code or message: the app reads such a body as success.
        server.on("POST", "bag/trash/deleteFiles", call -> {
            Store.Session session = call.session(call.required("token"));
            for (JsonElement id : call.body.getAsJsonArray("files")) {
                JsonObject entry = state.trash.get(id.getAsString());
                if (entry != null && entry.get("owner").getAsString().equals(session.userId)) {
                    state.trash.remove(id.getAsString());
                }
            }
            return StandInServer.bare(new JsonObject());
        });
        server.on("POST", "bag/trash/recoverFiles", call -> {
            Store.Session session = call.session(call.required("token"));
            for (JsonElement id : call.body.getAsJsonArray("files")) {
                JsonObject entry = state.trash.get(id.getAsString());
                if (entry != null && entry.get("owner").getAsString().equals(session.userId)) {
                    state.trash.remove(id.getAsString());
                    for (JsonElement item : entry.getAsJsonArray("items")) {
                        JsonObject file = item.getAsJsonObject();
                        // A file whose folder is gone comes back at the top level.
                        String parent = file.get("parentDirectory").getAsString();
                        if (!parent.isEmpty() && !state.files.containsKey(parent) && !contains(entry, parent)) {
                            file.addProperty("parentDirectory", "");
                        }
                        state.files.put(file.get("id").getAsString(), file);
                    }
                }
            }
            return StandInServer.bare(new JsonObject());
        });
    }

    /** Stores a file or folder from a MediaFileRequest or describer, as FileDescriberParser reads it. */
    private static JsonObject add(PersonalState state, Call call, String userId, JsonObject request) {
        JsonObject file = new JsonObject();
        String classroomId = string(request, "classroomId");
        String type = string(request, "storageType");
        if (type.isEmpty()) {
            type = classroomId.isEmpty() ? "PRIVATE" : "CLASSROOM";
        }
        if (type.equalsIgnoreCase("CLASSROOM")) {
            call.store.classes.joined(classroomId, userId);
        }
        String extension = string(request, "fileExtension");
        String fileType = string(request, "mediaType");
        if (fileType.isEmpty()) {
            fileType = string(request, "fileType").isEmpty() ? typeOf(extension) : string(request, "fileType");
        }
        Store.User user = call.store.usersById.get(userId);
        file.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        file.addProperty("name", string(request, "name"));
        file.addProperty("fileType", fileType.toUpperCase(Locale.ROOT));  // as the app names its types (MediaType)
        file.addProperty("folder", request.has("folder") && request.get("folder").getAsBoolean());
        file.addProperty("fileExtension", extension);
        file.addProperty("parentDirectory", string(request, "parentDirectory"));
        file.addProperty("sender", userId);
        file.addProperty("senderName", user == null ? "" : user.realname);
        file.addProperty("classroomId", classroomId);
        file.addProperty("url", string(request, "url"));
        file.addProperty("coverUrl", string(request, "coverUrl"));
        file.addProperty("storageType", type.toUpperCase(Locale.ROOT));
        file.addProperty("size", request.has("size") ? request.get("size").getAsLong() : 0);
        file.addProperty("createTime", call.now);
        file.addProperty("updateTime", call.now);
        state.files.put(file.get("id").getAsString(), file);
        return file;
    }

    private static String typeOf(String extension) {
        String ext = extension.toLowerCase(Locale.ROOT).replaceFirst("^\\.", "");
        if (ext.matches("jpe?g|png|gif|bmp|webp")) {
            return "image";
        }
        if (ext.matches("mp4|mov|3gp|avi|mkv")) {
            return "video";
        }
        if (ext.matches("mp3|aac|amr|wav|m4a")) {
            return "audio";
        }
        return ext.matches("docx?|xlsx?|pptx?|pdf") ? "document" : "other";  // as ContentUtils.getFileTypeCategory
    }

    static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** One folder level of a user's bag or a class's files (the top level's parent is ""), newest first; all levels when parent is null. */
    private static List<JsonObject> files(PersonalState state, String type, String userId, String classroomId, String parent) {
        return state.files.values().stream()
                .filter(file -> file.get("storageType").getAsString().equals(type))
                .filter(file -> userId == null || file.get("sender").getAsString().equals(userId))
                .filter(file -> classroomId == null || file.get("classroomId").getAsString().equals(classroomId))
                .filter(file -> parent == null || file.get("parentDirectory").getAsString().equals(parent))
                .sorted(Comparator.comparingLong((JsonObject file) -> file.get("createTime").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    /** The page of the query (from 1), in the flat form MediaListResponse reads, with the KB its bag holds. */
    private static JsonObject page(Call call, List<JsonObject> all, long usedSize) {
        int page = (int) Math.max(1, SessionApi.parseLong(call.query.get("page"), 1));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonArray files = new JsonArray();
        all.subList(from, to).forEach(files::add);
        JsonObject reply = new JsonObject();
        reply.add("bagFiles", files);
        reply.addProperty("hasMore", to < all.size());
        reply.addProperty("totalSize", all.size());
        reply.addProperty("nextPage", page + 1);
        reply.addProperty("usedSize", usedSize);
        reply.addProperty("maxSize", MAX_SIZE);
        return reply;
    }

    /** KB held by the bag the file is in: the sender's private bag or the file's class. */
    private static long usedSize(PersonalState state, JsonObject file) {
        boolean isPrivate = file.get("storageType").getAsString().equals("PRIVATE");
        String owner = file.get(isPrivate ? "sender" : "classroomId").getAsString();
        return usedSize(state, file.get("storageType").getAsString(), isPrivate ? owner : null, isPrivate ? null : owner);
    }

    /** KB held by a bag: a user's private one (classroomId null) or a class's (userId null). */
    private static long usedSize(PersonalState state, String type, String userId, String classroomId) {
        return files(state, type, userId, classroomId, null).stream().mapToLong(f -> f.get("size").getAsLong()).sum();
    }

    /** A private file is its owner's; a class file its sender's and the class teachers'. */
    private static boolean mayChange(Call call, String userId, JsonObject file) {
        if (file.get("sender").getAsString().equals(userId)) {
            return true;
        }
        Classes.Room room = call.store.classes.rooms.get(file.get("classroomId").getAsString());
        return file.get("storageType").getAsString().equals("CLASSROOM") && room != null && room.isTeacher(userId);
    }

    /** Whether folder is the file itself or lies below it. */
    private static boolean within(PersonalState state, String folder, String fileId) {
        for (String id = folder; id != null && !id.isEmpty(); ) {
            if (id.equals(fileId)) {
                return true;
            }
            JsonObject parent = state.files.get(id);
            id = parent == null ? null : parent.get("parentDirectory").getAsString();
        }
        return false;
    }

    /**
     * Moves a file, with a folder's contents, out of the bag into the deleter's trash; the entry
     * names its source (the bag or the class) and its deleter as the trash list shows them.
     */
    private static void toTrash(Store store, String userId, JsonObject file, long now) {
        PersonalState state = store.personal;
        JsonArray items = new JsonArray();
        List<JsonObject> pending = new ArrayList<>();
        pending.add(file);
        while (!pending.isEmpty()) {
            JsonObject item = pending.remove(0);
            state.files.remove(item.get("id").getAsString());
            items.add(item);
            for (JsonObject child : new ArrayList<>(state.files.values())) {
                if (child.get("parentDirectory").getAsString().equals(item.get("id").getAsString())) {
                    pending.add(child);
                }
            }
        }
        JsonObject entry = new JsonObject();
        for (String field : new String[] {"id", "name", "fileType", "folder", "fileExtension", "parentDirectory",
                "size", "coverUrl", "url"}) {
            entry.add(field, file.get(field));
        }
        Classes.Room room = store.classes.rooms.get(file.get("classroomId").getAsString());
        entry.addProperty("source", file.get("storageType").getAsString().equals("PRIVATE") ? "小书包"
                : room == null ? "班级文件" : room.name);
        entry.addProperty("deleter", store.usersById.get(userId).realname);
        entry.addProperty("deleteTime", now / 1000);
        entry.addProperty("owner", userId);
        entry.add("items", items);
        state.trash.put(file.get("id").getAsString(), entry);
    }

    private static List<JsonObject> trash(PersonalState state, String userId) {
        return state.trash.values().stream()
                .filter(entry -> entry.get("owner").getAsString().equals(userId))
                .sorted(Comparator.comparingLong((JsonObject entry) -> entry.get("deleteTime").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    private static boolean contains(JsonObject entry, String id) {
        for (JsonElement item : entry.getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
