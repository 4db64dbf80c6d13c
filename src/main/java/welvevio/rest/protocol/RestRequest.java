package welvevio.rest.protocol;

import welvevio.lang.Validatable;

/**
 * Body of a REST call; validated before it is sent.
 */
public interface RestRequest extends Validatable {
}
