/*
 * One selectable survey option row that shows an index label, a text, an optional thumbnail and,
 * for type 1, a check icon. Only the five-argument constructor inflates and fills the row.
 * setSelectState and setUnselectState swap the check icon and record the flag that
 * getLeftTextStatus returns. Tapping the thumbnail opens its image in the full-screen image pager.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.module.skin.SkinResources;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Image;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class OptionChooseView extends LinearLayout {

    private Context context;
    private boolean selected = false;

    private LinearLayout contentLayout;
    private ImageView checkIcon;
    private ImageView thumbnailView;
    private TextView contentText;
    private TextView indexText;
    private View rootView;

    public OptionChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * type 1 shows the check icon, and any other value hides it.
     */
    public OptionChooseView(Context context, String indexLabel, String text, Image image, final int type) {
        super(context);
        this.context = context;
        initView(indexLabel, text, image, type);
    }

    private void initView(String indexLabel, String text, Image image, int type){
        rootView = LayoutInflater.from(context).inflate(R.layout.option_choose_view, null);
        thumbnailView = (ImageView) rootView.findViewById(R.id.iv_still);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        indexText = (TextView) rootView.findViewById(R.id.tv_list_index);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_bg);
        checkIcon = (ImageView) rootView.findViewById(R.id.iv_check);

        indexText.setText(indexLabel);
        contentText.setText(text);

        if(type==1){
            checkIcon.setVisibility(View.VISIBLE);
        }else{
            checkIcon.setVisibility(View.GONE);
        }

        // The thumbnail shows only when the image exists and has an original or a thumbnail URL.
        // Loading prefers the thumbnail URL and falls back to the original.
        if(image==null || (StringUtils.isEmpty(image.getOriginal()) && StringUtils.isEmpty(image.getThumbnail()))){
            thumbnailView.setVisibility(View.GONE);
        }else{
            thumbnailView.setVisibility(View.VISIBLE);
            String imageUrl = StringUtils.isNotEmpty(image.getThumbnail()) ? image.getThumbnail() : image.getOriginal();
            ImageLoaderUtils.loadPartyLogo(context, imageUrl, thumbnailView);
        }

        // The listener is attached even when the thumbnail is hidden, but a view set to GONE
        // receives no taps.
        thumbnailView.setOnClickListener(v -> previewImage(image, v));

        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Starts the pager with a one-item list at position 0 and passes the party-logo drawable along
     * with it.
     */
    final void previewImage(Image image, View v) {
        ArrayList images = new ArrayList();
        images.add(image);
        ImagePagerActivity.startAtWithOptions(context, images, 0, R.drawable.img_party_logo);
    }

    /**
     * Only the icon and the flag change here. When the row was built with a type other than 1, the
     * icon is hidden, so the change is not visible.
     */
    public void setSelectState(){
        checkIcon.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_checkbox_select));
        selected= true;
    }
    public void setUnselectState(){
        checkIcon.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_checkbox));
        selected = false;
    }

    public boolean getLeftTextStatus(){

        return selected;

    }
    /**
     * Returns the label given as indexLabel at construction.
     */
    public String getLeftKey(){
        return indexText.getText().toString();
    }
}
