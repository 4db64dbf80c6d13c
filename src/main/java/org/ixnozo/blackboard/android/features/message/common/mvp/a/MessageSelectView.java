/*
 * MessageView that can also display a list of string options.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

import java.util.List;

public interface MessageSelectView extends MessageView {
    void showOptions(List<String> data);
}
