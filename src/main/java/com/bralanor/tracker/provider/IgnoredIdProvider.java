package com.bralanor.tracker.provider;

import java.util.List;

/**
 * A page whose views with these ids are left out of click statistics.
 */
public interface IgnoredIdProvider {

    List<Integer> getIgnoredIds();
}
