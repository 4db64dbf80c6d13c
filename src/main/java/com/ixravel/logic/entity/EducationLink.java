package com.ixravel.logic.entity;

import com.ixravel.commons.AppConfig;

/**
 * The web pages where a parent reports a problem to, or comments on, the education office: pages
 * of the web app, with the user's token.
 */
public class EducationLink {

    public static String getReportLink() {
        return page("education-report");
    }

    public static String getCommentLink() {
        return page("education-comment");
    }

    private static String page(String name) {
        return AppConfig.instance.serverConfig().getBaseNewWebAddress() + "/h5/#/" + name + "?token=" + Myself.get().getToken();
    }
}
