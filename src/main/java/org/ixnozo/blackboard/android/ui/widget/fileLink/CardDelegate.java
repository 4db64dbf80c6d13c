/*
 * Card style for a FileLinkView: applies the skinned card background drawable and the title color
 * to the link text.
 */
package org.ixnozo.blackboard.android.ui.widget.fileLink;

import com.common.module.skin.SkinResources;

import org.ixnozo.blackboard.android.R;

public class CardDelegate extends FileLinkDelegate {

    public CardDelegate(FileLinkView view) {
        super(view);
    }

    @Override
    public void apply() {
        view.setBackground(SkinResources.getInstance().getDrawable2(R.drawable.file_link_card_bg));
        view.setTvLinkColor(R.color.com_title_color);
    }

}
