/*
 * Fills the activity's nine @BindView fields from a root view and later clears them. The
 * constructor looks up each view by id and checks its type. unbind nulls the same fields and drops
 * the target reference, so bindings can be cleared only once.
 */
package org.ixnozo.blackboard.android.support.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.moy.imageedit.view.CropImageView;
import com.moy.imageedit.view.CustomPaintView;
import com.moy.imageedit.view.ImageViewTouch;
import com.moy.imageedit.view.TextStickerView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ImageEditActivity_ViewBinding implements Unbinder {

    private ImageEditActivity target;

    /**
     * Each lookup is required: a missing view or a view of the wrong type fails the binding, and
     * the quoted field name appears in the message.
     */
    public ImageEditActivity_ViewBinding(ImageEditActivity target, View source) {
        this.target = target;
        target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
        target.mCropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'mCropImageView'", CropImageView.class);
        target.mWrapperStateAspectRatio = Utils.findRequiredViewAsType(source, R.id.state_aspect_ratio, "field 'mWrapperStateAspectRatio'", ViewGroup.class);
        target.mWrapperStatePaint = Utils.findRequiredViewAsType(source, R.id.state_paint, "field 'mWrapperStatePaint'", ViewGroup.class);
        target.mWrapperStateAddText = Utils.findRequiredViewAsType(source, R.id.state_add_text, "field 'mWrapperStateAddText'", ViewGroup.class);
        target.mainImage = Utils.findRequiredViewAsType(source, R.id.main_image, "field 'mainImage'", ImageViewTouch.class);
        target.mPaintView = Utils.findRequiredViewAsType(source, R.id.custom_paint_view, "field 'mPaintView'", CustomPaintView.class);
        target.mTextStickerView = Utils.findRequiredViewAsType(source, R.id.text_sticker_view, "field 'mTextStickerView'", TextStickerView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.text_input, "field 'editText'", EditText.class);
    }

    @Override
    public void unbind() {
        ImageEditActivity target = this.target;
        // A second call finds target already null and throws rather than clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.mCropImageView = null;
        target.mWrapperStateAspectRatio = null;
        target.mWrapperStatePaint = null;
        target.mWrapperStateAddText = null;
        target.mainImage = null;
        target.mPaintView = null;
        target.mTextStickerView = null;
        target.editText = null;
    }
}
