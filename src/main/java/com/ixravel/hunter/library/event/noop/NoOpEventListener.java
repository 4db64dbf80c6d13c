/*
 * Provides EventListener implementations whose every callback returns at once, used so dispatch
 * has a harmless default. Two equivalent forms exist: the EMPTY field, holding an anonymous
 * implementation, and the class itself, whose instances behave the same way. EventDispatcher
 * copies EMPTY into its own field when it initializes and falls back on it until a real listener
 * is set.
 */
package com.ixravel.hunter.library.event.noop;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.ixravel.hunter.library.event.EventListener;

/**
 * An instance of this class drops every event, exactly as EMPTY does, for code that needs a
 * concrete type or a fresh object.
 */
public class NoOpEventListener implements EventListener {
    /**
     * EMPTY is a plain static field, not final. EventDispatcher reads it once when that class
     * initializes, so assigning EMPTY afterwards does not change the dispatcher's default
     * listener.
     */
    public static EventListener EMPTY = new EventListener() {
        // Each override below has an empty body, so every event sent to EMPTY is dropped with no
        // side effect.
        @Override
        public void onViewClick(View v) {

        }

        @Override
        public void onDialogClick(Object target,DialogInterface dialogInterface, int i) {

        }

        @Override
        public void onItemClick(Object target,AdapterView<?> adapterView, View view, int i, long id) {

        }

        @Override
        public void onItemLongClick(Object target,AdapterView<?> adapterView, View view, int i, long l) {

        }

        @Override
        public void onGroupClick(Object target,ExpandableListView expandableListView, View view, int groupPosition, long l) {

        }

        @Override
        public void onChildClick(Object target,ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {

        }

        @Override
        public void onSeekStop(Object target,SeekBar seekBar) {

        }

        @Override
        public void onRatingChange(Object target,RatingBar ratingBar, float v, boolean b) {

        }

        @Override
        public void onRadioCheck(Object target,RadioGroup radioGroup, int i) {

        }

        // Dropped like the rest; the boolean is never read.
        @Override
        public void onCheckedChange(Object target,CompoundButton compoundButton, boolean b) {

        }

        @Override
        public void onRestore(Object target,Bundle bundle) {

        }

        // Lifecycle callbacks are ignored too, so no page state is tracked by this default.
        @Override
        public void onPageShow(Object target) {

        }

        @Override
        public void onPause(Object target) {

        }

        @Override
        public void onVisibilityChange(Object target, boolean visible) {

        }

        @Override
        public void onFocusChange(Object target, boolean focus) {

        }

        @Override
        public void onResume(Object target) {

        }

        @Override
        public void onStart(Object target) {

        }

        // The Bundle is left untouched, so saved state is not changed by this default.
        @Override
        public void onStateSave(Object target, Bundle bundle) {

        }

        @Override
        public void onStop(Object target) {

        }
    };
    /**
     * The class's own overrides mirror EMPTY one for one, with equally empty bodies.
     */
    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onDialogClick(Object target,DialogInterface dialogInterface, int i) {

    }

    @Override
    public void onItemClick(Object target,AdapterView<?> adapterView, View view, int i, long id) {

    }

    @Override
    public void onItemLongClick(Object target,AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onGroupClick(Object target,ExpandableListView expandableListView, View view, int groupPosition, long l) {

    }

    @Override
    public void onChildClick(Object target,ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {

    }

    @Override
    public void onSeekStop(Object target,SeekBar seekBar) {

    }

    @Override
    public void onRatingChange(Object target,RatingBar ratingBar, float v, boolean b) {

    }

    @Override
    public void onRadioCheck(Object target,RadioGroup radioGroup, int i) {

    }

    @Override
    public void onCheckedChange(Object target,CompoundButton compoundButton, boolean b) {

    }

    /**
     * Ignores the Bundle and target.
     */
    @Override
    public void onRestore(Object target,Bundle bundle) {

    }

    @Override
    public void onPageShow(Object target) {

    }

    @Override
    public void onPause(Object target) {

    }

    @Override
    public void onVisibilityChange(Object target, boolean visible) {

    }

    @Override
    public void onFocusChange(Object target, boolean focus) {

    }

    @Override
    public void onResume(Object target) {

    }

    @Override
    public void onStart(Object target) {

    }

    @Override
    public void onStateSave(Object target, Bundle bundle) {

    }

    /**
     * Last of the empty overrides; nothing runs for any event.
     */
    @Override
    public void onStop(Object target) {

    }
}
