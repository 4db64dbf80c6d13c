// Stand-in for Imaging (me.kareluo.imaging) IMGTextEditDialog: asks for a text; on OK the callback (a_3) gets it as
// a text sticker in the colour set with a(color).
package me.kareluo.imaging;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.kareluo.imaging.core.c_2;

public class IMGTextEditDialog extends Dialog {
    public interface a_3 {
        void a(c_2 text);
    }

    private final EditText editText;
    private int color = 0xFFFFFFFF;

    public IMGTextEditDialog(Context context, a_3 callback) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(context);
        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                callback.a(new c_2(text, color));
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
