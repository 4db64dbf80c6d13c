package org.ixnozo.blackboard.android.event;

/**
 * An event posted on the EventBus: its kind (a number agreed between poster and subscribers) and
 * what it carries.
 */
public class BusEvent {

    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
