package com.ixravel.core.network;

/**
 * Host roots of one server environment: the API roots (service, growth, growth activity, trace),
 * the XP and web pages, the file root and the OSS storage.
 *
 * The system property {@link #BACKEND_PROPERTY} (e.g. "http://127.0.0.1:8900") points every root
 * of every environment at that one server (the XP host, a prefix of links only, stays); without it
 * only DEBUG does, at its default.
 */
public class HttpServerConfig {

    public static final String BACKEND_PROPERTY = "blackboard.backend";

    private static final String LOCAL_BACKEND = "http://127.0.0.1:8900";

    private final String serviceUrlRoot;
    private final String growthServiceUrlRoot;
    private final String growthActivityUrl;
    private final String traceHostUrl;
    private final String xProgramHost;
    private final String webAddress;
    private final String sourceUrlRoot;
    private final String endpoint;
    private final OssConfig ossImage;
    private final OssConfig ossAudio;
    private final OssConfig ossVideo;
    private final OssConfig ossFile;

    /**
     * A remote environment: hosts under classapp.example, with the given prefix ("dev-", "pre-" or
     * none), buckets served as their own domains.
     */
    private HttpServerConfig(String prefix) {
        serviceUrlRoot = "https://" + prefix + "api.classapp.example/";
        growthServiceUrlRoot = "https://" + prefix + "growth.classapp.example/";
        growthActivityUrl = "https://" + prefix + "activity.classapp.example/";
        traceHostUrl = "https://" + prefix + "trace.classapp.example/";
        xProgramHost = "https://" + prefix + "xp.classapp.example";
        webAddress = "https://" + prefix + "web.classapp.example";
        sourceUrlRoot = "https://" + prefix + "file.classapp.example/";
        endpoint = "https://" + prefix + "oss.classapp.example";
        ossImage = new OssConfig(prefix + "classapp-image", prefix + "image.classapp.example");
        ossAudio = new OssConfig(prefix + "classapp-audio", prefix + "audio.classapp.example");
        ossVideo = new OssConfig(prefix + "classapp-video", prefix + "video.classapp.example");
        ossFile = new OssConfig(prefix + "classapp-file", prefix + "file.classapp.example");
    }

    /**
     * Every root on one server (base without a trailing slash). The storage endpoint is the base
     * with a loopback IP named "localhost": for an IP host the OSS client takes the Host header from
     * a setting the app never sets, for a host name it puts objects at endpoint/object. The bucket
     * domains are base/bucket, where the server serves the objects too. The XP host is no root the
     * app asks: it is the prefix of the app's own links ("<host>?params=xp://..." or "flutter://...",
     * which ClassDetailActivity builds on the released host), so it stays that host.
     */
    private HttpServerConfig(String base, boolean single) {
        serviceUrlRoot = base + "/api/";
        growthServiceUrlRoot = base + "/growth/";
        growthActivityUrl = base + "/activity/";
        traceHostUrl = base + "/trace/";
        xProgramHost = "https://xp.classapp.example";
        webAddress = base + "/web";
        sourceUrlRoot = base + "/files/";
        endpoint = base.replaceFirst("://127\\.0\\.0\\.1(?=[:/]|$)", "://localhost");
        String host = base.substring(base.indexOf("://") + 3);
        ossImage = new OssConfig("image", host + "/image");
        ossAudio = new OssConfig("audio", host + "/audio");
        ossVideo = new OssConfig("video", host + "/video");
        ossFile = new OssConfig("file", host + "/file");
    }

    public String getServiceUrlRoot() {
        return serviceUrlRoot;
    }

    public String getGrowthServiceUrlRoot() {
        return growthServiceUrlRoot;
    }

    public String getGrowthActivityUrl() {
        return growthActivityUrl;
    }

    public String getTraceHostUrl() {
        return traceHostUrl;
    }

    public String getXProgramHost() {
        return xProgramHost;
    }

    /**
     * Web base without a trailing slash; callers add "/" and the page path.
     */
    public String getBaseAddress() {
        return webAddress;
    }

    /**
     * Callers add "/h5/#/".
     */
    public String getBaseNewWebAddress() {
        return webAddress;
    }

