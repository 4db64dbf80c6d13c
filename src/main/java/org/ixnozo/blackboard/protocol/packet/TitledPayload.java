/*
 * Contract for payloads with a title; implementers must stay serializable.
 */
package org.ixnozo.blackboard.protocol.packet;

import java.io.Serializable;

public interface TitledPayload extends Serializable {

    String getTitle();

    void setTitle(String title);
}
