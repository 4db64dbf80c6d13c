// Stand-in for Imaging (me.kareluo.imaging) IMGTextEditDialog: asks for a text; on OK the callback gets it as a text
// sticker in the colour set with a(color) (still under its obfuscated name).
package me.kareluo.imaging;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.kareluo.imaging.core.IMGText;

public class IMGTextEditDialog extends Dialog {
    public interface Callback {
        void onText(IMGText text);
    }

    private final EditText editText;
    private int color = 0xFFFFFFFF;

    public IMGTextEditDialog(Context context, Callback callback) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(context);
        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                callback.onText(new IMGText(text, color));
            }
            editText.setText(null);
            dismiss();
        });
        layout.addView(editText);
        layout.addView(done);
        setContentView(layout);
    }

    public void a(int color) {
        this.color = color;
        editText.setTextColor(color);
    }
}
