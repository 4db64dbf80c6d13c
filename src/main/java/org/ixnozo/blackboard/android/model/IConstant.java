/*
 * Holds the app's shared constants, grouped into nested interfaces by purpose: bundle and intent
 * keys, request and result codes, share tags, MIME types, URL schemes, server addresses,
 * statistics event ids, option letters, a newest-first message comparator and a filename pattern.
 * Most fields are literals that callers copy in at compile time. The fields built from AppConfig,
 * POST_CONN or the screen width run once, when their interface is first initialized, so
 * AppConfig.instance and MainApplication must be ready by then. RENAME_RULE contains # notes and
 * padding, so it has to be compiled with Pattern.COMMENTS. It then rejects empty names, the
 * characters < > : " / \ | ? * and control codes, a trailing space or dot, and device names such
 * as CON or COM1.txt.
 */
package org.ixnozo.blackboard.android.model;

import com.ixravel.commons.AppConfig;
import com.ixravel.logic.model.Message;

import java.util.Comparator;

import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

/**
 * 声明一般使用的常量
 */
public interface IConstant {

    /**
     * String and int fields given literal values, or sums and concatenations of such values, are
     * compile-time constants. The compiler copies them into every caller, so reading one never
     * initializes the interface that holds it, and callers must be recompiled to see a new value.
     */
    String CLASSROOM_ID = "classroomId";
    String DEFAULT_SHARE_IMG = "https://school-app.example/Public/images/app_logo.png";
    String EVALUATE_END_URL = ".html";
    String EVALUATE_START_URL = "https://evaluate.school-app.example";
    String JUMP_PROMPT_URL = "https://mp.weixin.qq.com/s/Lx75zvohglx1smh7rxv7IQ";
    String MESSAGE = "message";
    String STUDENT = "student";
    /**
     * Reading this or any other non-literal field here initializes IConstant, which first
     * initializes POST_CONN. WEB_URL already ends in a slash, so the path is appended without one:
     * a base B gives B + "/registration/index.html".
     */
    String BLACKBOARD_REGISTER = POST_CONN.WEB_URL + "registration/index.html";
    /**
     * The server config is read once, during initialization, and later changes to it are not seen
     * through this field. If the call throws, initialization fails, and every later access to
     * these fields fails too, with NoClassDefFoundError.
     */
    String SEND_ACHIEVEMENT = AppConfig.instance.serverConfig().getUserScore();
    String ADD_LINK_USAGE_METHOD = AppConfig.instance.serverConfig().getUserLinkHelp();
    String ADD_TEACHER = POST_CONN.WEB_URL + "add-teacher/index.html";
    /**
     * Initializing IConstant evaluates all five non-literal fields in textual order, so even
     * reading only BLACKBOARD_REGISTER runs this screen-width lookup. The width is divided by 9
     * with the remainder dropped: 1080 gives 120 and 1079 gives 119. The result stays fixed
     * afterwards, so a later rotation or resize is not reflected.
     */
    int DEFAULT_COVER_SIZE = ScreenUtils.getScreenWidth(MainApplication.getInstance()) / 9;

    /**
     * 声明一般使用的常量
     */
    interface Config {
        int PAGE_SIZE = 18;
        int CLICK_RESPONSE_INTERVAL = 1000;
        /**
         * CLICK_RESPONSE_INTERVAL and REFRESH_MIN_INTERVAL share the value 1000 but are separate
         * constants, so either one can change without affecting the other.
         */
        int REFRESH_MIN_INTERVAL = 1000;

        /**
         * 以消息的时间戳降序排序
         */
        Comparator<Message> messageComparator = (o1, o2) -> {
            // Only the sign of the difference matters. If o1 is older the difference is negative,
            // and returning 1 places o1 after o2; otherwise -1 places it first, so the newest
            // message comes first. Example: stamps 100 and 200 compare to 1, so the 200 message
            // sorts ahead. Equal stamps give 0, and a stable sort keeps such messages in their
            // prior order.
            if (o1.getTimestamp() == o2.getTimestamp()) return 0;
            else return ((o1.getTimestamp() - o2.getTimestamp()) < 0) ? 1 : -1;
        };
    }

    /**
     * 声明一般使用的常量<br/>
     * 错误
     */
    interface Err {
        //上传图片失败
        String ERR_UPLOADIMAGE_FAILURE = "ERR_UPLOADIMAGE_FAILURE";
        //上传文件失败
        String ERR_UPLOADFILE_FAILURE = "ERR_UPLOADFILE_FAILURE";
    }

    /**
     * 声明一般使用的常量<br/>
     * 正则表达式
     */
    interface Regex {
        /**
         * 文件重命名时使用，禁止非法字符。
         */
        String RENAME_RULE = ""
                + "# Match a valid Windows filename (unspecified file system).          \n"
                + "^                                # Anchor to start of string.        \n"
                + "(?!                              # Assert filename is not: CON, PRN, \n"
                + "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n"
                + "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n"
                + "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n"
                + "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n"
                + "  (?:\\.[^.]*)?                  # followed by optional extension    \n"
                + "  $                              # and end of string                 \n"
                + ")                                # End negative lookahead assertion. \n"
                + "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n"
                + "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n"
                + "$                                # Anchor to end of string.            ";
    }

