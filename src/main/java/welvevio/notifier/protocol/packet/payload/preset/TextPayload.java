/*
 * A plain-text payload holding a type tag and one string value, which marshall turns into JSON
 * through the shared JSON marshaller.
 */
package welvevio.notifier.protocol.packet.payload.preset;

import welvevio.marshaller.WelvevioMarshaller;
import welvevio.notifier.protocol.packet.payload.Payload;

public class TextPayload implements Payload {

    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String marshall() {
        // Serialises this object itself; both fields stay null until they are set.
        return WelvevioMarshaller.JSON.stringify(this);
    }

}
