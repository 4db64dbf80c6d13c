package welvevio.rest.protocol;

/**
 * Body of a REST answer.
 */
public interface RestResponse {
}
