package com.bralanor.tracker.provider;

/**
 * A page working on a message template; its id goes with the page's events.
 */
public interface TemplateProvider {

    String getTemplateId();

    /** Name, id and type of the page's events; a page without its own gives "", "" and 1. */
    default String getTrackName() {
        return "";
    }

    default String getTrackId() {
        return "";
    }

    default int getTrackType() {
        return 1;
    }

    /** Content, classroom id and mode of the message being written from the template. */
    default String getTemplateContent() {
        return "";
    }

    default String getTemplateClassroomId() {
        return "";
    }

    default int getTemplateMode() {
        return 1;
    }

    /** The classroom the template page was opened for and the action it was opened with. */
    default String getClassroomId() {
        return "";
    }

    default int getAction() {
        return 0;
    }
}
