package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (see StandInServer): the state of the endpoints
 * (FileApi, ChatApi, ProfileApi, AppCentreApi, HomeworkApi, PunchApi, LiveApi, GrowthApi,
 * WeeklyApi, OralCalculationApi, SpokenApi), in memory. Records are kept as the JSON objects the app's parsers read.
 */
class PersonalState {

    /** Bag files and folders by id, private and class ones (FileDescriberParser's fields). */
    final Map<String, JsonObject> files = new ConcurrentHashMap<>();
    /** Deleted files by id (TrashFileParser's fields), with "owner" and the deleted files in "items". */
    final Map<String, JsonObject> trash = new ConcurrentHashMap<>();
    /** Homework results by id (HomeworkResultParser's fields, with homeworkId). */
    final Map<String, JsonObject> homeworkResults = new ConcurrentHashMap<>();
    /** Extra work added to homework, by homework id (ExtraMessage's fields, with readBy). */
    final Map<String, List<JsonObject>> extraHomework = new ConcurrentHashMap<>();
    /** What each user was told of about a message (CommentReplyMessage's fields), by user + "/" + message id, newest first. */
    final Map<String, List<JsonObject>> views = new ConcurrentHashMap<>();
    /** Punch-card check-ins by id (PunchResultParser's fields, with cardId and senderId). */
    final Map<String, JsonObject> punchResults = new ConcurrentHashMap<>();
    /** Oral-calculation photo checks per user, newest first (OralCalculationRecognitionResponse's and ImageBrief's fields). */
    final Map<String, List<JsonObject>> oralChecks = new ConcurrentHashMap<>();
    /** Wrongly answered sums per user, newest first (WrongQuestion's fields). */
    final Map<String, List<JsonObject>> oralWrongs = new ConcurrentHashMap<>();
    /** Oral-calculation result id -> exercise (message) id; the results are the messages' answers. */
    final Map<String, String> oralResults = new ConcurrentHashMap<>();
    /** Spoken practice evaluations by practice (oral) id, with sender. */
    final Map<String, JsonObject> spokenPractice = new ConcurrentHashMap<>();
    /** Live sessions by live (message) id. */
    final Map<String, LiveApi.Session> lives = new ConcurrentHashMap<>();
    /** Growth records by record id (in the form GrowthRecord reads, with classroomIds). */
    final Map<String, JsonObject> growthRecords = new ConcurrentHashMap<>();
    /** Per user, the growth praise and comments the user was told of, newest first. */
    final Map<String, List<JsonObject>> growthReplies = new ConcurrentHashMap<>();
    /** A user's own growth labels (GrowthLabelParser's fields). */
    final Map<String, List<JsonObject>> growthTags = new ConcurrentHashMap<>();
    /** Weekly works by record id (in the form GrowthActivity reads, with "voters"). */
    final Map<Long, JsonObject> works = new ConcurrentHashMap<>();
    /** Activity sign-up forms by activityId + "/" + userId. */
    final Map<String, JsonObject> applications = new ConcurrentHashMap<>();
    /** A parent's children by student id (Student's fields, with parentId and classroomIds). */
    final Map<String, JsonObject> students = new ConcurrentHashMap<>();
    /** Private chat messages, oldest first, by conversation key (see ChatApi.key). */
    final Map<String, List<JsonObject>> chats = new ConcurrentHashMap<>();
    /** user + "/" + participant -> the time up to which the user has read. */
    final Map<String, Long> readCursors = new ConcurrentHashMap<>();
    /** Conversations a user removed from the list: user/participant -> removal time. */
    final Map<String, Long> removedChattings = new ConcurrentHashMap<>();
    /** Customer-service mode per user ("AI" or "HUMAN"). */
    final Map<String, String> serviceStatus = new ConcurrentHashMap<>();
    /** Working-time setting of the paper slip per user, as the app sent it. */
    final Map<String, JsonObject> slipSettings = new ConcurrentHashMap<>();
    /** System notices per user, newest last (SystemNotificationParser's fields). */
    final Map<String, List<JsonObject>> notices = new ConcurrentHashMap<>();
    /** Feedback per user, oldest first (FeedbackAdvice's fields). */
    final Map<String, List<JsonObject>> feedback = new ConcurrentHashMap<>();
    /** Invite code per teacher. */
    final Map<String, String> inviteCodes = new ConcurrentHashMap<>();
    /** Lecture applications by mobile. */
    final Map<String, JsonObject> lectures = new ConcurrentHashMap<>();
    /** Home-screen apps per user, in the order saved. */
    final Map<String, List<JsonObject>> homeApps = new ConcurrentHashMap<>();
    /** The app centre's catalogue (AllAppsParser's fields). */
    final List<JsonObject> apps = new ArrayList<>();
    /** XP packages by program id: id, appId, name, logo, version, url, createTime (XpVersionInfo's fields). */
    final Map<String, JsonObject> programs = new ConcurrentHashMap<>();
    /** The growth columns' catalogue (GrowthColumnParser's fields). */
    final List<JsonObject> growthColumns = new ArrayList<>();
    /** Each user's test papers not yet published (TestPaper's fields). */
    final Map<String, List<JsonObject>> testPapers = new ConcurrentHashMap<>();
    /** The paper editor's subjects and grades (SectionConfig's key and value). */
    final JsonObject sectionConfig = new JsonObject();
    /** The catalogues the server owns, by name (see CatalogueApi). */
    final Map<String, List<JsonObject>> catalogue = new ConcurrentHashMap<>();
    /** Users who closed the banner above the punch templates. */
    final Set<String> closedPunchBanners = ConcurrentHashMap.newKeySet();

    static <T> List<T> list(Map<String, List<T>> map, String key) {
        return map.computeIfAbsent(key, k -> new ArrayList<>());
    }
}