    /**
     * 声明一般使用的常量<br/>
     * intent跳转
     */
    interface IntentAction {
        /**
         * Extras are found by the exact text stored here. Sender and receiver should both refer to
         * the constant rather than to a retyped string.
         */
        String INTENT_ME_FROM_FEEDBACK = "INTENT_ME_FROM_FEEDBACK";
        //文件夹移动操作被选中的文件
        String INTENT_MOVED_FILES = "INTENT_MOVED_FILES";
        //文件夹移动操作对应的文件夹id
        String INTENT_MOVED_FOLDERID = "INTENT_MOVED_FOLDERID";
        //驳回原因
        String REASON_CONTENT = "REASON_CONTENT";
    }

    /**
     * 声明一般使用的常量<br/>
     * 分享
     */
    interface Share {
        String KEY_SHARE_TO = "KEY_SHARE_TO";
        String KEY_SHARE_ITEM = "KEY_SHARE_ITEM";
        String OUTSIDE_SHARE_TO_NOTIFY = "OUTSIDE_SHARE_TO_NOTIFY";
        /**
         * Matching uses the stored string, which here does not repeat the constant's name letter
         * for letter. Compare against OUTSIDE_SHARE_TO_CLASS_FILE itself rather than a
         * hand-written copy of its name.
         */
        String OUTSIDE_SHARE_TO_CLASS_FILE = "OUTSIDE_SHARE_TO_CLASSS_FILE";
        String OUTSIDE_SHARE_TO_SLIP = "OUTSIDE_SHARE_TO_SLIP";
        String OUTSIDE_SHARE_TO_BAG = "OUTSIDE_SHARE_TO_BAG";
        String INSIDE_SHARE_TO_NOTIFY = "INSIDE_SHARE_TO_NOTIFY";
        String INSIDE_SHARE_TO_SLIP = "INSIDE_SHARE_TO_SLIP";
    }

    /**
     * 声明一般使用的常量<br/>
     * SP存储比对的key
     */
    interface SP_KEY {
        //视频弹框草稿key
        String KEY_VIDEO_DRAFT = "KEY_VIDEO_DRAFT";
    }

    /**
     * 声明一般使用的常量<br/>
     * 长度限制
     */
    interface LENGTH {
        int DISPLAYNAME = 20;
    }

    /**
     * 声明一般使用的常量<br/>
     * Extra等bundle携带的公共字符串定义
     */
    interface BUNDLE_EXTRA {
        /**
         * Prefix for the keys built as EXTRA + suffix; USER_ID, for example, becomes
         * "extra_user_id". Such concatenations of literals are still compile-time constants and
         * get inlined like the plain literals.
         */
        String EXTRA = "extra_";
        String KEY = "extra_key";
        /**
         * OPEN_SCHEME and OPEN_HOST are bare words, with no "://" or slash. WEB's scheme fields,
         * by contrast, carry the separator.
         */
        String OPEN_SCHEME = "blackboard";
        String OPEN_HOST = "webopen";
        String KEY_NEED_FOR_RESULT = "KEY_NEED _FOR_RESULT";
        String KEY_NO_SHARE = "KEY_NO_SHARE";
        String KEY_NEED_BAG = "KEY_NEED_BAG";
        String KEY_NOTIFY_URL = "KEY_NOTIFY_URL";
        String KEY_DOWNLOADURL = "KEY_DOWNLOADURL";
        String KEY_FILE_TYPE = "KEY_FILE_TYPE";
        String KEY_MESSAGE = "KEY_MESSAGE";
        String KEY_MESSAGE_RESPONSE = "KEY_MESSAGE_RESPONSE";
        String KEY_CONTENT = "KEY_CONTENT";
        String KEY_TAG = "KEY_TAG";
        String USER_ID = EXTRA + "user_id";
        //当前用户在班级的身份
        String CLASS_IDENTITY = "class_identity";
        String RES_NAME = EXTRA + "res_name";
        String CLASS_ID = EXTRA + "class_id";
        String PHONE_NUM = EXTRA + "phone_num";
        String PASS_WORD = EXTRA + "pass_word";
        String USER_MODEL = "user";
        /**
         * Written out in full instead of built from EXTRA. It equals EXTRA + "CHOOSE_TEXT" today,
         * but it will not follow a change to EXTRA the way USER_ID and the other built keys do.
         */
        String CHOOSE_TEXT = "extra_CHOOSE_TEXT";
        //附件
        String KEY_ATTACH = "KEY_ATTACH";
        String KEY_CLASSROOM = "key_classroom";
        String KEY_ROLE = "KEY_ROLE";
        String KEY_IMAGE_LIST = "KEY_IMAGE_LIST";
        String SELECT_NUM = EXTRA + "select_num";
        /**
         * KEY_SIZE, like USER_MODEL and several other keys here, has no extra_ prefix. Putting two
         * extras with the same text into one Bundle keeps only the last value written.
         */
        String KEY_SIZE = "size";
        String KEY_VISIT_CLASSROOM_ID = "KEY_VISIT_CLASSROOM_ID";
        String KEY_WHETHER_TO_RETURN = "key_whether_to_return";