    /**
     * Root that relative file keys are appended to.
     */
    public String getSourceUrlRoot() {
        return sourceUrlRoot;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public OssConfig getOssImage() {
        return ossImage;
    }

    public OssConfig getOssAudio() {
        return ossAudio;
    }

    public OssConfig getOssVideo() {
        return ossVideo;
    }

    public OssConfig getOssFile() {
        return ossFile;
    }

    public String getPrivacyPolicyUrl() {
        return page("privacy-policy/2");
    }

    public String getTeacherCircleUrl() {
        return page("teacher-circle");
    }

    public String getUserScore() {
        return page("user-score");
    }

    public String getUserLinkHelp() {
        return page("link-help");
    }

    /**
     * Callers append "?device=…&code=…&userId=…". The page of the class invite links
     * (ApplicationHelper.shareClassInvite), which the app's scanner reads (ClassroomFacade.extractInviteCode).
     */
    public String getJoinClassHtmlHeadUrl() {
        return page("add-class");
    }

    public String getOralCalculateFeedbackUrl(String imgId) {
        return page("oral-calculate/feedback?imgId=" + imgId);
    }

    public String getOralCalculateHelpUrl() {
        return page("oral-calculate/help");
    }

    public String getUSchoolCloud() {
        return page("u-school-cloud");
    }

    public String getMemberSharePunchResultsUrl(String token, String punchCardId) {
        return page("punch-share?token=" + token + "&punchCardId=" + punchCardId);
    }

    /** The punch card as its teacher shares it. */
    public String getTeacherSharePunchCardUrl(String token, String punchCardId) {
        return page("punch-card-share?token=" + token + "&punchCardId=" + punchCardId);
    }

    /** A growth record shared by its author. */
    public String getShareGrowthUrl(String recordId, String token) {
        return page("growth-share?recordId=" + recordId + "&token=" + token);
    }

    /** A growth record of an activity shared by another member. */
    public String getShareActivityRecordUrl(String recordId, String token) {
        return page("activity-record-share?recordId=" + recordId + "&token=" + token);
    }

    public String getShareActivityUrl(String messageId, String token) {
        return page("activity-share?messageId=" + messageId + "&token=" + token);
    }

    public String getTeacherSharePunchResultsUrl(String token, String punchCardId, String taskId) {
        return page("punch-share?token=" + token + "&punchCardId=" + punchCardId + "&taskId=" + taskId);
    }

    /** The guide page of a part of the app (a publish kind, private messages, templates), which ConnectTextView opens. */
    public String getGuideUrl(String category) {
        return page("guide/" + category);
    }

    public String getUploadFileHelpUrl() {
        return page("upload-file-help");
    }

    public String getQuickFigureOutUrl() {
        return page("quick-figure-out");
    }

    public String getDownloadAppUrl() {
        return page("download");
    }

    /**
     * The live-class SDK's app id; a placeholder like the push SDKs' keys.
     */
    public String getAgoraAppId() {
        return "YOUR_AGORA_APP_ID";
    }

    private String page(String path) {
        return webAddress + "/h5/#/" + path;
    }

    /**
     * The server environments; the chosen one is stored by AppPreferences (default RELEASE).
     */
    public enum Environment {
        DEBUG("本地调试", "debug", null),
        DEV("开发环境", "dev", "dev-"),
        PRE("预发布环境", "pre", "pre-"),
        RELEASE("正式环境", "release", "");

        private final String name;
        private final String xpEnvName;
        private final String prefix;

        Environment(String name, String xpEnvName, String prefix) {
            this.name = name;
            this.xpEnvName = xpEnvName;
            this.prefix = prefix;
        }

        /**
         * Name shown in the environment dialog; each is distinct, since the dialog matches by it.
         */
        public String getName() {
            return name;
        }

        public String getXpEnvName() {
            return xpEnvName;
        }

        /**
         * Built on each call, so a property set later (as tests do) takes effect.
         */
        public HttpServerConfig getHttpServerConfig() {
            String backend = System.getProperty(BACKEND_PROPERTY);
            if (backend != null && !backend.isEmpty()) {
                return new HttpServerConfig(backend, true);
            }
            return prefix == null ? new HttpServerConfig(LOCAL_BACKEND, true) : new HttpServerConfig(prefix);
        }
    }
}
