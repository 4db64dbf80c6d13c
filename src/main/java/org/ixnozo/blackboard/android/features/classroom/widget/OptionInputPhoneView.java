/*
 * A LinearLayout that inflates option_input_phone_view and adds it as one full-width, wrap-height
 * child. It exposes the phone EditText and the delete ImageView found in that layout, and
 * getInputTextString returns the input's current text. The setters only replace the held
 * references and leave the views in the layout unchanged.
 */
package org.ixnozo.blackboard.android.features.classroom.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.ixnozo.blackboard.android.R;

public class OptionInputPhoneView extends LinearLayout {
    private Context context;
    private EditText etInputPhone;
    private ImageView ivDeleteOption;

    public OptionInputPhoneView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with no parent and then added with the params below, so those params, not the
        // layout root's attributes, decide its width and height.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.option_input_phone_view, null);
        etInputPhone = (EditText) rootView.findViewById(R.id.et_input_phone);
        ivDeleteOption = (ImageView) rootView.findViewById(R.id.iv_delete_option);
        LayoutParams linearParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(rootView, linearParam);
    }

    public EditText getEtInputPhone() {
        return etInputPhone;
    }

    /**
     * Only the field changes: the inflated input stays on screen, while getInputTextString then
     * reads the new EditText.
     */
    public void setEtInputPhone(EditText etInputPhone) {
        this.etInputPhone = etInputPhone;
    }

    public ImageView getIvDeleteOption() {
        return ivDeleteOption;
    }

    public void setIvDeleteOption(ImageView ivDeleteOption) {
        this.ivDeleteOption = ivDeleteOption;
    }

    public String getInputTextString() {
        return etInputPhone.getText().toString();
    }
}
