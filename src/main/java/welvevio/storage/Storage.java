/*
 * Describes a stored item by its identifier and its size.
 */
package welvevio.storage;

public interface Storage {
    public String getId();

    public long getSize();
}
