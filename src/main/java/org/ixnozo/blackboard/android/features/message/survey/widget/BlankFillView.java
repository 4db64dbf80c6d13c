/*
 * A skinnable placeholder panel. It inflates a layout with a button, an image, a title and a body
 * text, and callers fill those parts through chained setters. Each setter makes its part visible
 * before it sets the content, so any part never set keeps the visibility the layout gives it.
 * Button clicks pass through dispatchClick to the single listener stored by
 * setBlankFillViewClickListener. The last image resource id is kept so that applySkin can reload
 * it from the current skin.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.module.skin.SkinResources;

import org.ixnozo.blackboard.android.R;

import skin.support.widget.SkinCompatRelativeLayout;

public class BlankFillView extends SkinCompatRelativeLayout {

    /**
     * Called when a BlankFillView button has been clicked.
     */
    public interface BlankFillClickListener
    {
        /**
         * A BlankFillView button has been clicked.
         *
         * @param v The button that was clicked.
         */
        void onClick(View v);
    }

    /**
     * These four fields are filled by ButterKnife.bind in initView from the inflated layout, and
     * they stay null until that call.
     */
    @BindView(R.id.btn_event)
    Button btnEvent;

    @BindView(R.id.iv_still)
    ImageView ivImage;

    @BindView(R.id.tv_content_title)
    TextView tvContentTitle;

    @BindView(R.id.tv_content)
    TextView tvContent;



    /**
     * Stored before initView runs, because initView inflates with this context.
     */
    private Context context;
    private BlankFillClickListener clickListener;
    private View contentView;
    /**
     * Zero means setImageResource was never called, and applySkin then skips the reload.
     */
    private int imageResId;

    /**
     * Both constructors use the same order: store the context, inflate and bind, then attach the
     * click handler. initListeners reads btnEvent, which only binding fills.
     */
    public BlankFillView(Context context) {
        super(context);
        this.context = context;
        initView();
        initListeners();
    }

    public BlankFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initListeners();
    }
    public void setBlankFillViewClickListener(BlankFillClickListener clickListener){
        this.clickListener=clickListener;
    }
    private void initView(){
        // The layout is inflated without a parent, so its root takes the layout params given to
        // addView below and fills this view in both directions.
        contentView = LayoutInflater.from(context).inflate(R.layout.blank_fill_view, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ButterKnife.bind(this, contentView);
    }

    private void initListeners() {
        btnEvent.setOnClickListener(this::dispatchClick);
    }

    /**
     * clickListener is read at click time, so a listener set after construction still gets clicks,
     * each with the clicked button as its argument.
     */
    final void dispatchClick(final View _v) { this.clickListener.onClick(_v); }

    /**
     * The height is set later through post, as window width times ratio. For example, a
     * 1080-pixel-wide display with ratio 0.5 gives a 540-pixel-tall image. The width is left as
     * the layout sets it, and the method returns before the height is applied.
     */
    public BlankFillView setImageRatio(double ratio) {
        ivImage.post(() -> {
            ViewGroup.LayoutParams imageLayoutParams = ivImage.getLayoutParams();
            imageLayoutParams.height = (int) (getWindowWidthAndHeight()[0] * ratio);
            ivImage.setLayoutParams(imageLayoutParams);
        });

        return this;
    }

    /**
     * Returns the default display size in pixels as {width, height}. setImageRatio uses only index
     * 0.
     */
    public int[] getWindowWidthAndHeight(){
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        int[] widthAndHeight = {width,height};
        return widthAndHeight;
    }

    public BlankFillView setButtonText(String text) {
        btnEvent.setVisibility(View.VISIBLE);
        btnEvent.setText(text);
        return this;
    }

    public BlankFillView setContentText(String text) {
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(text);
        return this;
    }
    public BlankFillView setContentText(int resId) {
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(resId);
        return this;
    }

    public BlankFillView setTitleText(String text) {
        tvContentTitle.setVisibility(View.VISIBLE);
        tvContentTitle.setText(text);
        return this;
    }
    public BlankFillView setTitleText(int resId) {
        tvContentTitle.setVisibility(View.VISIBLE);
        tvContentTitle.setText(resId);
        return this;
    }

    /**
     * The drawable comes through SkinResources so it matches the active skin. The id is stored for
     * applySkin.
     */
    public BlankFillView setImageResource(int resId) {
        ivImage.setVisibility(View.VISIBLE);
        ivImage.setImageDrawable(SkinResources.getInstance().getDrawable2(resId));
        imageResId = resId;
        return this;
    }

    /**
     * Runs on a skin change. After the base class reapplies its own attributes, the stored image
     * is reloaded from the new skin so it follows the theme.
     */
    @Override
    public void applySkin() {
        super.applySkin();

        if (this.imageResId != 0) {
            ivImage.setImageDrawable(SkinResources.getInstance().getDrawable2(this.imageResId));
        }
    }

}
