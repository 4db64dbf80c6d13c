package com.ixravel.logic.statistics.module;

/**
 * Kinds of tracked user actions; type is the number uploaded with each action.
 */
public enum ActionType {
    onCreate(1), onEnter(2), onLeft(3), onClick(4), onStayTime(5), onLoadUrl(6), onLoadUrlDelta(7),
    xpEvent(8), flutterEvent(9);

    private final int type;

    ActionType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The action with the given type number, else the fallback. */
    public static ActionType convertToActionType(int type, ActionType fallback) {
        for (ActionType actionType : values()) {
            if (actionType.type == type) {
                return actionType;
            }
        }
        return fallback;
    }
}
