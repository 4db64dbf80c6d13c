/*
 * Describes one message-type tab: its label, position, whether it is selected and whether it shows
 * a tip marker. Only the selection flag has a setter, so selection can be toggled while name,
 * index and tip stay fixed.
 */
package org.ixnozo.blackboard.android.features.message.common.model;

public class MessageTypeBean {

    private String typeName;
    private int index;
    private boolean isSelected;
    private boolean showTabTip;

    public String getTypeName() {
        return typeName;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isShowTabTip() {
        return showTabTip;
    }

    public MessageTypeBean(String typeName, int index, boolean isSelected, boolean showTabTip) {
        this.typeName = typeName;
        this.index = index;
        this.isSelected = isSelected;
        this.showTabTip = showTabTip;
    }

    @Override
    public String toString() {
        // Debug text labelled MsgTypeBean that lists all four fields.
        return "MsgTypeBean{" +
                "typeName='" + typeName + '\'' +
                ", index=" + index +
                ", isSelected=" + isSelected +
                ", showTabTip=" + showTabTip +
                '}';
    }
}
