// Stand-in for NewbieGuide 2.x (com.app.hubert.guide) GuideLayout: the dimmed layer of one page, with its highlights cut out
// and their guides placed beside them; a tap (where the page allows it) goes to the next page.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

class GuideLayout extends FrameLayout {
    private final GuidePage page;
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

    GuideLayout(Context context, GuidePage page, Runnable next) {
        super(context);
        this.page = page;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (page.getLayoutResId() != 0) {
            LayoutInflater.from(context).inflate(page.getLayoutResId(), this, true);
        }
        setClickable(true);
        setOnClickListener(v -> {
            if (page.isEverywhereCancelable()) {
                next.run();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            post(() -> {
                for (HighLight highLight : page.getHighLights()) {
                    if (highLight.getRelativeGuide() != null) {
                        addView(highLight.getRelativeGuide().getGuideLayout(this, highLight.getRectF(this)));
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dim colour is fixed in this stub; the library draws the page's background colour and
        // falls back to this value only when none is set.
        canvas.drawColor(0xB2000000);
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(this);
            canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), clear);
        }
    }
}
