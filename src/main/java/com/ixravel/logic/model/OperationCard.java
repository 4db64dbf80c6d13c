/*
 * Parses an operation card from JSON. parse reads grade and subject as strings and hands the
 * "content" array to ListParser with Link::parse, which builds one Link per element. There are no
 * setters, so parse is the only way values get in.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * An operation card in the message list: links (title, page, icon) offered for a grade and
 * subject.
 */
public class OperationCard implements Serializable {

    /** One link of the card. */
    public static class Link implements Serializable {
        private String title;
        private String url;
        private String icon;

        /**
         * Package-private, so only code in this package, such as OperationCard.parse, can build a
         * Link. Each field becomes an empty string when absent.
         */
        static Link parse(JSONObject json) {
            Link link = new Link();
            link.title = SafeJson.optStringOrEmpty(json, "title");
            link.url = SafeJson.optStringOrEmpty(json, "url");
            link.icon = SafeJson.optStringOrEmpty(json, "icon");
            return link;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getIcon() {
            return icon;
        }
    }

    private String grade;
    private String subject;
    private List<Link> content;

    public static OperationCard parse(JSONObject json) {
        OperationCard card = new OperationCard();
        card.grade = SafeJson.optStringOrEmpty(json, "grade");
        card.subject = SafeJson.optStringOrEmpty(json, "subject");
        // Each element of the array is turned into a Link by Link::parse.
        card.content = ListParser.parseList(SafeJson.optJsonArray(json, "content"), Link::parse);
        return card;
    }

    public String getGrade() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }

    public List<Link> getContent() {
        return content;
    }
}
