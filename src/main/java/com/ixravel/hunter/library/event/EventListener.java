/*
 * Declares every UI and lifecycle callback that EventDispatcher forwards, one method per event
 * kind. Apart from onViewClick, each method takes the target object first, followed by the
 * widget's own callback arguments.
 */
package com.ixravel.hunter.library.event;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

public interface EventListener {
    /**
     * Takes only the View; no target object is passed for plain clicks.
     */
    void onViewClick(View view);

    /**
     * The int arrives exactly as EventDispatcher received it.
     */
    void onDialogClick(Object target,DialogInterface dialogInterface, int i);

    void onItemClick(Object target, AdapterView<?> adapterView, View view, int i, long id);

    void onItemLongClick(Object target, AdapterView<?> adapterView, View view, int i, long id);

    void onGroupClick(Object target, ExpandableListView expandableListView, View view, int groupPosition, long l);

    /**
     * Takes both group and child positions plus a long, all passed through unchanged.
     */
    void onChildClick(Object target, ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l);

    void onSeekStop(Object target, SeekBar seekBar);

    void onRatingChange(Object target, RatingBar ratingBar, float v, boolean b);

    void onRadioCheck(Object target, RadioGroup radioGroup, int i);

    void onCheckedChange(Object target, CompoundButton compoundButton, boolean b);

    /**
     * The Bundle is the caller's instance, not a copy made by the dispatcher.
     */
    void onStateSave(Object target, Bundle bundle);

    void onRestore(Object target, Bundle bundle);

    void onPageShow(Object target);

    void onPause(Object target);

    /**
     * The boolean is true for visible and false for hidden, as given by the caller.
     */
    void onVisibilityChange(Object target, boolean visible);

    void onFocusChange(Object target, boolean focus);

    void onResume(Object target);

    void onStart(Object target);

    void onStop(Object target);
}
