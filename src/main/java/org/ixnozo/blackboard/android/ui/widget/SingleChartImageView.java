/*
 * Shows a chat image. Its measure pass reshapes an exactly sized view toward 16:9 along its longer
 * side. setImageProportion instead sets fixed dp layout sizes from the source image's orientation
 * and then loads a thumbnail sized to that width. With no source dimensions it falls back to
 * setImage, which requests a thumbnail half the app's screen width.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixravel.commons.UrlAdapter;

import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

import skin.support.widget.SkinCompatImageView;

public class SingleChartImageView extends SkinCompatImageView {

    private final int shortSide = 140,longSide = 180;// dp

    public SingleChartImageView(Context context) {
        super(context);
    }

    public SingleChartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure result is overwritten by every branch below, so only the spec sizes
        // matter.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == View.MeasureSpec.EXACTLY) {//只处理w
            if (width > height) {
                // Integer division happens before the multiply, so the height rounds down to a
                // multiple of 9. For example, width 320 and height 200 give 320 by 180, while
                // width 100 gives a height of 6 × 9 = 54.
                setMeasuredDimension(width, (width / 16) * 9);
            } else if (width < height) {
                // The same rule applies on the height side: height 320 with a narrower width gives
                // a width of 180.
                setMeasuredDimension((height / 16) * 9, height);
            } else {
                setMeasuredDimension(width,height);
            }
        } else {
            // For AT_MOST or UNSPECIFIED width modes the raw spec sizes are used as they are, with
            // no aspect change.
            setMeasuredDimension(width,height);
        }
    }

    public void setImageProportion(String imgUrl, int width, int height) {
        // A zero in either dimension means no orientation can be inferred, so the fallback path is
        // taken.
        if (width != 0 && height != 0) {
            int viewWidth,viewHeight;
            // A wider-than-tall image gets a 180dp wide by 140dp tall box, and a taller one gets
            // 140 by 180. A square image gets 140 by 140.
            if (height < width) {
                viewWidth = ContentUtils.dpToPx(getContext(),longSide);
                viewHeight = ContentUtils.dpToPx(getContext(),shortSide);
            } else if (height > width) {
                viewWidth = ContentUtils.dpToPx(getContext(),shortSide);
                viewHeight = ContentUtils.dpToPx(getContext(),longSide);
            } else {
                viewWidth = ContentUtils.dpToPx(getContext(),shortSide);
                viewHeight = ContentUtils.dpToPx(getContext(),shortSide);
            }

            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = viewWidth;
            params.height = viewHeight;
            setLayoutParams(params);


            if (StringHelper.isNotBlank(imgUrl))
                imgUrl = UrlAdapter.thumbnailSquare(imgUrl,viewWidth);

            ImageLoaderUtils.loadPartyLogo(getContext(), imgUrl, this);

        } else {
            setImage(imgUrl);
        }
    }

    public void setImage(String imgUrl) {
        // The thumbnail width here is half the app screen width, not the fixed dp sizes used by
        // setImageProportion.
        int width = ContentUtils.getScreenWidthOfApp() / 2;

        if (StringHelper.isNotBlank(imgUrl))
            imgUrl = UrlAdapter.thumbnailSquare(imgUrl,width);

        ImageLoaderUtils.loadPartyLogo(getContext(), imgUrl, this);
    }
}
