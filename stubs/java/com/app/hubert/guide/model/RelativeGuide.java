// Stand-in for NewbieGuide 2.x (com.app.hubert.guide) RelativeGuide: a layout shown beside a highlight (gravity = the side),
// moved by offsetMargin before it is placed.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RelativeGuide {
    public static class MarginInfo {
        public int leftMargin;
        /**
         * Not public in this stub, unlike the library's MarginInfo, so an offsetMargin override
         * outside this package can move the guide only sideways.
         */
        int topMargin;
    }

    private final int layout;
    private final int gravity;

    public RelativeGuide(int layout, int gravity) {
        this.layout = layout;
        this.gravity = gravity;
    }

    public void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
    }

    /** Inflates the layout into the guide layer beside the highlight's bounds. */
    public View getGuideLayout(ViewGroup viewGroup, RectF rect) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        view.measure(View.MeasureSpec.makeMeasureSpec(viewGroup.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(viewGroup.getHeight(), View.MeasureSpec.AT_MOST));
        MarginInfo info = new MarginInfo();
        switch (gravity) {
            case Gravity.TOP:
                info.leftMargin = (int) rect.left;
                info.topMargin = (int) rect.top - view.getMeasuredHeight();
                break;
            case Gravity.LEFT:
                info.leftMargin = (int) rect.left - view.getMeasuredWidth();
                info.topMargin = (int) rect.top;
                break;
            case Gravity.RIGHT:
                info.leftMargin = (int) rect.right;
                info.topMargin = (int) rect.top;
                break;
            default:
                info.leftMargin = (int) rect.left;
                info.topMargin = (int) rect.bottom;
        }
        offsetMargin(info, viewGroup, view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = info.leftMargin;
        params.topMargin = info.topMargin;
        view.setLayoutParams(params);
        return view;
    }
}
