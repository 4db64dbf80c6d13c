/*
 * Butterknife binding for ClassMemberManagerActivity. The constructor looks up each view by id in
 * source and stores it, cast to its declared type, into the activity's fields, and unbind sets the
 * same fields back to null.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.common.module.skin.SkinExpandableListView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ClassMemberManagerActivity_ViewBinding implements Unbinder {
    private ClassMemberManagerActivity target;

    public ClassMemberManagerActivity_ViewBinding(ClassMemberManagerActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at binding time, naming the field in its message, if the id
        // is missing from source or the view has a different type.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
        target.btIgnore = Utils.findRequiredViewAsType(source, R.id.bt_ignore, "field 'btIgnore'", TextView.class);
        target.btConsent = Utils.findRequiredViewAsType(source, R.id.bt_consent, "field 'btConsent'", TextView.class);
        target.llConsentPart = Utils.findRequiredViewAsType(source, R.id.ll_consent_part, "field 'llConsentPart'", LinearLayout.class);
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
        target.elvContacts = Utils.findRequiredViewAsType(source, R.id.elv_contacts, "field 'elvContacts'", SkinExpandableListView.class);
        target.inClassBlack = Utils.findRequiredViewAsType(source, R.id.in_class_black, "field 'inClassBlack'", BlankFillView.class);
    }

    @Override
    public void unbind() {
        ClassMemberManagerActivity target = this.target;
        // A second unbind finds target already null and throws, so the bindings can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this binder no longer holds
        // the activity.
        this.target = null;

        target.titleView = null;
        target.btIgnore = null;
        target.btConsent = null;
        target.llConsentPart = null;
        target.llBottom = null;
        target.elvContacts = null;
        target.inClassBlack = null;
    }
}
