package com.bralanor.tracker.provider;

/**
 * A page working on a message template; its id goes with the page's events.
 */
public interface TemplateProvider {

    String getTemplateId();
}
