package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import org.ixnozo.blackboard.android.R;

/**
 * The input bar of the older chat and slip screens: the text box and send button, the image,
 * audio and emoji buttons, the picked images and the recorded audio. The screens look its parts
 * up by id and bind them themselves.
 */
public class ChatToolView extends LinearLayout {

    public ChatToolView(Context context) {
        this(context, null);
    }

    public ChatToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_tool_view, this);
    }
}
