/*
 * Plain holder for a named family member with two UI flags: whether it is selected and whether
 * clicking it is enabled. Both flags start false.
 */
package org.ixnozo.blackboard.android.model;

public class FamilyMember {

    private String name;
    private boolean isSelect;
    private boolean enableClick;
    public String getName() {
        return name;
    }

    public boolean isEnableClick() {
        return enableClick;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
