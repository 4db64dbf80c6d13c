/*
 * Maps a screen or component name to an integer key, with a separate set of names for Android and
 * iOS devices. The static block registers each entry through add, which appends the Android names,
 * the iOS names and the key to three lists at the same position, so one index identifies one entry
 * in all three. A lookup reads the device type from AppConfig and scans that platform's list. It
 * splits each stored string on the separator and returns the key at the first position where a
 * token matches the given name, or null when none matches.
 */
package com.ixravel.logic.statistics.module;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.StatisticTracker;

import java.util.ArrayList;
import java.util.List;

public class Config {

    /**
     * Separator between several names packed into one stored string. query splits on it, and
     * because a semicolon has no special meaning in a regular expression, String.split treats it
     * literally.
     */
    private static final String SPLIT = ";";

    /**
     * Android names for each entry, with indexes aligned to iosNs and keys. Only add writes to
     * these lists, so all three keep the same size.
     */
    private static final List<String> androidNs = new ArrayList<>();
    /**
     * iOS names for each entry, aligned with androidNs and keys by index. The string at one index
     * may hold more or fewer names than the Android string there, since each side is split on its
     * own.
     */
    private static final List<String> iosNs = new ArrayList<>();
    /**
     * Key returned for the entry at the same index. A lookup uses only the index, so the numeric
     * order of the keys plays no part.
     */
    private static final List<Integer> keys = new ArrayList<>();

