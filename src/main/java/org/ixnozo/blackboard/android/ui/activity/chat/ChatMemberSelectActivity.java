/*
 * Lets the user choose recipients, as individual members and whole classes, and in forward mode
 * republishes a received message to them. initContent builds the title bar, then the class list,
 * then the member list, then forward mode, then the index bar. This order is required because
 * initClassList and initMemberList create the classIds and receiverIds lists whose sizes
 * updateConfirmCount reads. Class and member data are fetched by ClassLoadTask and MemberLoadTask.
 * Item, index and title-button clicks go to listener objects given this activity.
 * sendPublishRequest turns the stored forward message plus the selected ids into a
 * PublishMessageRequest.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.MemberAdapter;
import org.ixnozo.blackboard.android.ui.view.ContactIndexBar;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.SurveyView;
import org.ixnozo.blackboard.protocol.request.CreateSurveyRequest;
import org.ixnozo.blackboard.protocol.request.PublishMessageRequest;

public class ChatMemberSelectActivity extends BaseActivity {

    private TitleView titleView;
    LinearLayout classesLayout;
    ScrollView scrollLayout;
    List<User> members;
    ListView listView;
    MemberAdapter memberAdapter;

    /**
     * The selected member ids and class ids. Their combined size is the count on the confirm
     * button, and both lists are handed to the publish request as they are.
     */
    ArrayList<String> receiverIds;
    ArrayList<String> classIds;
    ArrayList<String> selectedNames;

    boolean isForward = false;
    private MessageView forwardMessage;

    /**
     * Prefix for the right title button. Forward mode replaces it, and updateConfirmCount appends
     * the selection count to it.
     */
    private String confirmText = "确认";

    @Override
    protected void initContent() {
        setContentView(R.layout.msg_address_choose_activity);

        initTitleBar();

        initClassList();

        initMemberList();

        initForwardMode();

        initIndexBar();
    }

    private void initIndexBar() {
        ContactIndexBar contactIndexBar = (ContactIndexBar)findViewById(R.id.contact_index);
        contactIndexBar.setOnIndexSelectedListener(new IndexSelectListener(this));
    }

    /**
     * 转发功能
     */
    private void initForwardMode() {
        // Forward mode is on only when the extra is true. Otherwise the title and button keep
        // initTitleBar's plain text with no count.
        isForward = getIntent().getBooleanExtra("extra_is_forward", false);
        if(isForward){
            Bundle data = getIntent().getExtras();
            // Without extras forwardMessage stays null, and sendPublishRequest reads it without a
            // check.
            if (data != null)
                forwardMessage = (MessageView) data.getSerializable("message");
            titleView.setMiddleText("转发给收信人");
            confirmText = "转发";
            updateConfirmCount();
        }
    }

    /**
     * The count is members plus classes, e.g. 2 receiver ids and 1 class id give confirmText +
     * "(3)".
     */
    final void updateConfirmCount() {

        titleView.setRightButton(confirmText + "(" + (receiverIds.size() + classIds.size()) + ")" , 0);
    }

    private void initMemberList() {
        // The same list object is passed to MemberAdapter, so filling it and notifying the adapter
        // updates the list view.
        members = new ArrayList();

        receiverIds = new ArrayList<String>();
        listView = (ListView) findViewById(R.id.list_view);

        TextView textView = (TextView) findViewById(R.id.tv_emptyStudent);

        // The empty-student text is shown in place of the list whenever the adapter has no
        // members.
        listView.setEmptyView(textView);

        memberAdapter = new MemberAdapter(context, members);

        listView.setAdapter(memberAdapter);
        listView.setOnItemClickListener(new ItemClickListener(this));

        executeTask(new MemberLoadTask(this));
    }

    private void initClassList() {
        classIds = new ArrayList<String>();
        selectedNames = new ArrayList<String>();
        classesLayout = (LinearLayout) findViewById(R.id.layout_classes);
        scrollLayout = (ScrollView) findViewById(R.id.scroll_view);
        executeTask(new ClassLoadTask(this));
    }

    private void initTitleBar() {
        titleView = (TitleView) findViewById(R.id.title_view);

        titleView.setMiddleText("收信人");
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setRightButton(confirmText, 0);
        titleView.setRightLayoutOnClicker(new RightClick(this));
        titleView.setLeftLayoutOnClicker(new LeftClick(this));
    }

    @Override
    protected void onResumeHook() {
    }

    @Override
    protected void onPauseHook() {
    }

    @Override
    protected void onDestroyHook() {
    }

    /**
     * Builds a fresh message from forwardMessage with delivery time 0, addressed to the current
     * class and receiver lists, copying its audio, content, title and images.
     */
    final void sendPublishRequest() {
        PublishMessageRequest request = new PublishMessageRequest();
        request.setAudio(forwardMessage.getAudio());
        request.setContent(forwardMessage.getContent());
        request.setDeliveryTime(0L);
        request.setClassrooms(classIds);
        request.setReceivers(receiverIds);
        request.setTitle(forwardMessage.getTitle());

        SurveyView surveyView = forwardMessage.getSurvey();
        // The survey is copied only when it has options; a survey with null options is not
        // copied.
        if(surveyView!=null && surveyView.getOptions()!=null && !surveyView.getOptions().isEmpty()){
            CreateSurveyRequest surveyRequest = new CreateSurveyRequest();
            Map<String, SurveyView.Option> optionsMap = surveyView.getOptions();
            if (optionsMap != null && optionsMap.size() > 0) {
                for (String tag : optionsMap.keySet()) {
                    SurveyView.Option option = optionsMap.get(tag);
                    // Options whose value object is null are skipped, so the copied survey can
                    // have fewer options than the source.
                    if(option != null){
                        surveyRequest.addOption(tag, option.getValue());
                    }
                }
            }
            surveyRequest.setSubject(surveyView.getSubject());
            request.setSurvey(surveyRequest);
        }

        request.setImages(forwardMessage.getImages());

        executeTask(new PublishTask(this, request));
    }

}
