package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (see StandInServer): the catalogues the server owns for oral
 * calculation (question bank, weekly templates, grades/terms/presses) and spoken homework
 * (example video, textbook texts, homework templates). They are served from
 * PersonalState.catalogue, in the fields the app's parsers read; it is empty until something puts
 * entries there, so the lists are empty and a text is not found, but for the oral calculation's
 * grades and question banks, which are made for what the app asks.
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
            if (list.size() == 0 && !call.field("grade").isEmpty()) {
                list.add(bank(server, call.field("grade"), call.field("term"), call.field("press")));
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
        // The catalogue's lists; else the grades of the user's classes and profile, the terms with the
        // current one first, and the press the app's tag picker names.
        server.on("GET", "oralcalculation/grade-press-config", call -> {
            Store.User user = call.user(call.session());
            JsonObject data = new JsonObject();
            for (String list : new String[] {"grades", "terms", "presses"}) {
                data.add(list, Messages.array(entries(state, list)));
            }
            if (entries(state, "grades").isEmpty()) {
                Set<String> grades = new LinkedHashSet<>();
                server.store.classes.rooms.values().stream().filter(room -> room.members.containsKey(user.id) && !room.grade.isEmpty())
                        .forEach(room -> grades.add(room.grade));
                grades.add(user.grade.isEmpty() ? "一年级" : user.grade);
                boolean first = java.time.LocalDate.now().getMonthValue() >= 8 || java.time.LocalDate.now().getMonthValue() == 1;
                data.add("grades", strings(grades));
                data.add("terms", strings(first ? Arrays.asList("上学期", "下学期") : Arrays.asList("下学期", "上学期")));
                data.add("presses", strings(Collections.singletonList("沪教版")));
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

    private static JsonArray strings(Collection<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    /**
     * A bank of forty sums for the grade (一年级: within 20, 二年级: within 100, higher: times tables and their divisions), the
     * same for the same grade, term and press, on the sheets they fill: one of the first twenty (a page) and one of all
     * forty (two pages), which the preview's switch names by their counts; the pages' pictures are kept in the file store.
     */
    static JsonObject bank(StandInServer server, String grade, String term, String press) {
        String id = Integer.toHexString((grade + "/" + term + "/" + press).hashCode());
        int level = "一二三四五六".indexOf(grade.isEmpty() ? '一' : grade.charAt(0)) + 1;
        Random random = new Random(id.hashCode());
        List<String> sums = new ArrayList<>();
        while (sums.size() < 40) {
            int a = random.nextInt(level <= 1 ? 11 : level == 2 ? 60 : 10);
            int b = random.nextInt(level <= 1 ? 10 : level == 2 ? 40 : 9) + 1;
            boolean plus = random.nextBoolean();
            sums.add(level <= 2 ? (plus ? a + "+" + b : (a + b) + "-" + b) + "=" : plus ? a + "×" + b + "=" : a * b + "÷" + b + "=");
        }
        JsonArray pages = new JsonArray();
        for (int page = 0; page < sums.size() / 20; page++) {
            pages.add(page(server, id + "-" + (page + 1), sums.subList(page * 20, page * 20 + 20)));
        }
        JsonObject bank = new JsonObject();
        bank.addProperty("id", id);
        bank.addProperty("title", grade + term + "口算");
        bank.addProperty("category", grade);
        bank.addProperty("description", String.join(" ", sums.subList(0, 3)) + " …");
        bank.add("questionItems", new JsonArray());
        for (int count = 1; count <= pages.size(); count++) {
            JsonObject item = new JsonObject();
            item.add("images", new JsonArray());
            for (int page = 0; page < count; page++) {
                item.getAsJsonArray("images").add(pages.get(page));
            }
            item.addProperty("questionCount", count * 20);
            bank.getAsJsonArray("questionItems").add(item);
        }
        bank.addProperty("grade", grade);
        bank.addProperty("term", term);
        bank.addProperty("press", press);
        return bank;
    }

    /** A page of twenty sums, two a row, its picture kept in the file store under the name; the image the app reads. */
    private static JsonObject page(StandInServer server, String name, List<String> sums) {
        BufferedImage sheet = new BufferedImage(600, 560, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = sheet.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 600, 560);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
        for (int i = 0; i < sums.size(); i++) {
            graphics.drawString(sums.get(i), 40 + i % 2 * 300, 50 + i / 2 * 52);
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(sheet, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.store.objects.put("oralcalculation/" + name + ".png", png.toByteArray());
        JsonObject image = new JsonObject();
        for (String size : new String[] {"url", "original", "thumbnail", "preview"}) {
            image.addProperty(size, server.baseUrl() + "/oralcalculation/" + name + ".png");
        }
        image.addProperty("width", 600);
        image.addProperty("height", 560);
        image.addProperty("size", png.size());
        return image;
    }

    private static List<JsonObject> entries(PersonalState state, String name) {
        return PersonalState.list(state.catalogue, name);
    }

    /** An entry fits a filter the call leaves empty, or names the entry's value. */
    private static boolean matches(JsonObject entry, Call call, String field) {
        return call.field(field).isEmpty() || call.field(field).equals(FileApi.string(entry, field));
    }
}
