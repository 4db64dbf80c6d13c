/*
 * A horizontal, skin-aware row showing a 32 dp rounded file icon, a single-line file name that
 * fills the remaining width, and an optional text action button. Style resource ids come from XML
 * attributes or setters and are applied in applySkin, an override of the skin base class hook that
 * setButtonDrawableResID also re-runs. A delegate picked through setDelegate applies a preset look
 * by calling the view's public setters. Child focus is blocked, so the row acts as a single focus
 * target.
 */
package org.ixnozo.blackboard.android.ui.widget.fileLink;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.module.skin.SkinResources;
import com.talroro.imageloader.ImageLoader;
import com.ixravel.coremedia.widget.RoundedImageView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

import skin.support.widget.SkinCompatLinearLayout;

public class FileLinkView extends SkinCompatLinearLayout {

    private RoundedImageView iconView;
    private TextView linkText;
    private TextView actionView;

    /**
     * Resource ids from XML or setters; 0 means unset, which skips the matching step in initViews
     * or applySkin.
     */
    private int linkColorResId;
    private int actionTextResId;
    private int buttonDrawableResId;

    /**
     * Delegate most recently applied through setDelegate.
     */
    private FileLinkDelegate delegate;


    /**
     * Built from code, all three ids stay 0, so the action is hidden with no icon, and applySkin
     * is not called here.
     */
    public FileLinkView(Context context) {
        super(context);
        initViews();
    }

    public FileLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable entries are read by index, and the ids must be read before initViews because
        // it uses actionTextResId to choose the action's visibility.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FileLinkView);
        linkColorResId = ta.getResourceId(2, 0);
        actionTextResId = ta.getResourceId(1, 0);
        buttonDrawableResId = ta.getResourceId(0, 0);
        ta.recycle();
        initViews();
        // applySkin runs after initViews because it writes to actionView and linkText, which are
        // null until then.
        applySkin();
    }

    /**
     * 应用"皮肤"风格
     */
    public void setDelegate(Class<? extends FileLinkDelegate> type) {
        delegate = DelegateFactory.create(type, this);
        delegate.apply();
    }

    /**
     * Children are added as icon, file name, action, and this order gives their left-to-right
     * layout.
     */
    private void initViews() {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        /* 文件类型 */
        iconView = new RoundedImageView(getContext());
        // All four corners get the same 2 dp radius.
        iconView.setCornerRadius(
                ContentUtils.dpToPx(getContext(), 2f), ContentUtils.dpToPx(getContext(), 2f),
                ContentUtils.dpToPx(getContext(), 2f), ContentUtils.dpToPx(getContext(), 2f));
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LayoutParams(
                ContentUtils.dpToPx(getContext(), 32f), ContentUtils.dpToPx(getContext(), 32f));
        lp.setMargins(
                ContentUtils.dpToPx(getContext(), 4f), ContentUtils.dpToPx(getContext(), 4f),
                ContentUtils.dpToPx(getContext(), 4f), ContentUtils.dpToPx(getContext(), 4f));
        this.addView(iconView, lp);

        /* 文件名 */
        linkText = new TextView(getContext());
        linkText.setSingleLine();
        linkText.setEllipsize(TextUtils.TruncateAt.END);
        linkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.big_textsize));
        linkText.setText(R.string.message_attachment_hint);
        // Zero width with weight 1 gives the name whatever width the icon and action leave, and
        // the single-line setting ends an overlong name with an ellipsis.
        lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.rightMargin = ContentUtils.dpToPx(getContext(), 6f);
        this.addView(linkText, lp);

        /* 操作按钮 */
        actionView = new TextView(getContext());
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_textsize));
        // The action shows only when XML supplied its text; otherwise setActionText or
        // setTvActionVisible must reveal it.
        actionView.setVisibility(actionTextResId == 0 ? View.GONE : View.VISIBLE);
        if (actionTextResId != 0) {
            actionView.setText(actionTextResId);
        }
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = ContentUtils.dpToPx(getContext(), 12f);
        this.addView(actionView, lp);

        // Children never take focus, so focus and key handling stay on the row itself.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Re-runs all of applySkin, which also resets the action text color and, when linkColorResId
     * is set, the link color.
     */
    public void setButtonDrawableResID(int buttonDrawableResId) {
        this.buttonDrawableResId = buttonDrawableResId;
        applySkin();
    }

    @Override
    public void applySkin() {
        super.applySkin();
        actionView.setCompoundDrawablePadding(ContentUtils.dpToPx(4f));
        if (buttonDrawableResId != 0) {
            actionView.setCompoundDrawablesWithIntrinsicBounds(
                    SkinResources.getInstance().getDrawable2(buttonDrawableResId), null, null, null);
        }
        actionView.setTextColor(SkinResources.getInstance().getColor2(R.color.func_tip_text_color));
        if (skin.support.widget.SkinCompatHelper.checkResourceId(linkColorResId) != 0) {
            linkText.setTextColor(SkinResources.getInstance().getColor2(linkColorResId));
        }
    }

    public void setImageDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * The corner radius is the rad_corner dimension cast down to whole pixels.
     */
    public void setImageUrl(String imageUrl, int defaultResId) {
        ImageLoader.getInstance().loadWithCornerRadius(getContext(), imageUrl, defaultResId, iconView,
                (int) getResources().getDimension(R.dimen.rad_corner));
    }

    public void setTvLink(int resourcesId) {
        setTvLink(getContext().getString(resourcesId));
    }

    /**
     * The color is resolved from the skin at call time; the next applySkin may replace it when
     * linkColorResId is set.
     */
    public void setTvLinkColor(int colorResId) {
        linkText.setTextColor(SkinResources.getInstance().getColor2(colorResId));
    }

    public void setTvLink(String url) {
        linkText.setText(url);
    }

    public void setTvActionVisible(boolean is) {
        actionView.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    /**
     * Setting text also forces the action visible, even if it was hidden.
     */
    public void setActionText(String s) {
        actionView.setText(s);
        actionView.setVisibility(View.VISIBLE);
    }

    public void setTvActionClick(OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }

}
