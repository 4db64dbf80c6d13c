/*
 * Suggestion-section view with the same callbacks as MessageSuggestView, plus getSuggestText so a
 * presenter can read the suggestion text back. The two interfaces are unrelated types.
 */
package org.ixnozo.blackboard.android.features.message.common.mvp.a;

public interface SuggestDurationView extends MessageView {
    void setSuggestDuration(long duration, boolean showTimer);

    public static final class SuggestDurationViewDefaults {
        /**
         * Bit 0x2 of mask means showTimer was left out and becomes true; a non-null _this always
         * throws.
         */
        static public void setSuggestDurationDefault(SuggestDurationView instance, long timestamp, boolean showTimer, int mask, Object _this) {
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

    String getSuggestText();
}