    static {
        // Registration order matters because lookups return the first matching index. When a name
        // is listed under two keys, the earlier add wins.
        add("FastLoginActivity", "LoginWithAuthCodeViewController", 20023);
        add("VoiceCodeLoginActivity", "VoiceCodeLoginActivity", 20024);
        add("LoginActivity", "LoginWithAccountViewController", 20025);
        add("ResetVerificationPasswordActivity", "LoginForgotPasswordViewController", 20026);
        add("RegisterSelectedIdentityActivity", "RegisterWithTypeViewController", 20027);
        add("ApplyInviteCodeActivity", "ApplyForTeacherInvitationCodeController", 20028);
        // Two iOS names joined by SPLIT become two tokens. Either
        // TeacherRegisterSuccessViewController or NameSettingViewController resolves to 20029 on
        // iOS, while on Android only ClassAddActivity does.
        add("ClassAddActivity", "TeacherRegisterSuccessViewController" + SPLIT +
                "NameSettingViewController", 20029);
        add("ClassAttributeSetActivity", "ClassroomAttributesViewController", 20030);
        add("ScrollGuideActivity", "LoginGuideViewController", 20031);
        // The shared form and action-sheet controller names carry the key as a suffix, as in
        // FormViewController20032. Each token is compared to the looked-up name as a whole, so
        // every suffixed name stays tied to exactly one entry.
        add("SendNoticeActivity" + SPLIT +
                        "SendNoticeActivity#ReleaseNoticeFragment" + SPLIT + "ShareNoticeActivity",
                "PublishNoticeMessageViewController" + SPLIT + "FormViewController20032" + SPLIT + "ActionSheetViewController20032", 20032);
        add("ClassInviteActivity" + SPLIT + "ClassInviteActivity#BottomDialog", "MemberInviteViewController", 20033);
        add("ClassNoticeBillActivity", "FamilySchoolLetterOfNoticeViewController" + SPLIT + "ActionSheetViewController20034", 20034);
        add("ClassQrActivity", "QRCodeInviteViewController" + SPLIT + "ActionSheetViewController20035", 20035);
        add("InviteByContactsActivity", "PhoneAddressViewController", 20036);
        add("InputPhoneInvitationActivity", "InviteWithPhoneNumberViewController", 20037);
        // AddTeacherViewController is also listed under 20073. Because this entry is added first,
        // an iOS lookup of that name returns 20038 and never reaches the later entry.
        add("MsgContactActivity#MsgContactFragment", "AddTeacherViewController", 20038);
        add("ClassJoinActivity1", "JoininClassroomViewController", 20039);
        // JoinWithRelationshipViewController appears again under 20104. An iOS lookup finds this
        // earlier entry first and returns 20040.
        add("SetMyNameActivity", "JoinWithRelationshipViewController", 20040);
        // MainActivity and several MainActivity# names each form their own token.
        // MainActivity#MainFragment gives 20041, while MainActivity#UserFragment is not among
        // them, so it falls through to its own entry and gives 20071. The iOS side also lists
        // NoticeClassificationViewController and the other classification controllers. Because
        // this entry is registered before 20042 through 20046, an iOS lookup of any of those names
        // returns 20041.
        add("MainActivity#MainFragment" + SPLIT +
                        "MainActivity#MessageFragment" + SPLIT +
                        "MainActivity" + SPLIT +
                        "MainActivity#ReleaseMessageDialog" + SPLIT +
                        "MainActivity#MsgInfoFragment" + SPLIT +
                        "LoadingActivity" + SPLIT +
                        "MainActivity#BottomDialog" + SPLIT +
                        "MainActivity#TokenDialog" + SPLIT +
                        "COMPONENT_NAME_HONORARY_TEMP_DATA" + SPLIT +
                        "COMPONENT_NAME_OPERATION_TEMP_DATA",
                "HomeViewController" + SPLIT +
                        "ActionSheetViewController20066" + SPLIT +
                        "HomeViewController" + SPLIT +
                        "ESTabBarController" + SPLIT +
                        "NoticeClassificationViewController" + SPLIT +
                        "PunchClassificationViewController" + SPLIT +
                        "TopicClassificationViewController" + SPLIT +
                        "ActivityClassificationViewController" + SPLIT +
                        "SurveyClassificationViewController" + SPLIT +
                        "ScoreClassificationViewController" + SPLIT +
                        "WeeklyClassificationViewController" + SPLIT +
                        "TimingMessageViewController" + SPLIT +
                        "MessageViewController" + SPLIT +
                        "COMPONENT_NAME_HONORARY_TEMP_DATA" + SPLIT +
                        "COMPONENT_NAME_OPERATION_TEMP_DATA", 20041);
        // On Android this name is listed only here and resolves to 20042. The iOS name repeats one
        // from the 20041 entry, which is found first.
        add("MessageCategoryNoticeActivity#MessageCategoryFragment", "NoticeClassificationViewController", 20042);
        add("MessageCategoryPunchActivity#MessageCategoryFragment", "PunchClassificationViewController", 20043);
        add("MessageCategoryDiscussActivity#MessageCategoryFragment", "TopicClassificationViewController", 20044);
        add("MessageCategoryActivityActivity#MessageCategoryFragment", "ActivityClassificationViewController", 20045);
        add("MessageCategorySurveyActivity#MessageCategoryFragment", "SurveyClassificationViewController", 20046);
        add("MessageCategoryScoreActivity#MessageCategoryFragment", "SubMessageViewController", 20047);
        add("PunchTemplateActivity", "PunchTabListViewController", 20048);
        // Four Android names share one key with three iOS names. A lookup of any of them, such as
        // SendPunchActivity#ReleaseSelectionPunchFragment on Android, returns 20049.
        add("SendPunchActivity" + SPLIT +
                        "SendPunchActivity#SelectPunchCardTimeDialog" + SPLIT +
                        "SendPunchActivity#ReleaseCommonPunchFragment" + SPLIT +
                        "SendPunchActivity#ReleaseSelectionPunchFragment",
                "PublishPunchMessageViewController" + SPLIT +
                        "FormViewController20049" + SPLIT +
                        "ActionSheetViewController20049", 20049);
        add("AddPunchTagActivity", "LabelViewController", 20050);
        add("PunchSelectFrequencyActivity", "PunchFrequencySettingViewController", 20051);
        add("SendDiscussActivity" + SPLIT +
                        "SendDiscussActivity#ReleaseTopicFragment",
                "PublishTopicMessageViewController" +
                        SPLIT + "FormViewController20052" +
                        SPLIT + "ActionSheetViewController20052", 20052);
        add("SendSurveyActivity" + SPLIT +
                        "SendSurveyActivity#ItemTypeDialog" + SPLIT +
                        "SendSurveyActivity#ReleaseSurveyFragment",
                "PublishNewSurveyMessageViewController" +
                        SPLIT + "FormViewController20053" +
                        SPLIT + "ActionSheetViewController20053", 20053);
        add("SurveyQuestionSingleActivity", "CreateSingleChoiceViewController", 20054);
        add("SurveyQuestionMultipleActivity", "CreateMultipleChoiceViewController", 20055);
        add("SurveyQuestionBlankActivity", "CreateBlankQuestionViewController", 20056);
        add("SendActivityActivity" + SPLIT +
                        "SendActivityActivity#ReleaseActivityFragment",
                "PublishActivityMessageViewController" +
                        SPLIT + "FormViewController20057" +
                        SPLIT + "ActionSheetViewController20057", 20057);
        add("ActivitiesTemplateActivity", "ActivityTemplateViewController", 20058);
        // The same COMPONENT_NAME token appears on both sides, so this name returns 20059
        // whichever platform the device reports.
        add("COMPONENT_NAME_PUSH_TEMP_DATA", "COMPONENT_NAME_PUSH_TEMP_DATA", 20059);
        add("MainActivity#GrowthMainFragment", "GrowthMainViewController", 20060);
        add("ClassDetailActivity", "ClassroomDetailsViewController" + SPLIT +
                "ActionSheetViewController20061", 20061);
        // PublishOralPracticeViewController is listed twice in the iOS string. The first copy
        // matches, and either way the result is 20062.
        add("SendHomeworkActivity" + SPLIT +
                        "SendHomeworkActivity#ReleaseAiSpeechHomeworkFragment" + SPLIT +
                        "SendHomeworkActivity#ReleaseTestPaperHomeworkFragment" + SPLIT +
                        "SendHomeworkActivity#ReleaseCommonHomeworkFragment" + SPLIT +
                        "AiSpeechTemplateActivity" + SPLIT +
                        "AiSpeechTemplateActivity#AiSpeechTlDetailFragment",
                "PublishBaseHomeworkViewController" + SPLIT +
                        "PublishHomeworkSDKViewController" + SPLIT +
                        "PublishHomeworkViewController" + SPLIT +
                        "PublishOralPracticeViewController" + SPLIT +
                        "AITemplateDetailController" + SPLIT +
                        "PublishOralPracticeViewController" + SPLIT +
                        "FormViewController20062" + SPLIT +
                        "ActionSheetViewController20062" + SPLIT, 20062);
        add("COMPONENT_NAME_QR_CODE_TEMP_DATA", "COMPONENT_NAME_QR_CODE_TEMP_DATA", 20064);
        add("MainActivity#ClassSubFragment", "ClassroomListViewController", 20066);
        add("MainActivity#PrivateChattingListFragment", "PrivateChatListViewController", 20067);
        add("ClassInfoNewActivity", "ClassroomInfoViewController", 20068);
        add("UpdateClassNameActivity", "UpdateClassroomNameViewController", 20069);
        add("MainActivity#UserFragment", "PersonalCenterViewController", 20071);
        add("SchoolSetActivity", "SchoolMapChooseViewController", 20072);
        // On Android its name appears only here and resolves to 20073. An iOS lookup of
        // AddTeacherViewController matches the 20038 entry first.
        add("AddTeacherActivity#InviteTeacherFragment", "AddTeacherViewController", 20073);
        add("ClassScheduleActivity", "ClassCourseViewController", 20074);
        add("ClassAllMembersActivity" + SPLIT +
                        "ClassAddressBookActivity" + SPLIT +
                        "ClassAddressBookActivity#ClassAddressBookFragment" + SPLIT +
                        "ClassStudentInfoActivity",
                "RoomMembersViewController" + SPLIT +
                        "ClassroomMembersViewController" + SPLIT +
                        "ClassroomTeacherMembersViewController" + SPLIT +
                        "ClassroomStudentMembersViewController" + SPLIT +
                        "StudentInfoViewController", 20075);
        add("MeSetupActivity", "SettingsViewController", 20076);
        add("ClassShareActivity" + SPLIT +
                        "ClassShareActivity#CloudBagFragment" + SPLIT +
                        "SmallBagActivity" + SPLIT +
                        "SmallBagActivity#CloudBagFragment",
                "MultiMediaFoundationViewController" + SPLIT +
                        "MultiMediaFileGeneralViewController" + SPLIT +
                        "MultiMediaFileClassroomViewController" + SPLIT +
                        "ActionSheetViewController20077", 20077);
        add("MsgNoticeActivity", "MsgNotiSettingViewController", 20078);
        add("FeedbackAdviceActivity", "FeedbackViewController", 20079);
        add("EducationAdviceActivity", "SuggestionsViewController", 20081);
        add("AboutAppActivity", "AboutAppViewController", 20082);
        add("SlipSettingWorkingActivity" + SPLIT +
                        "SlipSettingWorkingActivity#SlipNullSetUpWorkingTimeFragment" + SPLIT +
                        "SlipSettingWorkingActivity#SlipSetUpWorkingTimeFragment",
                "WillSetWorkingTimeViewController", 20083);
        add("GenerateInviteCodeActivity", "TeacherCodeViewController", 20084);
        add("LectureActivity", "ApplyTrainViewController", 20085);
        add("SlipSettingWorkingActivity#SlipSetUpWorkingDayFragment", "WillSetWorkDayViewController", 20086);
        add("SlipSettingWorkingActivity#SlipSetUpWorkingTimerFragment", "WillSetDetailTimeViewController", 20087);
        add("MeInfoActivity", "MyselfInfoViewController", 20088);
        add("GrowthActivity", "NewGrowthRecordListController", 20089);
        add("HomeVisitAddMemberActivity" + SPLIT +
                "HomeVisitAddMemberActivity#BottomDialog", "HomeVisitQRCodeViewController", 20090);
        add("ModifyNameActivity", "ModifyUserMessageViewController", 20091);
        add("MeAccountsActivity" + SPLIT +
                "MeAccountsActivity#MePhoneFragment", "MyAccountViewController", 20093);
        add("ChangePwdActivity", "ChangePasswordViewController", 20094);
        add("MsgTemplateDetailActivity" + SPLIT +
                "SurveyTemplateDetailActivity", "PunchTabDetailViewController" + SPLIT + "SurveyV2TemplateDetialController" + SPLIT +
                "NotificationTemplateDetialController", 20095);
        add("SwitchPunchModeActivity", "ChoosePunchViewController", 20096);
        add("PunchCardHomeActivity" + SPLIT +
                        "PunchCardHomeActivity#PunchCardHomeRemindFragment" + SPLIT +
                        "PunchCardHomeActivity#PunchCardHomeMemberTopAreaFragment" + SPLIT +
                        "PunchCardHomeActivity#PunchCardHomeMemberFragment" + SPLIT +
                        "PunchCardHomeActivity#BottomDialog" + SPLIT +
                        "PunchCardHomeActivity#PunchCardHomeFragment" + SPLIT +
                        "PunchCardResultActivity" + SPLIT +
                        "PunchCardResultActivity#PunchCardResultFragment" + SPLIT +
                        "PunchCardHomeActivity#PunchCompleteDialog" + SPLIT +
                        "PunchCardHomeActivity#SharePunchCertificateDialog",
                "NPunchDetailViewController" + SPLIT +
                        "PunchResultsViewController", 20097);
        add("PunchCardDetailActivity#PunchCardDetailFragment", "PunchDetailSettingViewController", 20098);
        add("PunchSettingActivity", "PunchSettingController", 20099);
        // The key stands on its own line but is still the third argument. On Android only
        // PrivateChatRoomActivity#PrivateChatRoomFragment maps here, and on iOS any of the three
        // controllers does.
        add("PrivateChatRoomActivity#PrivateChatRoomFragment", "PrivateChatViewController" + SPLIT +
                        "CustomerChatViewController" + SPLIT +
                        "TeacherCustomerChatViewController",
                20100);
        add("COMPONENT_NAME_MESSAGE_TEMP_DATA", "COMPONENT_NAME_MESSAGE_TEMP_DATA", 20101);
        add("HomeworkListActivity#HomeworkListFragment" + SPLIT +
                "HomeworkListActivity#HomeworkMemberListFragment" + SPLIT +
                "HomeworkListActivity#HomeworkResultFragment", "HomeworkListController" + SPLIT +
                "HomeworkRecordListController", 20102);
        add("PartakeHomeworkActivity", "JoineHomeworkViewController", 20103);
        // On Android, SetJoinInfoActivity returns 20104. The iOS name is also registered under the
        // earlier 20040 entry, so an iOS lookup of it returns 20040.
        add("SetJoinInfoActivity", "JoinWithRelationshipViewController", 20104);
        add("FeedbackConditionActivity#FeedbackConditionFragment", "NewGerenalReceiptViewController", 20105);
        add("CompleteTeacherInfoActivity", "SetTeacherInfoViewController", 20106);
        // This entry comes after 20106 although its key is smaller. Position, not key value,
        // decides which match comes first, and these names appear in no other entry.
        add("NewClassAddActivity#NewCreateClassFragment", "CreateClassroomViewController", 20092);
        add("HomeworkImageGraffitiActivity", "PhotoEditorController" + SPLIT + "PicturesBrowseViewController", 20107);
        add("HomeworkResultDetailActivity#HomeworkResultDetailFragment", "HomeworkRecordDetailController", 20108);
        add("TPHomeworkDetailActivity", "HomeworkPreviewViewController", 20109);
        add("OralHomepageActivity"
                + SPLIT + "OralHomepageActivity#TeacherGiveProblemFragment"
                + SPLIT + "OralHomepageActivity#WeekPracticeFragment"
                + SPLIT + "OralHomepageActivity#SelectOralCalculateQuestionTagDialog"
                + SPLIT + "OralHomepageActivity#SelectSendOralTypeDialog"
                , "OralCalculationDetailViewController"
                + SPLIT + "NewOralCalculationDetailViewController"
                + SPLIT + "NewOralCalculationTeacherQuestionViewController"
                + SPLIT + "NewOralCalculationWeeklyPracticeViewController"
                + SPLIT + "OralCalculationSheetController", 20110);
        add("TakePhotoActivity" + SPLIT + "TakePhotoActivity#OralCalculateErrorDialog", "OralPhotoViewController" + SPLIT + "OralPhotoScanController", 20111);
        add("RecognitionResultActivity", "OralScanDetailController", 20112);
        add("OralShareActivity", "OralCalculationShareViewController", 20113);
        add("OralCalculateMistakesActivity#OralCalculateMistakesFragment"
                + SPLIT + "OralCalculateMistakesActivity#CommonDialog"
                , "MistakeBookViewController", 20114);
        add("OralCalculationDetailActivity#OralCalculationMemberFragment"
                + SPLIT + "OralCalculationDetailActivity#OralCalculationTeacherFragment"
                + SPLIT + "OralCalculationDetailActivity#OralCalculationUnCommitFragment"
                + SPLIT + "OralCalculationDetailActivity#OralCalculationCommitFragment"
                , "OralCalculationDetailBaseController"
                + SPLIT + "OralCalculationSubmittedController"
                + SPLIT + "OralCalculationUnSubmitController"
                + SPLIT + "OralCalculationMySubmitController", 20115);
        add("SubmitSuccessActivity", "OralSubmitSuccessController", 20116);
        add("SendOralCalculateActivity#ReleaseOralCalculateFragment"
                + SPLIT + "SendOralCalculateActivity"
                + SPLIT + "SendOralCalculateActivity#SendWeeklyOralConfirmDialog"
                , "PublishOralCalculationViewController"
                + SPLIT + "PublishWeeklyOralCalculationViewController"
                + SPLIT + "WeeklyConfirmAlertController", 20117);
        add("TranshActivity#TranshFragment" + SPLIT + "TranshActivity", "TrashController", 20118);
        // COMPONENT_NAME_AI_SPEECH_RELEASE is listed on both sides next to each platform's own
        // screen name, so it maps to 20119 on either platform.
        add("SendAISpeechActivity#ReleaseAISpeechFragment" + SPLIT + "COMPONENT_NAME_AI_SPEECH_RELEASE",
                "PublishSpokenViewController" + SPLIT + "COMPONENT_NAME_AI_SPEECH_RELEASE", 20119);
        add("MyChildActivity"
                        + SPLIT + "ChildInformationMergeActivity"
                        + SPLIT + "ChildInformationConfirmActivity"
                        + SPLIT + "ChildDetailActivity" + SPLIT
                        + "ChangeInformationActivity"
                        + SPLIT + "ChildHomeAddressActivity"
                        + SPLIT + "ChildDetailActivity#BottomDialog",
                "MyChildViewController" + SPLIT + "SelectChildViewController"
                        + SPLIT + "CombineChildViewController" + SPLIT
                        + "ChildDetailViewController" + SPLIT
                        + "ModifyInformationViewController" + SPLIT
                        + "AddAddressViewController",
                20120);
        add("OralQuestionBankActivity" + SPLIT + "COMPONENT_NAME_QUESTION_TAG_TEMP_DATA", "QuestionBankListController", 20121);
        add("SpokenHomepageActivity" + SPLIT + "COMPONENT_NAME_AI_SPEECH_MESSAGE_CARD",
                "OralAISoundDetailViewController" + SPLIT + "COMPONENT_NAME_AI_SPEECH_MESSAGE_CARD", 20122);
        add("OralCheckActivity" + SPLIT + "OralCheckActivity#CommonDialog", "CheckHistoryListController", 20123);
        add("OralTopicPreviewActivity#TopicPreviewFragment" + SPLIT + "OralTopicPreviewActivity#PdfShareDialog"
                + SPLIT + "OralTopicPreviewActivity", "PreviewTitleController", 20124);
        add("UserOralCalculateDetailActivity" + SPLIT + "UserOralCalculateDetailActivity#UserOralCalculateDetailFragment", "OralExerciseResultPageController", 20125);
        add("ClassAddSuccessActivity", "CreateSuccessViewController", 20126);
        add("ActivityDetailActivity#ActivityResultFragment", "NewActivityViewController", 20127);
        add("GrowthDetailsActivity", "NewRecordDetailController", 20128);
        add("PunchResultDetailActivity#PunchResultDetailFragment", "PunchResultDetailViewController", 20129);
        add("ChatSpeechDetailsActivity", "DiscussionDetailReplyViewController", 20130);
        add("AppManageActivity"+SPLIT+"AppManageActivity#MyAppsFragment", "EditProgramViewController", 20131);
        add("OralWeeklyTemplateListActivity" + SPLIT + "OralWeeklyTemplateListActivity#SelectOralCalculateQuestionTagDialog", "QuestionBankWeekListController", 20132);
        add("WeeklyTemplateDetailActivity", "PreviewTitleWeeklyController", 20133);
        add("OralPeriodPreviewActivity", "PreviewTitleShareController", 20134);
        add("PeriodOralCalculationDetailActivity#PeriodOralCalculationTeacherFragment", "OralCalculationWeekDetailController", 20135);
        add("SearchActivity", "SearchMessageViewController", 20136);
        // Only an Android name is given. The iOS string is empty and lists no controller name.
        add("FileDisplayActivity", "", 20137);
        add("VideoPlayActivity", "", 20138);
    }

