package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend (see StandInServer): the app centre (catalogue, the
 * user's home apps) and the XP packages. Packages are the stand-in's own: each
 * dir/<id>.zip of -Dbackend.xp=dir (or one added by publish) becomes a program, stored in the
 * file store (bucket "xprogram", served at /xprogram/<id>.zip) and offered as an app whose link
 * is <xp host>?params=xp://<id>. Also the leave program's unread-leave check.
 */
class AppCentreApi {

    static final String CATEGORY = "应用";

    static void register(StandInServer server) throws IOException {
        Store store = server.store;
        PersonalState state = store.personal;
        String dir = System.getProperty("backend.xp");
        File[] zips = dir == null ? null : new File(dir).listFiles((d, name) -> name.endsWith(".zip"));
        for (File zip : zips == null ? new File[0] : zips) {
            publish(server, zip.getName().replaceFirst("\\.zip$", ""), Files.readAllBytes(zip.toPath()), zip.lastModified());
        }
        // The programs the app's code opens by name (XpUrlConfig, ContentUtils), each with an empty
        // package (an empty main.js) unless one was given: the app runs to the page's start (Weex is
        // a stand-in). They are not apps of the catalogue.
        for (String id : new String[] {"ai-speech", "punch-report", "dakaduibi", "xueshengqingjia", "xcloud-bind-student",
                "teacher-assistant", "subject-material"}) {
            if (!state.programs.containsKey(id)) {
                ByteArrayOutputStream empty = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(empty)) {
                    zip.putNextEntry(new ZipEntry("main.js"));
                }
                program(server, id, empty.toByteArray(), System.currentTimeMillis());
            }
        }

        server.on("GET", "entry/app/all/{}", call -> {
            Store.User user = call.user(call.session());
            JsonArray apps = new JsonArray();
            synchronized (state.apps) {
                state.apps.forEach(apps::add);
            }
            JsonObject category = new JsonObject();
            category.addProperty("category", CATEGORY);
            category.add("apps", apps);
            JsonArray list = new JsonArray();
            list.add(category);
            JsonObject data = new JsonObject();
            data.add("schools", new JsonArray());
            data.addProperty("currentName", user.school);
            data.addProperty("currentId", -1);
            data.add("list", list);
            return SessionApi.data(data);
        });

        server.on("GET", "entry/app/home", call -> {
            Store.Session session = call.session();
            JsonArray apps = new JsonArray();
            PersonalState.list(state.homeApps, session.userId).forEach(apps::add);
            JsonObject data = new JsonObject();
            data.add("apps", apps);
            return SessionApi.data(data);
        });

        // Keeps the apps of the catalogue, in the order sent.
        server.on("POST", "entry/app/home", call -> {
            Store.Session session = call.session();
            List<JsonObject> home = new ArrayList<>();
            for (JsonElement element : call.body.getAsJsonArray("apps")) {
                JsonObject app = find(state, FileApi.string(element.getAsJsonObject(), "uniqueId"));
                if (app == null) {
                    throw ApiError.badRequest("应用不存在");
                }
                home.add(app);
            }
            state.homeApps.put(session.userId, home);
            return new JsonObject();
        });

        server.on("PUT", "entry/app/status/{}", call -> {
            call.session();
            if (find(state, call.segment(3)) == null) {
                throw ApiError.badRequest("应用不存在");
            }
            return new JsonObject();
        });

        // Leave requests live inside the leave package, which keeps none here.
        server.on("GET", "leave/have/unread/{}", call -> {
            store.classes.joined(call.segment(3), call.session().userId);
            JsonObject data = new JsonObject();
            data.addProperty("hasUnread", false);
            return SessionApi.data(data);
        });

        server.on("POST", "xprogram/info/{}", call -> {
            call.session(call.segment(2));
            JsonObject program = state.programs.get(call.required("id"));
            if (program == null) {
                throw new ApiError(404, 404, "小程序不存在");
            }
            return SessionApi.data(program.deepCopy());
        });
    }

    /** Stores a package and offers it in the catalogue; a new package of the same id replaces the old. */
    static void publish(StandInServer server, String id, byte[] zip, long time) {
        PersonalState state = server.store.personal;
        program(server, id, zip, time);
        JsonObject app = new JsonObject();
        app.addProperty("appName", id);
        app.addProperty("icon", "");
        // The app opens a link of the xp host's "?params=xp://<id>" form as that program (CommonUtils.getParamsAfterPrefix);
        // the host is the released one, which the app keeps as the links' prefix (HttpServerConfig).
        app.addProperty("url", "https://xp.classapp.example?params=xp://" + id);
        app.addProperty("uniqueId", id);
        app.addProperty("extraMsg", "");
        app.addProperty("category", CATEGORY);
        synchronized (state.apps) {
            state.apps.removeIf(old -> old.get("uniqueId").getAsString().equals(id));
            state.apps.add(app);
        }
    }

    /** Stores a package as the program of that id (xprogram/info). */
    private static void program(StandInServer server, String id, byte[] zip, long time) {
        server.store.objects.put("xprogram/" + id + ".zip", zip);
        String version;
        try {
            version = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(zip))).substring(0, 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        JsonObject program = new JsonObject();
        program.addProperty("id", id);
        program.addProperty("appId", id);
        program.addProperty("name", id);
        program.addProperty("logo", "");
        program.addProperty("version", version);
        program.addProperty("shortVersion", version);
        program.addProperty("url", server.baseUrl() + "/xprogram/" + id + ".zip");
        program.addProperty("cached", false);
        program.addProperty("createTime", time);
        program.addProperty("versionUpdateTime", time);
        server.store.personal.programs.put(id, program);
    }

    private static JsonObject find(PersonalState state, String uniqueId) {
        synchronized (state.apps) {
            for (JsonObject app : state.apps) {
                if (app.get("uniqueId").getAsString().equals(uniqueId)) {
                    return app;
                }
            }
        }
        return null;
    }
}
