/*
 * Reply packet that reports whether a request succeeded and carries the request's id. On failure
 * it also holds the Failure, and on success failure stays null.
 */
package welvevio.notifier.protocol.packet;

import java.util.UUID;

import welvevio.notifier.protocol.annotation.PacketDefinition;
import welvevio.notifier.protocol.exception.Failure;

/**
 * Code -1 is the only negative code among the packet types here.
 */
@PacketDefinition(name = "ack", value = -1)
public class Acknowledge extends PacketBase {

    private Failure failure;
    private boolean successful;

    /**
     * With no request, a random UUID becomes the id, so this acknowledgement matches no request
     * id.
     */
    public static Acknowledge failure(Packet request, Failure failure) {
        Acknowledge acknowledge = new Acknowledge();
        acknowledge.setId(request != null ? request.getId() : UUID.randomUUID().toString());
        acknowledge.setSuccessful(false);
        acknowledge.setFailure(failure);

        return acknowledge;
    }

    /**
     * Same id rule as failure(): the request id if there is a request, otherwise a random UUID.
     */
    public static Acknowledge success(Packet request) {
        Acknowledge acknowledge = new Acknowledge();
        acknowledge.setId(request == null ? UUID.randomUUID().toString() : request.getId());
        acknowledge.setSuccessful(true);

        return acknowledge;
    }

    public Failure getFailure() {
        return this.failure;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public void setFailure(Failure failure) {
        this.failure = failure;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

}
