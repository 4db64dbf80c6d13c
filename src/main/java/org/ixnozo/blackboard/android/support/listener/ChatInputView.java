/*
 * Contract for a chat input view: sending text, focusing and filling its edit text, showing or
 * hiding a quick-review area, and a common-words list with an add action and an empty state.
 */
package org.ixnozo.blackboard.android.support.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ChatInputView {

    void sendText(String text);

    void focusEditText();

    void hideQuickReview();

    RecyclerView getAddCommonWordsView();

    void setAddCommonWordsEmptyView(boolean visible);

    void setAddCommonWordsListener(View.OnClickListener onAddClick);

    void setEditTextContent(String str);

    void setQuickReviewVisibility(int visibility);
}
