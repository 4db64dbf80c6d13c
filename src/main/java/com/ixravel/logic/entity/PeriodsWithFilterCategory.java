package com.ixravel.logic.entity;

import com.ixravel.logic.http.response.Period;
import com.ixravel.logic.model.Message;

import java.util.List;

/**
 * The followed periods of a kind of message: its messages outside every period are hidden.
 */
public class PeriodsWithFilterCategory {

    private final Message.Category category;
    private final List<Period> periods;

    public PeriodsWithFilterCategory(Message.Category category, List<Period> periods) {
        this.category = category;
        this.periods = periods;
    }

    public Message.Category getCategory() {
        return category;
    }
}
