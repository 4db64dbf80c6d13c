/*
 * Wraps an inflated layout of an input, a clear button and a cancel text, and routes their events
 * to listeners the screen sets. One inner watcher on the input forwards each change to the
 * optional search watcher, and after each change passes the whole text to the text-changed
 * listener. The keyboard's search key goes to the key delegate. Clicks on both buttons reach
 * onClick, which empties the input or runs the cancel handlers. The input takes focus when the
 * view is attached, unless auto focus was turned off first.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;

/**
 * A search bar: the input (its search key goes to the key delegate), a clear button and a cancel
 * text (its own click listener, else it closes the search; hidden by showSearchCancel="false").
 */
public class EditSearchView extends LinearLayout implements View.OnClickListener {

    public interface OnTextChangedListener {
        void onTextChanged2(String text);
    }

    public interface KeyDelegate {
        void onSearch(EditText editText);
    }

    public interface OnCloseSearchListener {
        void onClose();
    }

    private final EditText input;
    private final View clearButton;
    private final TextView cancelText;
    /**
     * Each listener below may stay null; every place that uses one checks it first.
     */
    private OnTextChangedListener textChangedListener;
    private OnCloseSearchListener closeSearchListener;
    private KeyDelegate keyDelegate;
    private View.OnClickListener cancelClickListener;
    private TextWatcher searchTextWatcher;
    private boolean autoRequestFocus = true;

    public EditSearchView(Context context) {
        this(context, null);
    }

    public EditSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_edit_search, this, true);
        input = findViewById(R.id.edit_search_input);
        clearButton = findViewById(R.id.edit_search_clear);
        cancelText = findViewById(R.id.tv_search_cancel);
        clearButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // showSearchCancel defaults to true, so the cancel text shows unless the layout turns it
        // off; the typed array is recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditSearchView);
        cancelText.setVisibility(a.getBoolean(R.styleable.EditSearchView_showSearchCancel, true) ? VISIBLE : GONE);
        a.recycle();
        // The clear button starts hidden, and only setClearBtnVisibility shows it; changes to the
        // input never do.
        setClearBtnVisibility(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (searchTextWatcher != null) searchTextWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchTextWatcher != null) searchTextWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Receives the untrimmed text, unlike getSearchText, and runs before the search
                // watcher's own afterTextChanged.
                if (textChangedListener != null) textChangedListener.onTextChanged2(s.toString());
                if (searchTextWatcher != null) searchTextWatcher.afterTextChanged(s);
            }
        });
        input.setOnEditorActionListener((v, actionId, event) -> {
            // Consumes the search action only when a delegate is set; otherwise returning false
            // lets the editor run its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && keyDelegate != null) {
                keyDelegate.onSearch(input);
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read at attach time, so setAutoRequestFocus(false) takes effect only if it is called
        // before the view is attached.
        if (autoRequestFocus) {
            input.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            // Setting an empty text fires the watchers above, so the listeners see the empty
            // string.
            input.setText("");
        } else if (v == cancelText) {
            // A cancel click listener takes precedence; the close-search listener runs only when
            // none is set, and with neither set the click does nothing.
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            } else if (closeSearchListener != null) {
                closeSearchListener.onClose();
            }
        }
    }

    public String getSearchText() {
        // Trimmed, so input made only of spaces gives an empty string.
        return input.getText().toString().trim();
    }

    public void setSearchHint(CharSequence hint) {
        input.setHint(hint);
    }

    public void setClearBtnVisibility(boolean visible) {
        clearButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }

    public void setOnCloseSearchListener(OnCloseSearchListener listener) {
        this.closeSearchListener = listener;
    }

    public KeyDelegate getKeyDelegate() {
        return keyDelegate;
    }

    public void setKeyDelegate(KeyDelegate keyDelegate) {
        this.keyDelegate = keyDelegate;
    }

    public TextWatcher getSearchTextWatcher() {
        return searchTextWatcher;
    }

    /** A watcher told of every change of the input besides the text-changed listener. */
    public void setSearchTextWatcher(TextWatcher watcher) {
        this.searchTextWatcher = watcher;
    }

    public TextView getCancelText() {
        return cancelText;
    }

    public void setCancelText(int textRes) {
        cancelText.setText(textRes);
    }

    public View.OnClickListener getCancelClickListener() {
        return cancelClickListener;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setAutoRequestFocus(boolean autoRequestFocus) {
        this.autoRequestFocus = autoRequestFocus;
    }

    /** Focuses the input and opens the soft keyboard for it. */
    public void showKeyboard() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT makes a soft request for the keyboard; when the input method service
            // is missing, the request is skipped.
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