        /**
         * 0x1117 is 4375. Every int code in BUNDLE_EXTRA holds a different value: 100–103, 200,
         * 500, 501, 600, 1001–1006, 4369, 4372–4377, 4384–4393 and 4400–4402. Check this set
         * before adding a code.
         */
        int REQUEST_SCHOOL_SET = 0x1117;


        /**
         * 0x1117 + 2 = 4377. The value 4376 between this code and REQUEST_SCHOOL_SET belongs to
         * RESULT_SCHOOL_SET.
         */
        int REQUEST_SELECT_IMAGE = 0x1117 + 2;


        String ACCOUNT_TYPE = "account_type";

        //开启转发
        String IS_FORWARD = EXTRA + "is_forward";
        //只有自己可见
        String ONLY_SELF_CAN_SEE = EXTRA + "ONLY_SELF_CAN_SEE";
        String CLASS_NAME_INFO = "class_name_info";


        //一般
        int REQUEST_CODE = 200;
        /**
         * All custom result codes here are positive, for example 100 and 4372. None of them can
         * equal Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
         */
        int RESULT_CODE = 100;
        int REQUSET_CHAT_EDIT = 600;
        //模板
        int KEY_TEMPLATE_CODE = 4391;

        //一般，身份
        int REQUSET_CLASS_IDENTITY = 501;
        int CLASS_NAME_INFO_CODE = 500;
        //文件上传成功的广播
        String ACTION_FILE_UPLOAD_SUCCESS = "ACTION_BAG_UPLOAD_SUCCESS";
        int SURVEY_REQUEST_CODE = 103; // 返回到调查页面
        int REQUEST_IMAGE_ALBUMS = 1001; // 进入相册等待用户选择
        int REQUEST_IMAGE_ALBUM_CLOSE = 1005;
        int REQUEST_IMAGE_ALBUMS_OPTION = 1006;
        int RESULT_IMAGE_PREVIEW_PAGER = 102; // 返回到预览多张图片页面
        /**
         * 0x65 is 101, which sits next to RESULT_IMAGE_PREVIEW_PAGER (102) and SURVEY_REQUEST_CODE
         * (103).
         */
        int REQUEST_CODE_FROM_XP = 0x65;
        // 大图裁剪处理
        int REQUEST_CLIPPING_IMAGE = 1004;
        int REQUEST_CLASS_OUT = 1002;
        /**
         * 1001 + 2 = 1003, which fills the gap between REQUEST_CLASS_OUT (1002) and
         * REQUEST_CLIPPING_IMAGE (1004).
         */
        int REQUEST_UP_TEACHERT = 1001 + 2;
        /**
         * 0x1111 is 4369. The label, template and school-set results add 3, 4, 5 and 7 to it,
         * giving 4372, 4373, 4374 and 4376.
         */
        int REQUEST_SEND_GROWTH_RECORDER = 0x1111;
        /**
         * 0x1111 + 0x10 = 0x1121 = 4385. The offsets that follow derive 4384, 4386–4390, 4392 and
         * 4393 from it, and KEY_TEMPLATE_CODE is fixed at 4391 among them. Changing this base
         * moves all of them together.
         */
        int REQUEST_EDIT_IMAGE = 0x1111 + 0x10;
        /**
         * 4385 + 7 = 4392, one above KEY_TEMPLATE_CODE.
         */
        int REQUEST_EDIT_IMAGE_INNER = REQUEST_EDIT_IMAGE + 7;
        int RESULT_EDIT_IMAGE_SUCCESS = REQUEST_EDIT_IMAGE + 0x01;
        int RESULT_PREVIEW_IMAGE = REQUEST_EDIT_IMAGE + 0x02;
        //重置密碼結果返回
        int RESULT_RESET_PWD_SUCCESS = REQUEST_EDIT_IMAGE + 0x3;

        //首页，创建，修改班级标签
        int RESULT_ADD_LABEL = REQUEST_SEND_GROWTH_RECORDER + 0x3;
        int RESULT_CREATE_LABEL = REQUEST_SEND_GROWTH_RECORDER + 0x4;

        //首页，创建，模板
        int RESULT_TEMPLATE = REQUEST_SEND_GROWTH_RECORDER + 0x5;

        //学校设置
        int RESULT_SCHOOL_SET = REQUEST_SEND_GROWTH_RECORDER + 0x7;
        /**
         * 4385 + 8 = 4393, the highest value derived from REQUEST_EDIT_IMAGE.
         */
        int RESULT_COMMIT_ADVICE_SUCCESS = REQUEST_EDIT_IMAGE + 0x8;


        //家访删除成功
        int RESULT_HOME_VISIT_DELETE_SUCCESS = REQUEST_EDIT_IMAGE + 0x4;
        //转让班级成功
        int RESULT_MAKE_OVER_CLASS_SUCCESS = REQUEST_EDIT_IMAGE + 0x5;

