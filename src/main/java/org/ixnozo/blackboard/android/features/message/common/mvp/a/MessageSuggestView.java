/*
 * MessageView extended with callbacks for a suggestion section: its duration with an optional
 * timer, plus its title, content, visibility and enabled state.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

public interface MessageSuggestView extends MessageView {
    void setSuggestDuration(long duration, boolean showTimer);

    public static final class MessageSuggestViewDefaults {
        /**
         * Bit 0x2 of mask means showTimer was omitted, so it becomes true before forwarding. A
         * non-null _this always throws UnsupportedOperationException, so this helper serves only
         * direct calls, never super calls.
         */
        static public void setSuggestDurationDefault(MessageSuggestView instance, long timestamp, boolean showTimer, int mask, Object _this) {
            if (_this != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setSuggestDuration");
            if ((mask & 0x2) != 0)
                showTimer = true; /*default=true*/
            instance.setSuggestDuration(timestamp, showTimer);
        }
    }

    void showSuggestTitle(String title);

    void showSuggestContent(String content);

    void setSuggestVisible(boolean show);

    void setSuggestEnabled(boolean enabled);
}
