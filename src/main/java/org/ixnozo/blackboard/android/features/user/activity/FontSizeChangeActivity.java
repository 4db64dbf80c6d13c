/*
 * Lets the user preview text sizes on a stepped slider and saves the choice only after
 * confirmation. The slider starts at the stored position, and each position change resizes two
 * preview labels. Leaving by the back key or the title's back arrow, while the slider differs from
 * the stored position, opens a dialog. Confirming stores the position and calls
 * ContentUtils.applyFontSizeChange; cancelling closes without saving.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.settings.FontSizeStore;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.dialog.DialogClickListener;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.FontSizeView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class FontSizeChangeActivity extends BaseActivity {
    private FontSizeView fontSizeView;
    private TextView rightFontSizeText, leftFontSizeText;

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_font_size_change);
        initTitle();
        initViews();
    }

    private void initViews() {
        fontSizeView = findViewById(R.id.fsv_font_size);
        leftFontSizeText = findViewById(R.id.tv_left_font_size);
        rightFontSizeText = findViewById(R.id.tv_right_font_size);
        fontSizeView.setChangeCallbackListener(new FontSizeView.ChangeListener() {
            @Override
            public void onPositionChanged(int currentPosition) {
                // The 16sp dimension is read in pixels and converted back to sp, because
                // setTextSize takes sp. Each step adds 0.125 to a 0.875 base: position 0 gives 14,
                // 1 gives 16, 2 gives 18, 3 gives 20, truncated to int.
                int defaultFontSize = getResources().getDimensionPixelSize(R.dimen.sp_16);
                defaultFontSize = (int) com.app.hubert.guide.util.ScreenUtils.px2sp(FontSizeChangeActivity.this, defaultFontSize);
                double currentTextSize = ((0.875 + currentPosition * 0.125f) * defaultFontSize);
                setPreviewTextSize((int) currentTextSize);
            }
        });
        // Starting at the saved position keeps isFontSizeChanged false until the user moves the
        // slider.
        fontSizeView.setDefaultPosition(FontSizeStore.getPosition());
    }

    private void initTitle() {
        TitleView titleView =  findViewById(R.id.tv_featuretitle);
        titleView.setTitleText(R.string.font_size_title);
        titleView.showBackBtn().setBackBtnOnClick(v -> {
            if (isFontSizeChanged()) {
                showExitDialog(fontSizeView.getCurrentProgress());
            } else {
                finish();
            }
        });
    }

    private void setPreviewTextSize(int fontSize) {
        rightFontSizeText.setTextSize(fontSize);
        leftFontSizeText.setTextSize(fontSize);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the activity stays open while the dialog asks
        // about the unsaved size.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isFontSizeChanged()) {
            showExitDialog(fontSizeView.getCurrentProgress());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isFontSizeChanged() {
        // Compares slider positions, not text sizes, with the stored position.
        int progressIndex = fontSizeView.getCurrentProgress();
        int fontSize = FontSizeStore.getPosition();
        return progressIndex != fontSize;
    }

    /**
     * The position is captured when the dialog is built. Cancel discards it and finishes; confirm
     * saves it and applies the change.
     */
    private void showExitDialog(final int progressIndex) {
        CommonDialogService.getInstance().createBuilder(this)
                .setTitle(R.string.sms_prompt)
                .setContentRes(R.string.font_size_change_dialog_content)
                .addButton(R.string.cancel, new DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.close();
                        finish();
                    }
                }, null)
                .addButton(R.string.font_size_change_dialog_button, dialog -> {
                    dialog.close();
                    FontSizeStore.savePosition(progressIndex);
                    ContentUtils.applyFontSizeChange();
                }, null)
                .show(getSupportFragmentManager(), "CommonDialogService");
    }

}