        /**
         * 4385 - 1 = 4384, the only code in the block that lies below its base.
         */
        int RESULT_FOLLOW_TOGETHER_SUCCESS = REQUEST_EDIT_IMAGE - 1;
        /**
         * A separate block starts here at 4400, with the next two fields at 4401 and 4402. It sits
         * clear of the hex-based codes, which end at 4393.
         */
        int REQUEST_EDIT_IMAGE_GRAFFITI = 4400;
        int RESULT_EDIT_IMAGE_GRAFFITI_SUCCESS = 4400 + 1;
        int RESULT_COMPLETE_TEACHER_INFO = 4400 + 2;


    }

    /**
     * 声明一般使用的常量<br/>
     * 作为图片表示使用。
     */
    interface IMG {
        /**
         * 图形的mineType
         */
        String IMGS = "image/*";
        String IMG_JPG = "image/jpg";
        String IMG_JPEG = "image/jpeg";
        String IMG_PNG = "image/png";
        String IMG_GIF = "image/gif";
    }

    /**
     * 声明一般使用的常量<br/>
     * 作为协议表示使用。
     */
    interface WEB {
        /**
         * The scheme fields include "://", so a host can be appended directly and a startsWith
         * check covers the whole prefix. XIAOHEIBAN_DOMAIN is a bare name with no scheme or dots.
         */
        String XIAOHEIBAN_DOMAIN = "school-app";
        String IXNOZO_SCHEME = "schoolapp://";
        String HTTP_SCHEME = "http://";
        String HTTPS_SCHEME = "https://";
    }

    /**
     * 转发时选择目标的相关常量。
     */
    interface RELEASE {
        /**
         * The codes 444, 111, 222 and 333 differ from each other and from every int in
         * BUNDLE_EXTRA, so one result handler can test all of them without ambiguity.
         */
        int REQ_CODE_FORWARD = 444;
        //请求选择班级
        int FROM_SELECT_CLASS = 111;
        //请求选择老师
        int FROM_SELECT_TEACHER = 222;
        //请求选择班级成员（包括老师和家长）
        int FROM_SELECT_MEMBER = 333;

        String FROM_KEY = "from_key";

        //转发选择的目标列表，是来自班级
        String ORIGIN_FROM_CLASS = "origin_from_class";
    }

    /**
     * 网络请求相关地址。
     */
    interface POST_CONN {
        /**
         * URL_FILE_CONVERT, FILE and CLASS_ID are literals, so reading only these never calls
         * AppConfig. Reading any other field initializes POST_CONN, which calls serverConfig()
         * five times in textual order.
         */
        String URL_FILE_CONVERT = "https://convert.school-app.example/XDC";
        String FILE = "file";
        //当前服务器地址
        String WEB_URL = AppConfig.instance.serverConfig().getBaseAddress() + "/";
        /**
         * Everything after "/h5/#/" falls into the URL fragment, which a browser keeps on the
         * client and does not send to the server. A base B gives B + "/h5/#/" followed by the
         * route that callers append.
         */
        String NEW_WEB_URL = AppConfig.instance.serverConfig().getBaseNewWebAddress() + "/h5/#/";
        //下载地址
        String URL_DOWN_FILE = AppConfig.instance.serverConfig().getSourceUrlRoot();
        //成长服务地址
        String HOST_GROWTH = AppConfig.instance.serverConfig().getGrowthServiceUrlRoot();
        /**
         * Kept as a literal, unlike POST_CONN's other addresses. Its text differs from
         * BUNDLE_EXTRA.CLASS_ID, which is "extra_class_id".
         */
        String CLASS_ID = "classroom-id";
        String TEACHER_CIRCEL_URL = AppConfig.instance.serverConfig().getTeacherCircleUrl();
    }

    /**
     * 录音的颜色
     */
    interface AUDIO_TYPE {
        String RIGHT = "green"; // 自己发送的
        String LEFT = "blue"; // 接收到对方发送的
        String OTHER = "white";
    }

    /**
     * 不同状态图片的标志。
     */
    interface IMAGE_TYPE {
        /**
         * The three image kinds take 0, 1 and 2 in order, so each has its own distinct value.
         */
        int ADD_LOCAL = 0; // 添加本地图片
        int MSG_IMAGE_NET = 1; // 加载消息中的网络图片
        int IMAGE_NET = 2; // 其他网络图片
    }

