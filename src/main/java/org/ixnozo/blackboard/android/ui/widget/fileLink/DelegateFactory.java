/*
 * Maps a delegate class to a new instance bound to the view; only ResendDelegate and CardDelegate
 * are matched, and any other class yields null.
 */
package org.ixnozo.blackboard.android.ui.widget.fileLink;

public class DelegateFactory {

    public static <T extends FileLinkDelegate> FileLinkDelegate create(Class<T> type, FileLinkView view) {
        if (type == ResendDelegate.class) {
            return new ResendDelegate(view);
        } else if (type == CardDelegate.class) {
            return new CardDelegate(view);
        }
        return null;
    }

}
