/*
 * Message content that also carries Extras alongside its media.
 */
package com.ixravel.core.network;

import com.ixravel.logic.model.Extras;

public interface ResultContentable extends MessageContentable {
    Extras getExtras();
}