    /**
     * 声明一般使用的常量<br />
     * 声明一般使用的常量<br />
     * 白板主APP 所有百度标记key
     */
    interface BAIDU_STATISTICS_ID {
        /**
         * Each value is the event id text that is passed on, and it is not always the constant
         * name in lower case; SECRET_AUTO_REMIND_FORGET, for example, holds
         * "pwd_auto_remind_forget". When tracing an event, search by its value.
         */
        String APP_USE_BLACK = "app_use_black";
        String APP_USE_WHITE = "app_use_white";
        String CLICK_USE_BLACK = "click_use_black";
        String CLICK_USE_WHITE = "click_use_white";
        String START_USER_LOGIN = "start_user_login";
        //主页
        //切换主页tab
        String TAB_CLASSROOM = "tab_classroom";
        String TAB_MESSAGE = "tab_message";
        String TAB_SLIP = "tab_slip";
        String TAB_GROWTH = "tab_growth";
        String TAB_ME = "tab_me";
        //添加班级
        String BTN_JOIN_CLASSROOM = "btn_join_classroom";
        String BTN_CREATE_CLASSROOM = "btn_create_classroom";
        //切换主页导航菜单
        String NAV_JOIN_CLASSROOM = "nav_join_classroom";
        String NAV_CREATE_CLASSROOM = "nav_create_classroom";
        String NAV_SLIP_CONTACT = "nav_slip_contact";
        String NAV_SLIP_SELECT_CONTACT = "nav_slip_select_contact";
        String NAV_GROWTH_FILTER = "nav_growth_filter";
        String NAV_GROWTH_CLASSROOM_FILTER = "nav_growth_classroom_filter";
        //进入个人中心
        String BTN_ME_INFO = "btn_me_info";
        String BTN_ME_EDIT_PORTRAIT_SUCCESS = "btn_me_edit_portrait_success";
        String BTN_ME_EDIT_DISPLAY_NAME_SUCCESS = "btn_me_edit_display_name_ok";
        String BTN_ME_EDIT_SECRET_SUCCESS = "btn_me_edit_password_success";
        String BTN_ME_LOGOUT_SUCCESS = "btn_me_logout_success";
        String BTN_ME_INVITE_CODE = "btn_me_invite_code";
        String BTN_ME_INVITE_CODE_SHARED_WECHAT = "btn_me_invite_code_share_wx";
        String BTN_ME_INVITE_CODE_SHARED_MOMENT = "btn_me_invite_code_share_wxm";
        String BTN_ME_INVITE_CODE_SHARED_QQ = "btn_me_invite_code_share_qq";
        String BTN_ME_INVITE_CODE_SHARED_QQ_ZONE = "btn_me_invite_code_share_qzone";
        String BTN_ME_INVITE_CODE_SHARED_SMS = "btn_me_invite_code_share_sms";
        String BTN_ME_APPLY_TRAIN = "btn_me_apply_train";
        String BTN_ME_NOTIFICATION = "btn_me_notification";
        String BTN_ME_GUIDE = "btn_me_guide";
        String BTN_ME_SETTING = "btn_me_setting";
        String ME_ABOUT_XHB_CLK_XHB_PREVIEW = "me_aboutxhb_clk_xhbpreview";
        String BTN_FEEDBACK = "btn_feedback";
        String BTN_ME_FAVORITE = "btn_me_favorite";
        String BTN_ME_FAVORITE_CANCEL = "btn_me_favorite_cancel";
        //========================================班级========================================
        //创建班级
        String NAV_CREATEROOM_ADD = "nav_classroom_add";
        //设置上班时间
        String NAV_SET_WORK_TIME = "nav_set_work_time";
        String BTN_SAVE_WORK_TIME = "btn_save_work_time";
        //添加班级成员
        String BTN_CLASSROOM_ADD_MEMBER = "btn_classroom_add_member";
        //班级管理员点击邀请
        String BTN_CLASSROOM_INVITE_MEMBER = "btn_classroom_invite_member";
        //班级成员(邀请功能)从已加入班级中邀请
        String BTN_CLASSROOM_INVITE_OTHER_CLZ = "btn_classroom_invite_other_clz";
        //班级成员(邀请功能)从联系人中邀请
        String BTN_CLASSROOM_INVITE_CONTACT = "btn_classroom_invite_contact";
        //班级成员(邀请功能)从微信邀请
        String BTN_CLASSROOM_INVITE_WECHAT = "btn_classroom_invite_wechat";
        //班级成员(邀请功能)从QQ邀请
        String BTN_CLASSROOM_INVITE_QQ = "btn_classroom_invite_qq";
        //班级成员(邀请功能)从分享下载APP
        String BTN_CLASSROOM_INVITE_DOWNLOAD_NOTICE = "btn_classroom_invite_download";
        //班级成员(邀请功能)填写邀请码
        String BTN_CLASSROOM_INVITE_PHONE_NUM = "btn_classroom_invite_phone_num";
        String BTN_CLASSROOM_SHARE_MEMBER = "btn_classroom_share_member";
        String BTN_CLASSROOM_SHARE_MEMBER_OK = "btn_classroom_share_member_ok";
        //班级信息(修改班级名字)
        String BTN_EDIT_CLASSROOM_NAME = "btn_edit_classroom_name";
        String BTN_CONFIRM_CLASSROOM_NAME = "btn_confirm_classroom_name";
        //班级成员(进入班级信息)
        String BTN_CLASSROOM_INFO = "btn_classroom_info";
        //班级成员(解散班级)
        String BTN_CLASSROOM_DISMISS = "btn_classroom_dismiss";
        //班级成员(已解散班级)
        String BTN_CLASSROOM_DISMISS_SUCCESS = "btn_classroom_dismiss_success";
        //班级成员(邀请家长使用APP)
        String BTN_DING_SMS = "btn_ding_sms";
        String BTN_DING_CALL = "btn_ding_call";
        String BTN_SHARED_FILE = "btn_shared_file";
        String BTN_GROWTH_BOTTOM_PHOTO = "btn_growth_bottom_photo";
        String BTN_GROWTH_BOTTOM_VIDEO = "btn_growth_bottom_video";
        String BTN_GROWTH_BOTTOM_CHALK = "btn_growth_bottom_chalk";
        String BTN_GROWTH_BOTTOM_QUALITY = "btn_growth_bottom_quality";
        String GROWTH_BANNER = "growth_banner";
        //=========文件相关处理统计=======
        String FOLDER_RENAME_SUCCESS = "folder_rename_success";
        String FOLDER_DELETE_SUCCESS = "folder_delete_success";
        String FOLDER_CREATE_SUCCESS = "folder_create_success";
        String FILE_DELETE_SUCCESS = "file_delete_success";
        String FILE_RENAME_SUCCESS = "file_rename_success";
        String FILE_UPLOAD_SUCCESS = "file_upload_success";
        String FILE_SEARCH = "file_search";
        String AUDIO_CLICK_SAVE_BAG = "audio_click_save_bag";
        String AUDIO_CLICK_CHOOSE = "audio_click_choose";
        String AUDIO_CLICK_DOWNLOAD = "audio_click_download";
        String VIDEO_CLICK_SAVE_BAG = "video_click_save_bag";
        String VIDEO_CLICK_CHOOSE = "video_click_choose";
        String VIDEO_CLICK_DOWNLOAD = "video_click_download";
        String VIDEO_PLAYER_DOWNLOAD = "video_player_download";
        //消息第一次引导
        String MSG_NOTICE_GUIDANCE = "msg_notice_guidance";
        String MSG_CHAT_GUIDANCE = "msg_chat_guidance";
        String MSG_ACTIVITY_GUIDANCE = "msg_activity_guidance";
        String MSG_SURVEY_GUIDANCE = "msg_survey_guidance";
        String MSG_VIDEO_GUIDANCE = "msg_video_guidance";
        String TIMETABLE_CHECK_APPROVED = "timetable_check_approved";
        String TIMETABLE_CHECK_DECLINED = "timetable_check_declined";
        String WITHDRAW_MSG_CLOSE = "withdraw_msg_close";
        String WITHDRAW_MSG_SUCCESS = "withdraw_msg_success";
        String SLIP_GUIDANCE = "slip_guidance";
        String SLIP_REVOKE_SUCCESS = "slip_revoke_success";
        String SLIP_DELETE_SUCCESS = "slip_delete_success";