    /**
     * Appends to all three lists in one step, which keeps index i pointing to the same entry in
     * each. A name string may pack several names joined by SPLIT, and nothing here checks whether
     * a name or key is already present.
     */
    private static void add(String androidName,
                            String iosName,
                            int key) {
        androidNs.add(androidName);
        iosNs.add(iosName);
        keys.add(key);
    }

    /**
     * Chooses the list by device type and turns the found index into a key. Example: on Android,
     * query("SendDiscussActivity#ReleaseTopicFragment") finds the 20052 entry and returns 20052.
     * On iOS the same string matches nothing in iosNs and the result is null.
     */
    public static Integer query(String name) {
        Integer index = null;
        // Cases exist only for ANDROID and IOS. Any other type skips the switch with index still
        // null, so no list is scanned.
        switch (AppConfig.instance.device().getType()) {
            case ANDROID: {
                index = query(name, androidNs);
                break;
            }
            case IOS: {
                index = query(name, iosNs);
                break;
            }
        }

        // Null here means either no token matched or the device type had no case. In both cases
        // the caller gets null rather than a key.
        if (index == null || index < 0) {
            return null;
        }

        // The index comes from androidNs or iosNs, which add keeps the same size as keys, so it is
        // within range.
        return keys.get(index);
    }

    /**
     * Scans the list in registration order and returns the first index that has a matching token,
     * not the key. Each call splits every stored string again, so the cost grows with the total
     * number of registered names. A name present in two entries resolves to the lower index.
     */
    public static Integer query(String name, List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            // String.split drops trailing empty strings. A string ending in SPLIT, like the iOS
            // side of 20062, therefore adds no extra empty token.
            String[] strs = (value.split(SPLIT));
            for (String str : strs) {
                // Returns on the first matching token, so later tokens and later entries are never
                // compared.
                if (StringUtils.equalsNullSafe(str, name)) {
                    return i;
                }
            }
        }
        // Reached only when no token in any entry matched. The miss is signalled by null rather
        // than by an index value.
        return null;
    }

    /**
     * Builds a component name from the view controller and method through
     * StatisticTracker.getComponentName, then looks it up with the device-dependent query. The
     * result is the key that name maps to on the current platform, or null.
     */
    public static Integer query(String viewController, String viewMethod) {
        return query(StatisticTracker.getComponentName(viewController, viewMethod));
    }
}
