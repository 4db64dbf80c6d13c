/*
 * Provides an image button with two states, default and start, each kept as a string tag with its
 * own icon. Every tap first switches to the start state and then forwards the tap to the listener
 * set from outside. setOnClickListener is overridden to store that listener, so it cannot replace
 * the internal one. Nothing here goes back to the default state; callers must use setDefaultState
 * for that.
 */
package com.ixravel.coremedia.camera;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixravel.coremedia.R;
import com.ixravel.hunter.library.event.EventDispatcher;

public class NewShutterButton extends ImageView {

    public NewShutterButton(Context context) {
        super(context);
        init(context);
    }

    public NewShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewShutterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public static final String DEFAULT_TAG = "default";
    public static final String START_TAG = "start";


    /**
     * The internal listener is set through super because the overridden setter here only stores
     * the outside listener.
     */
    private void init(Context context) {
        setDefaultState();
        super.setOnClickListener(new OnClickChangeListener());
    }

    View.OnClickListener onClickListener;

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }

    /**
     * Reads the state from the tag, which init always sets.
     */
    public boolean isStart() {
        return TextUtils.equals(getTag().toString(), START_TAG);
    }

    public void setDefaultState() {
        setTag(DEFAULT_TAG);
        setImageResource(R.drawable.icon_92px_blue_recording);

    }

    public void setStartState() {
        setTag(START_TAG);
        setImageResource(R.drawable.icon_92px_pause);

    }


    private class OnClickChangeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EventDispatcher.onViewClick(v);
            // The state changes before the outside listener runs, so isStart() already returns
            // true inside that callback.
            setStartState();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    }

}