        //进入消息
        String MAIN_MSG_CHALK = "main_msg_chalk";
        String SEND_MESSAGE_SINGLE_CLASS = "send_message_single_class";
        String SEND_MESSAGE_SOME_CLASSES = "send_message_some_classes";
        String SEND_MESSAGE_CLASS_AND_MEMBER = "send_message_class_and_member";
        String SEND_MESSAGE_SOME_MEMBERS = "send_message_some_members";
        String BTN_SETTING_ENCOURAGE = "btn_setting_encourage";
        String BTN_SETTING_CLEAR_CACHE = "btn_setting_clear_cache";

        /**
         * The stored text ends in "_ok" while the constant name ends in CONFIRM. Search by the
         * value when matching recorded events.
         */
        String BTN_SETTING_CLEAR_CACHECONFIRM = "btn_setting_clear_cache_ok";
        String ONE_ACTIVITY_SHARE = "btn_one_activity_share";//班级功能的分享
        String TEACHER_REWARD_SHARE = "btn_teacher_reward_share";
        String TEACHER_REWARD_MOMENT = "btn_teacher_reward_moment";
        String TEACHER_REWARD_WECHAT = "btn_teacher_reward_wechat";
        String TEACHER_REWARD_QQZONE = "btn_teacher_reward_qzone";
        String TEACHER_REWARD_QQ = "btn_teacher_reward_qq";
        String TEACHER_REWARD_SAVE = "btn_teacher_reward_save";

        String BTN_EDIT_BADGE = "btn_edit_badge";
        String BTN_JOIN_ACTIVITY = "btn_join_activity";
        String BTN_JOIN_CHAT = "btn_join_chat";
        String BTN_JOIN_SURVEY = "btn_join_survey";
        String REGISTER_ROLE_PARENT = "register_role_parent";
        String REGISTER_ROLE_STUDENT = "register_role_student";
        String REGISTER_ROLE_TEACHER = "register_role_teacher";
        String INVITED_CLZ_APPLY_JOIN = "invited_clz_apply_join";
        String USER_BAG_OPEN = "user_bag_open";
        String BTN_BADGE_SYSTEM = "btn_badge_system";
        String BTN_BADGE_ALBUM = "btn_badge_album";
        String CREATE_CLASS_SUCCESS_ID = "create_class_success";
        String CLZ_TO_ACTIVITY_CREATE = "clz_to_activity_create";
        String CLZ_TO_SURVEY_CREATE = "clz_to_survey_create";
        String CLZ_TO_CHAT_CREATE = "clz_to_chat_create";
        String CLZ_TO_NOTICE_CREATE = "clz_to_notice_create";
        String CLZ_TO_GROWTH = "clz_to_growth";
        String CLZ_MEM_SET_ADMIN = "clz_mem_set_admin";
        String SEND_MSG_SURVEY_SUCCESS_ID = "send_msg_survey_success";
        String SEND_MSG_ACTIVITY_SUCCESS = "send_msg_activity_success";
        String SEND_MSG_CHAT_SUCCESS_ID = "send_msg_chat_success";
        String PARTICIPATE_ACTIVITY_SUCCESS = "participate_activity_success";
        String JOIN_CLASS_SUCCESS_ID = "join_class_success";
        String ACTIVITY_SHARE = "btn_activity_share";
        String WEB_SHARE = "web_share";
        String MENU_CREATE_FOLDER = "menu_create_folder";

