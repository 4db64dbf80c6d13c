/*
 * Skinnable text view that acts as a link. On click it compares its current text with a fixed
 * series of guidance strings and opens the matching category's share link as a view intent. For
 * most matches it also logs a statistics event. Construction sets an accessibility description, a
 * skin-aware color and centered gravity, and registers the view as its own click listener. The
 * text must equal one of those string resources exactly; otherwise a click only reaches the event
 * dispatcher.
 */
package org.ixnozo.blackboard.android.features.message.common.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Category;
import com.ixravel.logic.facade.MiscFacade;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatTextView;

public class ConnectTextView extends SkinCompatTextView implements View.OnClickListener{

    /**
     * Kept so onClick can read resources and start the intent with the context the view was
     * created with.
     */
    private Context context;

    public ConnectTextView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ConnectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Runs from both constructors. The color is read through SkinCompatResources so it follows the
     * active skin.
     */
    private void initView(){
        AccessibilityHelper.setDescriptionFromRes(this, R.string.tutorial_20032_11);
        setTextColor(SkinCompatResources.getInstance().getColor(R.color.com_button_neighbor_color));
        setGravity(Gravity.CENTER);
        setListener();
    }

    private void setListener(){
        setOnClickListener(this);
    }

    private String getTextMsg(){
        // Returns an empty string instead of null, so the equals checks in onClick never run on
        // null.
        return this.getText() != null ? this.getText().toString() : "";
    }

    /**
     * Text set here must be one of the strings compared in onClick, or clicking opens nothing.
     */
    public void setTextMsg(int stringRes) {
        this.setText(getResources().getString(stringRes));
    }

    @Override
    public void onClick(View v) {
        // Runs first on every click, whether or not the text matches.
        EventDispatcher.onViewClick(v);

        String type = "";
        String moduleName = "";

        // Branches are tested in order and the first equal string wins. Each of these sets the
        // statistics type and module name, then opens its category.
        if (getTextMsg().equals(getStringRes(R.string.slip_optimal_scheme))) {
            type = "slip_guidance";
            moduleName = context.getResources().getString(R.string.slip_guidance);
            openCategory("slip");
        } else if (getTextMsg().equals(getStringRes(R.string.video_optimal_scheme))) {
            type = "msg_video_guidance";
            moduleName = context.getResources().getString(R.string.msg_video_guidance);
            openCategory("video");
        } else if (getTextMsg().equals(getStringRes(R.string.growth_optimal_scheme))) {
            type = "growth_guidance";
            moduleName = context.getResources().getString(R.string.growth_guidance);
            openCategory("growth");
        } else if (getTextMsg().equals(getStringRes(R.string.activity_optimal_scheme))) {
            type = "msg_activity_guidance";
            moduleName = context.getResources().getString(R.string.msg_activity_guidance);
            openCategory("activity");
        } else if (getTextMsg().equals(getStringRes(R.string.chat_optimal_scheme))) {
            type = "msg_chat_guidance";
            moduleName = context.getResources().getString(R.string.msg_chat_guidance);
            openCategory("chat");
        } else if (getTextMsg().equals(getStringRes(R.string.survey_optimal_scheme))) {
            type = "msg_survey_guidance";
            moduleName = context.getResources().getString(R.string.msg_survey_guidance);
            openCategory("survey");
        } else if (getTextMsg().equals(getStringRes(R.string.message_optimal_scheme))) {
            type = "msg_notice_guidance";
            moduleName = context.getResources().getString(R.string.msg_notice_guidance);
            openCategory("notice");
        } else if (getTextMsg().equals(getStringRes(R.string.understand_quality))) {
            type = "growth_quality";
            moduleName = context.getResources().getString(R.string.understand_quality);
            openCategory("quality");
        } else if (getTextMsg().equals(getStringRes(R.string.model_optimal_scheme))) {
            openCategory("model");
        } else if (getTextMsg().equals(getStringRes(R.string.practice_optimal_scheme))) {
            openCategory("practice");
        }

        // Sent only when both strings are set. For example, matching the slip text gives type
        // slip_guidance and the slip_guidance resource as the module name.
        if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(moduleName)) {
            StatService.onEvent(MainApplication.installExceptionHandler(), type, moduleName);
        }
    }

    private String getStringRes(int resID){
        return getResources().getString(resID);
    }

    /**
     * Looks up the share link for the named category, prefixes it with the app's scheme text and
     * fires an ACTION_VIEW intent with that URI.
     */
    private void openCategory(String type){
        try {
            String url = MiscFacade.getInstance().getShareLink(Category.from(type));
            Uri uri = Uri.parse("ixnozo_blackboard:\\" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        }catch (IllegalArgumentException e) {
            Logger2.logStackTrace(e);
        }

    }
}
