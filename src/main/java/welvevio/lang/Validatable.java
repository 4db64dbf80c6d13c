package welvevio.lang;

/**
 * Checks its own state; validate throws when a required value is missing or wrong.
 */
public interface Validatable {

    void validate();
}
