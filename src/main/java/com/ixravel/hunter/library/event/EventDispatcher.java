/*
 * Forwards UI and lifecycle events from static call sites to one process-wide EventListener held
 * in a static field. The field starts as the no-op listener, so any call made before
 * setEventListener does nothing. Each alias method calls its canonical method rather than the
 * listener, so every spelling reaches the same listener method. Apart from onViewClick, each
 * method passes its target object and arguments to the listener unchanged.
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

import com.ixravel.hunter.library.event.noop.NoOpEventListener;

import java.util.Objects;

public final class EventDispatcher {
    /**
     * Starts as NoOpEventListener.EMPTY, so dispatch never meets a null listener; only
     * setEventListener replaces it.
     */
    private static EventListener listener = NoOpEventListener.EMPTY;
    public static void setEventListener(EventListener el){
        // A null argument throws NullPointerException before the assignment, so the previous
        // listener stays in place.
        listener = Objects.requireNonNull(el, "eventListener can not be null");
    }
    /**
     * Unlike the other events, a view click carries no separate target object; the View is the
     * only argument.
     */
    public static void onViewClick(View v){
        listener.onViewClick(v);
    }
    /** Same as onViewClick. */
    public static void trackClick(View v){
        onViewClick(v);
    }
    /** Same as onViewClick. */
    public static void onClick(View v){
        onViewClick(v);
    }
    /** Same as onViewClick. */
    public static void trackViewClick(View v){
        onViewClick(v);
    }
    /** Same as onViewClick. */
    public static void onViewClicked(View v){
        onViewClick(v);
    }
    /**
     * The dialog, the int and the target reach the listener exactly as received, with no checks or
     * mapping.
     */
    public static void onDialogClick(Object target,DialogInterface dialogInterface, int i){
        listener.onDialogClick(target,dialogInterface,i);
    }
    public static void onItemClick(Object target,AdapterView<?> adapterView, View view, int i, long l){
        // Position and id are forwarded raw, so a listener sees the same values the adapter
        // callback reported.
        listener.onItemClick(target,adapterView,view,i,l);
    }
    /** Same as onItemClick. */
    public static void onItemViewClick(Object target,AdapterView<?> adapterView, View view, int i, long l){
        onItemClick(target, adapterView, view, i, l);
    }
    public static void onItemLongClick(Object target,AdapterView<?> adapterView, View view, int i, long l){
        listener.onItemLongClick(target, adapterView, view, i, l);
    }
    public static void onGroupClick(Object target,ExpandableListView expandableListView, View view, int groupPosition, long l){
        listener.onGroupClick(target,expandableListView,view,groupPosition,l);
    }
    public static void onChildClick(Object target,ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l){
        // Group and child positions pass through unchanged; the listener must interpret them
        // against the ExpandableListView.
        listener.onChildClick(target, expandableListView,view,groupPosition,childPosition,l);
    }

    public static void onSeekStop(Object target, SeekBar seekBar) {
        listener.onSeekStop(target,seekBar);
    }

    public static void onRatingChange(Object target, RatingBar ratingBar, float v, boolean b) {
        listener.onRatingChange(target,ratingBar,v,b);
    }

    public static void onRadioCheck(Object target, RadioGroup radioGroup, int i) {
        listener.onRadioCheck(target, radioGroup, i);
    }

    public static void onCheckedChange(Object target, CompoundButton compoundButton, boolean b) {
        listener.onCheckedChange(target,compoundButton, b);
    }

    /** Same as onCheckedChange. */
    public static void onCheckedChanged(Object target, CompoundButton compoundButton, boolean b) {
        // This overload and the RadioGroup one share a name, so Java picks one by the static type
        // of the second argument: a CompoundButton argument comes here and a RadioGroup argument
        // goes to onRadioCheck.
        onCheckedChange(target, compoundButton, b);
    }

    /** Same as onRadioCheck. */
    public static void onCheckedChanged(Object target, RadioGroup radioGroup, int i) {
        // Chosen when the second argument is statically a RadioGroup; it ends in the listener's
        // onRadioCheck, not onCheckedChange.
        onRadioCheck(target, radioGroup, i);
    }

    /** Same as onRadioCheck. */
    public static void trackCheckedChange(Object target, RadioGroup radioGroup, int i) {
        onRadioCheck(target, radioGroup, i);
    }

    public static void onRestore(Object target, Bundle bundle) {
        // The Bundle is handed over as the same object, so a listener that changes it changes the
        // caller's bundle.
        listener.onRestore(target,bundle);
    }

    public static void onPageShow(Object target) {
        listener.onPageShow(target);
    }

    public static void onPause(Object target) {
        listener.onPause(target);
    }

    public static void onVisibilityChange(Object target, boolean visible) {
        listener.onVisibilityChange(target,visible);
    }

    public static void onFocusChange(Object target, boolean focus) {
        listener.onFocusChange(target, focus);
    }

    public static void onResume(Object target) {
        listener.onResume(target);
    }

    public static void onStart(Object target) {
        listener.onStart(target);
    }

    public static void onStateSave(Object target, Bundle bundle) {
        // As with onRestore, the listener receives the caller's own Bundle instance.
        listener.onStateSave(target, bundle);
    }

    public static void onStop(Object target) {
        // No lifecycle order is checked here; start, resume, pause and stop reach the listener in
        // whatever order callers send them.
        listener.onStop(target);
    }
}
