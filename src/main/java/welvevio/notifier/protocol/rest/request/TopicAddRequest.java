package welvevio.notifier.protocol.rest.request;

import welvevio.lang.Validatable;

/**
 * Creates a topic; the server assigns its id.
 */
public class TopicAddRequest implements Validatable {

    @Override
    public void validate() {
        // no required value
    }
}
