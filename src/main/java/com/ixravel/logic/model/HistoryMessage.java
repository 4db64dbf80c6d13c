/*
 * A page of history messages that keeps its messages newest first.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.ListSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryMessage extends PagingData {

  public List<Message> getMessages() {
    return messages;
  }

  public void setMessages(List<Message> messages) {
    // Copies the given list so sorting leaves the caller's list untouched, then sorts by timestamp
    // descending: timestamps 5, 9, 7 become 9, 7, 5.
    this.messages = new ArrayList<>(messages);
    ListSorter.sort(this.messages, (o1, o2) -> Long.compare(o2.getTimestamp(), o1.getTimestamp()));
  }

  private List<Message> messages = Collections.emptyList();

}
