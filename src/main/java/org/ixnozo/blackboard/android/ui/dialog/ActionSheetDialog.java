/*
 * Shows a bottom-anchored list of text rows, one per Item, with an optional cancel row above them.
 * Items collect in a list through addItem. show() first runs the platform show, which creates the
 * content views in onCreate on first use, then rebuilds one row per item and tags each row with
 * its position. A click on a row goes through ActionSheetItemListener to onItemClick, which
 * dismisses the dialog and passes that position to the item's listener.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.module.skin.SkinResources;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class ActionSheetDialog extends AlertDialog {

    private Context context;

    private TextView titleView;

    private LinearLayout container;

    /**
     * Kept across shows and rebuilt into rows in order, so an item's position here is the index
     * its listener receives.
     */
    private List<Item> items = new ArrayList<>();

    private boolean titleVisible;

    public ActionSheetDialog(Context context) {
        super(context, R.style.dialog_share);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_pop);

        // This view serves as the cancel control, and its visibility follows titleVisible on each
        // show.
        titleView = findViewById(R.id.tv_cancel);
        container = findViewById(skin.support.design.R.id.container);

        titleView.setOnClickListener(new ActionSheetCancelListener(this));

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ContentUtils.getScreenWidthOfApp();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    final void onCancelClick(View v) {
        if (isShowing()) {
            dismiss();
        }
    }

    public ActionSheetDialog addItem(Item item) {
        items.add(item);
        // Before the first show the views may not exist yet, so rows are rebuilt only while
        // showing; otherwise show() builds them.
        if (isShowing()) {
            rebuildItems();
        }
        return this;
    }

    public ActionSheetDialog setTitleVisible(boolean visible) {
        // Only read in show(), so a change made while the dialog is already showing takes effect
        // on the next show.
        titleVisible = visible;
        return this;
    }

    private void addItemView(int index, Item item) {
        TextView line = new TextView(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ContentUtils.dpToPx(48.0F)));
        line.setGravity(Gravity.CENTER);
        // The int id goes to TextView.setText(int), so it must be a string resource id.
        line.setText(item.getId());
        line.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The position is stored as an Integer tag and read back by onItemClick as the index for
        // the listener.
        line.setTag(index);
        line.setOnClickListener(new ActionSheetItemListener(this, item));
        container.addView(line);
    }

    final void onItemClick(Item item, View v) {
        if (isShowing()) {
            dismiss();
        }
        int index = (int) v.getTag();
        item.getListener().onClick(this, index);
    }

    @Override
    public void show() {
        // super.show() must come first because on the first show it runs onCreate, which sets
        // container and titleView used below.
        super.show();
        rebuildItems();
        titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }

    private void rebuildItems() {
        // Clearing first keeps rows from doubling when show and addItem both rebuild.
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addItemView(i, items.get(i));
        }
    }

    public static class Item {
        private int id;
        private DialogInterface.OnClickListener listener;

        @SuppressWarnings({"unused", "WeakerAccess"})
        public Item(int id, DialogInterface.OnClickListener listener) {
            this.id = id;
            this.listener = listener;
        }

        int getId() {
            return id;
        }

        DialogInterface.OnClickListener getListener() {
            return listener;
        }
    }

}
