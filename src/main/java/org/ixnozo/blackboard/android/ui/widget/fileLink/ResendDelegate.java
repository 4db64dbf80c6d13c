/*
 * Resend style for a FileLinkView: a skinned layer background color, the resend icon on the action
 * button, title-colored link text, and a visible action labelled with the delete string taken from
 * the application instance's resources.
 */
package org.ixnozo.blackboard.android.ui.widget.fileLink;

import com.common.module.skin.SkinResources;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;

public class ResendDelegate extends FileLinkDelegate {

    public ResendDelegate(FileLinkView view) {
        super(view);
    }

    @Override
    public void apply() {
        view.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.com_layer_bg_color));
        // This re-runs applySkin on the view, which also resets the action text color.
        view.setButtonDrawableResID(R.drawable.icon_16px_resend);
        view.setTvLinkColor(R.color.com_title_color);
        view.setActionText(MainApplication.instance.getResources().getString(R.string.delete));
    }

}
