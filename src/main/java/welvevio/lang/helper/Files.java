package welvevio.lang.helper;

import org.apache.commons.io.b;

/**
 * Declares no members of its own and only exposes inherited behaviour under this name.
 */
public abstract class Files extends b {
}
