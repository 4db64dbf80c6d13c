package com.bralanor.tracker.provider;

/**
 * A page that marks its start and end events with a tag, e.g. the tab it shows.
 */
public interface PageTagProvider {

    String getPageTag();
}
