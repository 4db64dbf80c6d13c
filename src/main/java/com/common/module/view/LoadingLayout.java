package com.common.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.module.skin.SkinResources;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.melnofen.common_module.R;

/**
 * Shows its content, a loading spinner or a "tap to retry" message, by status: 0 content,
 * 4 loading, any other status failed (e.g. 5, nothing could be loaded).
 */
public class LoadingLayout extends FrameLayout {

    private static final int STATUS_CONTENT = 0;
    private static final int STATUS_LOADING = 4;

    public interface OnReloadListener {
        void onReload(View view);
    }

    private final ProgressBar loadingView;
    private final TextView errorView;
    private OnReloadListener onReloadListener;
    private int status = STATUS_CONTENT;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        errorView = new TextView(context);
        errorView.setText(R.string.common_loading_failed_retry);
        errorView.setTextColor(SkinResources.getInstance().getColor(R.color.common_dialog_hint_color));
        errorView.setGravity(Gravity.CENTER);
        errorView.setOnClickListener(v -> {
            EventDispatcher.onViewClick(v);
            if (onReloadListener != null) {
                onReloadListener.onReload(v);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addStatusViews();
        setStatus(status);
    }

    private void addStatusViews() {
        if (loadingView.getParent() == null) {
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        addStatusViews();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean show;
            if (child == loadingView) {
                show = status == STATUS_LOADING;
            } else if (child == errorView) {
                show = status != STATUS_LOADING && status != STATUS_CONTENT;
            } else {
                show = status == STATUS_CONTENT;
            }
            child.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