        String MENU_UPLOAD_FILE = "menu_upload_file";
        String SEND_SLIP_VIDEO_SUCCESS = "send_slip_video_success";


        String SEND_SLIP_DOC_SUCCESS = "send_slip_doc_success";
        String MEMBER_SHARE_PUNCH_TASK = "member_share_punch_task";
        String SHARE_PUNCH_TASK_TO_MOMENT = "share_punch_task_to_moment";
        String SHARE_PUNCH_TASK_TO_WECHAT = "share_punch_task_to_wechat";
        String SHARE_PUNCH_TASK_TO_QQ = "share_punch_task_to_qq";
        String SHARE_PUNCH_TASK_TO_QZONE = "share_punch_task_to_qzone";
        String SHARE_PUNCH_RESULT_AGAIN = "share_punch_result_again";
        String SHARE_PUNCH_RESULT_FIRST = "share_punch_result_first";
        String SHARE_PUNCH_RESULT_TO_MOMENT = "share_punch_result_to_moment";
        String SHARE_PUNCH_RESULT_TO_WECHAT = "share_punch_result_to_wechat";
        String SHARE_PUNCH_RESULT_TO_QQ = "share_punch_result_to_qq";
        String SHARE_PUNCH_RESULT_TO_QZONE = "share_punch_result_to_qzone";
        String WEB_SHARE_CLICK = "web_share_click";

        String CLASS_CODE_WECHAT_SHARE = "class_code_wechat_share";
        String CLASS_CODE_WECHATMOMENT_SHARE = "class_code_wechatmoments_share";
        String CLASS_CODE_QQ_SHARE = "class_code_qq_share";
        String CLASS_CODE_QZONE_SHARE = "class_code_qzone_share";
        String CLASS_CODE_SAVE_TO_PHONE = "class_code_save_to_phone";

        String CLASS_CLK_CANCEL = "class_clk_cancel";
        String CLASS_CLK_REMIND = "class_clk_remind";
        String BTN_FOLDER_CREATED = "btn_folder_created";
        String MENU_ADD_NOTICE = "menu_add_notice";
        String MENU_ADD_ACTIVITY = "menu_add_activit";
        String MENU_ADD_SCORE = "menu_add_score";

        String MENU_ADD_SURVEY = "menu_add_surve";
        String MENU_ADD_VIDEO = "menu_add_video";
        String MENU_ADD_CHAT = "menu_add_chat";

        String MENU_MESSAGE_FORWARD = "menu_message_forward";
        String MENU_MESSAGE_FAVORITE = "menu_message_favorite";
        String SEND_SLIP_SUCCESS = "send_slip_success";


        String MSG_NOTICE_CLK_READ = "msg_notice_clk_read";
        String MSG_NOTICE_CLK_LIKE = "msg_notice_clk_like";
        String MSG_NOTICE_CLK_DOUBT = "msg_notice_clk_doubt";
        String MSG_DELETE_SUCCESS = "msg_delete_success";
        String MSG_RECALL_SUCCESS = "msg_recall_success";
        String MSG_VIDEO_PLAY_SUCCESS_ID = "msg_video_play_success";
        String MENU_GROWTH_FILTER_ALL = "menu_growth_filter_all";
        String MENU_GROWTH_FILTER_SELF = "menu_growth_filter_self";
        String GROWTH_COMMENT = "growth_comment";
        String GROWTH_LIKE = "growth_like";
        String GROWTH_COMMENT_DEL = "growth_comment_del";
        String GROWTH_RECORD_DEL = "growth_record_del";
        String USER_PHONE_NUM_CHANGE = "user_phone_num_change";
        String GROWTH_QUALITY = "growth_quality";
        /**
         * The constant names use a double underscore, but the values take the form
         * growth_<kind>_send, so the names cannot be turned into the ids by a simple rule.
         */
        String SEND_GROWTH_AUDIO__SUCCESS = "growth_audio_send";
        String SEND_GROWTH_VIDEO__SUCCESS = "growth_video_send";
        String SEND_GROWTH_IMAGE__SUCCESS = "growth_image_send";
        String SEND_GROWTH_PRIVATE__SUCCESS = "growth_private_send";
        String GROWTH_SHARE = "btn_growth_share";
        String GROWTH_GUIDANCE = "growth_guidance";
        String SEND_MSG_VIDEO_SUCCESS_ID = "send_msg_video_success";
        String SEND_MSG_CHAT_VIDEO_SUCCESS = "send_msg_chat_video_success";
        String SEND_MSG_CHAT_DOC_SUCCESS = "send_msg_chat_doc_success";

