/*
 * A link payload holding a type tag, a title and a URL in mutable fields, which marshall turns
 * into JSON through the shared JSON marshaller.
 */
package welvevio.notifier.protocol.packet.payload.preset;

import welvevio.marshaller.WelvevioMarshaller;
import welvevio.notifier.protocol.packet.payload.Payload;

public class LinkPayload implements Payload {

    private String type;
    private String title;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String marshall() {
        // Serialises this object itself, so whatever the setters last stored shapes the JSON text.
        return WelvevioMarshaller.JSON.stringify(this);
    }

}
