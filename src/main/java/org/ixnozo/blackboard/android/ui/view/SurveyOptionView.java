package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.protocol.model.Image;
import org.ixnozo.blackboard.protocol.model.SurveyView;

/**
 * One option of a survey, labelled by its key (A, B, ...): as an input with a picture while the survey is written,
 * as a choice that toggles while voting, or with its share of the votes as a result.
 */
public class SurveyOptionView extends LinearLayout {

    private final String key;
    private EditText inputText;
    private ImageView imageView;
    private ImageView deleteView;
    private Bitmap bitmap;
    private TextView valueView;

    /** The option being written. */
    public SurveyOptionView(Context context, String key) {
        this(context, key, (String) null);
        inputText = new EditText(context);
        addView(inputText);
        imageView = new ImageView(context);
        addView(imageView);
        deleteView = new ImageView(context);
        deleteView.setImageResource(android.R.drawable.ic_delete);
        addView(deleteView);
    }

    private SurveyOptionView(Context context, String key, String value) {
        super(context);
        this.key = key;
        setOrientation(HORIZONTAL);
        TextView label = new TextView(context);
        label.setText(key);
        addView(label);
        if (value != null) {
            valueView = new TextView(context);
            valueView.setText(value);
            addView(valueView);
        }
    }

    /** The option to vote for, with its picture if any. */
    public SurveyOptionView(Context context, String key, String value, Image image) {
        this(context, key, value);
        if (image != null) {
            imageView = new ImageView(context);
            addView(imageView);
            ImageLoader.displayImage(context, image.getThumbnail(), imageView);
        }
    }

    /** The option's result: its share of the votes, and how many voted for it when they may be seen. */
    public SurveyOptionView(Context context, String key, SurveyView.SurveyOptions option, boolean canVote) {
        this(context, key, option.getValue());
        TextView ratio = new TextView(context);
        ratio.setText(option.getRatio() + "%" + (canVote ? " (" + option.getVoters().size() + ")" : ""));
        addView(ratio);
    }

    public String getKey() {
        return key;
    }

    /** Chooses the option or takes the choice back. */
    public void toggle() {
        setSelected(!isSelected());
    }

    public EditText getInputText() {
        return inputText;
    }

    /** The option's text as typed. */
    public String getInputTextString() {
        return inputText.getText().toString();
    }

    /** The icon that deletes the option being written. */
    public ImageView getIvDeleteOption() {
        return deleteView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** The picture chosen for the option; null when none. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }
}
