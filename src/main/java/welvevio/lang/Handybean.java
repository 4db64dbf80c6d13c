package welvevio.lang;

/**
 * Property bag over a parsed message: each property read by name.
 */
public interface Handybean {

    Object get(String name);
}
