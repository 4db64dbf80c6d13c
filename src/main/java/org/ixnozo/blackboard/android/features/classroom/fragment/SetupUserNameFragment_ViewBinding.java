/*
 * Fills SetupUserNameFragment's two view fields from a source view by id and expected class, and
 * clears them again in unbind. findRequiredViewAsType throws when a view is missing or has the
 * wrong type. Binding therefore fails early, not at first use.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class SetupUserNameFragment_ViewBinding implements Unbinder {
    private SetupUserNameFragment target;

    public SetupUserNameFragment_ViewBinding(SetupUserNameFragment target, View source) {
        this.target = target;

        target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
        target.btnCompleteCreation = Utils.findRequiredViewAsType(source, R.id.btn_completeCreation, "field 'btnCompleteCreation'", Button.class);
    }

    @Override
    public void unbind() {
        SetupUserNameFragment target = this.target;
        // unbind works only once per binding, and a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before its fields are cleared, so a repeated unbind is detected by
        // the check above.
        this.target = null;

        target.etUserName = null;
        target.btnCompleteCreation = null;
    }
}