        String WORKTIME_SET = "worktime_set";
        String WORKTIME_CANCEL = "worktime_cancel";
        String WORKTIME_CHANGE = "worktime_change";
        String CLASS_TIMETABLE_ENTRANCE = "class_timetable_entrance";
        String PUNCH_PARENTS_REWARD_SAVE = "btn_punch_parents_reward_save";
        String PUNCH_PARENTS_REWARD_SHARE = "btn_punch_parents_reward_share";
        String PUNCH_TEACHER_REWARD_SAVE = "btn_punch_teacher_reward_save";
        String PUNCH_TEACHER_REWARD_SHARE = "btn_punch_teacher_reward_share";
        String PUNCH_RESULT_POP_IMPROVE = "punch_result_pop_improve";
        String BTN_PUNCHTASKPOP_STU_IMPROVE = "btn_punchtaskpop_stu_improve";
        String PUNCH_POSTER_SHARE = "btn_punch_poster_share";
        String PUNCH_POSTER_SAVE = "btn_punch_poster_save";
        String BTN_PUNCHTASK_STU_IMPROVE = "btn_punchtask_stu_improve";
        String PUNCH_TASK_PARENTS_SHARE = "btn_punchtask_parents_share";
        String PUNCH_TASK_TEACHER_SHARE = "btn_punchtask_teacher_share";
        String BTN_PUNCHTASK_MY_IMPROVE = "btn_punchtask_myimprove";
        String SECRET_AUTO_REMIND_FORGET = "pwd_auto_remind_forget";
        String CLASS_TIMETABLE_CAMERA = "class_timetable_camera";
        String CLASS_PUCH_CLK_BANNER = "class_puch_clk_banner";
        String BTN_PUNCH_MYRECORD_SHARE = "btn_punch_myrecord_share";
        String TIMETABLE_PREVIEW_RESELECT = "timetable_preview_rechoose";
        String TIMETABLE_PREVIEW_UPLOAD = "timetable_preview_upload";
        String TIMETABLE_DISPLAY_RE_UPLOAD = "timetable_display_reupload";
        String TIMETABLE_UPLOAD_SEND_MESSAGE = "timetable_upload_sendmessage";
        String MSG_CHAT_SPEAK_SUCCESS = "msg_chat_speak_success";
        String MSG_ADDLINK_ENTRANCE = "msg_addlink_entrance";
        String MSG_ADDLINK_ADD = "msg_addlink_add";

        String SEND_MSG_SUCCESS_ID = "send_msg_success";
        String BTN_ME_EDIT_PORTRAIT = "btn_me_edit_portrait";
        String BTN_ME_EDIT_DISPLAY_NAME = "btn_me_edit_display_name";
        String BTN_ME_EDIT_SECRET = "btn_me_edit_password";
        String BTN_ME_EDIT_SCHOOL = "btn_me_edit_school";
        String BTN_ME_SELECT_SCHOOL = "btn_me_select_school";

        String MSG_PUNCH_CLK_BANNER = "msg_punch_clk_banner";

        String CREATE_CLASS_LIST_MESSAGE = "create_class_list_message";
        String CREATE_CLASS_LIST_INVITE = "create_class_list_invite";
        String CREATE_CLASS_LIST_FOLDER = "create_class_list_folder";

        String JOIN_CLASS_LIST_MESSAGE = "join_class_list_message";
        String JOIN_CLASS_LIST_FOLDER = "join_class_list_folder";

        String REGISTER_SUCCESS_ID = "register_success";

        String REG_INVITE_NUM_APPLY = "reg_invite_num_apply";
        String INVITE_NUM_FILL_NEXT = "invite_num_fill_next";
    }

    /**
     * 广播的action
     */
    interface BROADCAST_ACTION {
        /**
         * A broadcast receiver's filter matches an action by its exact text, so the sender and the
         * registration must both use this constant.
         */
        String USER_PROFILE_UPDATED = "action.user.profile.updated";
    }

    /**
     * 选项的key
     */
    interface OPTION_KEY {
        /**
         * Twelve option letters, A through L; each value is a single uppercase letter equal to the
         * constant's suffix.
         */
        String OPTION_KEY_A = "A";
        String OPTION_KEY_B = "B";
        String OPTION_KEY_C = "C";
        String OPTION_KEY_D = "D";
        String OPTION_KEY_E = "E";
        String OPTION_KEY_F = "F";
        String OPTION_KEY_G = "G";
        String OPTION_KEY_H = "H";
        String OPTION_KEY_I = "I";
        String OPTION_KEY_J = "J";
        String OPTION_KEY_K = "K";
        String OPTION_KEY_L = "L";
    }

}
