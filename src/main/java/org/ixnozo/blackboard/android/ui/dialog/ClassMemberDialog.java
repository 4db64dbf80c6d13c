/*
 * Builds a name-picking dialog in code: a header with the current name, a text box, a member list
 * and an empty-state label, and a confirm and cancel footer. The list and the empty state start
 * hidden; the caller shows the list with showMemberList and fills it with showMemberNames, or
 * shows the empty state, and may hide the header, box or footer. A tap on a list row and the
 * confirm button both go through confirm, which passes only non-empty names to the confirm
 * listener. Cancel does nothing until setCancelListener gives it a handler.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Picks the name to use in a class: the current name as header, a search box, the class's member names (a tap
 * picks one) or an empty state, and a footer that confirms the typed name or cancels.
 */
public class ClassMemberDialog extends Dialog {

    /** Told of the name picked. */
    public interface OnConfirmListener {
        void onConfirm(String name);
    }

    /**
     * Held as given and read only by showMemberNames.
     */
    private final List<String> names;
    private final TextView header;
    private final EditText searchBox;
    private final ListView memberList;
    private final TextView emptyState;
    private final LinearLayout footer;
    private final Button cancelButton;
    private OnConfirmListener confirmListener;

    public ClassMemberDialog(Context context, List<String> names, String currentName, int theme) {
        super(context, theme);
        this.names = names;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        header.setText(currentName);
        searchBox = new EditText(context);
        memberList = new ListView(context);
        // Hidden until showMemberList; showMemberNames fills it but does not show it, so a caller
        // needs both to see names.
        memberList.setVisibility(View.GONE);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's adapter holds strings (see showMemberNames), so the cast holds; the
                // tapped name passes the same check as a typed one.
                confirm((String) parent.getItemAtPosition(position));
            }
        });
        emptyState = new TextView(context);
        emptyState.setText("暂无成员");
        emptyState.setVisibility(View.GONE);
        footer = new LinearLayout(context);
        Button confirmButton = new Button(context);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a box holding only spaces gives an empty name, which confirm
                // ignores.
                confirm(searchBox.getText().toString().trim());
            }
        });
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        footer.addView(confirmButton);
        footer.addView(cancelButton);
        root.addView(header);
        root.addView(searchBox);
        root.addView(memberList);
        root.addView(emptyState);
        root.addView(footer);
        setContentView(root);
    }

    private void confirm(String name) {
        // Empty names and a missing listener are dropped silently, and the dialog is not dismissed
        // here, so closing it is left to the listener.
        if (confirmListener != null && name.length() > 0) {
            confirmListener.onConfirm(name);
        }
    }

    public void showMemberList() {
        memberList.setVisibility(View.VISIBLE);
    }

    public void showMemberNames() {
        // Each call builds a new ArrayAdapter over names with the platform's one-line row layout.
        memberList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    public void showEmptyState() {
        emptyState.setVisibility(View.VISIBLE);
    }

    public void hideHeader() {
        header.setVisibility(View.GONE);
    }

    public void hideSearchBox() {
        searchBox.setVisibility(View.GONE);
    }

    public void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    public void setConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        // Replaces the cancel button's only handler; nothing else closes the dialog on cancel.
        cancelButton.setOnClickListener(listener);
    }
}
