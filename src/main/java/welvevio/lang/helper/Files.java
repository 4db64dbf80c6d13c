/*
 * Exposes the Commons IO FileUtils static helpers under this package's naming.
 */
package welvevio.lang.helper;

import org.apache.commons.io.FileUtils;

public abstract class Files extends FileUtils {
}
