/*
 * Serializable bundle for showing a file, holding its describer, attachment type, attachment and
 * local path, plus three display flags read through getters.
 */
package org.ixnozo.blackboard.android.model;

import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.media.FileDescriber;

import java.io.Serializable;

public class FileDisplayBundle implements Serializable {
    public FileDescriber fileDescriber;
    public String attachmentType;
    public MessageAttachment attachment;
    public String filePath;
    /**
     * needBag and showMenu start true and noShare starts false, so a bundle built without calling
     * the setters has all three at these values.
     */
    private boolean needBag = true;//默认为true，需要
    private boolean showMenu = true;
    private boolean noShare;

    public boolean isNeedBag() {
        return needBag;
    }

    public void setNeedBag(boolean bag) {
        needBag = bag;
    }

    public boolean isNoShare() {
        return noShare;
    }

    public void setNoShare(boolean noShare) {
        this.noShare = noShare;
    }

    public boolean isShowMenu() {
        return showMenu;
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }
}
