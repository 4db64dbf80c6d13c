package org.ixnozo.blackboard.protocol.packet;

import welvevio.marshaller.WelvevioMarshaller;
import welvevio.notifier.protocol.packet.payload.Payload;

/**
 * Base of the payloads the blackboard server pushes through the notifier; type is one of
 * PayloadTypes.
 */
public abstract class BlackboardPayload implements Payload {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String marshall() {
        return WelvevioMarshaller.JSON.stringify(this);
    }
}
