/*
 * Exposes the BooleanUtils static helpers under this package's naming.
 */
package welvevio.lang.helper;

import org.apache.commons.lang3.BooleanUtils;

public class Booleans extends BooleanUtils {
}
