/*
 * Lays out five image options (picture, option, file, audio, video) from add_function_bottom_view
 * and sends their clicks to a single listener supplied by the caller. Every constructor ends in
 * the three-argument one, so each instance inflates the layout and looks up the five images
 * exactly once. Clicks are wired only when setClickListener is called.
 */
package org.ixnozo.blackboard.android.features.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.ixnozo.blackboard.android.R;

import skin.support.widget.SkinCompatLinearLayout;

public class MoreFunctionView extends SkinCompatLinearLayout {
    private Context context;
    private View.OnClickListener clickListener = null;
    /**
     * Set by initViews; bindClickListeners depends on these lookups having already run.
     */
    private ImageView ivPicture, ivOption, ivFile, ivAudio, ivVideo ;

    /**
     * This constructor delegates to the attribute constructor, so initViews runs here too.
     */
    public MoreFunctionView(Context context) {
        this(context, null);
    }

    public MoreFunctionView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public MoreFunctionView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    /**
     * All five images share this listener, so it has to tell them apart by view id; passing null
     * removes their handlers again.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        bindClickListeners();
    }

    private void initViews() {

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.add_function_bottom_view, null);

        addView(linearLayout);

        // findViewById searches this view's descendants, which now include the inflated layout, so
        // these lookups must come after addView.
        ivPicture = (ImageView) findViewById(R.id.iv_picture);
        ivOption = (ImageView) findViewById(R.id.iv_option);
        ivFile = (ImageView) findViewById(R.id.iv_file);
        ivAudio = (ImageView) findViewById(R.id.iv_audio);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
    }

    private void bindClickListeners(){

        ivPicture.setOnClickListener(clickListener);
        ivOption.setOnClickListener(clickListener);
        ivFile.setOnClickListener(clickListener);
        ivAudio.setOnClickListener(clickListener);
        ivVideo.setOnClickListener(clickListener);
    }
}
