/*
 * Binds the four view fields of BlankFillView by id from a source view, and nulls them on unbind.
 * Each lookup is required, so a view that is missing or of the wrong type fails at bind time with
 * a message that names the field.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class BlankFillView_ViewBinding implements Unbinder {
    private BlankFillView target;

    public BlankFillView_ViewBinding(BlankFillView target, View source) {
        this.target = target;

        target.btnEvent = Utils.findRequiredViewAsType(source, R.id.btn_event, "field 'btnEvent'", Button.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_still, "field 'ivImage'", ImageView.class);
        target.tvContentTitle = Utils.findRequiredViewAsType(source, R.id.tv_content_title, "field 'tvContentTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    }

    @Override
    public void unbind() {
        BlankFillView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // target is cleared first, so a second unbind call hits the null check above and throws.
        this.target = null;

        target.btnEvent = null;
        target.ivImage = null;
        target.tvContentTitle = null;
        target.tvContent = null;
    }
}
