/*
 * Groups a live class's anchor with a list of other users. The setters store the references they
 * are given, so later changes to a passed-in list show through getList.
 */
package com.ixravel.logic.model.liveclass;

import java.io.Serializable;
import java.util.List;

public class LiveClassAudience implements Serializable {

    private LiveUser anchor;
    private List<LiveUser> list;

    public LiveUser getAnchor() {
        return anchor;
    }

    public void setAnchor(LiveUser anchor) {
        this.anchor = anchor;
    }

    public List<LiveUser> getList() {
        return list;
    }

    public void setList(List<LiveUser> list) {
        this.list = list;
    }

}
