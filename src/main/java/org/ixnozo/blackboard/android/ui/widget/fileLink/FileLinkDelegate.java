/*
 * Base for presets that restyle their FileLinkView when apply runs.
 */
package org.ixnozo.blackboard.android.ui.widget.fileLink;

public abstract class FileLinkDelegate {

    FileLinkView view;

    public FileLinkDelegate(FileLinkView view) {
        this.view = view;
    }

    public abstract void apply();

}
