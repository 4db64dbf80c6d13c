/*
 * Share panel of two grids and a cancel button, built from web_share_view. setType picks the
 * contents: the top grid always lists the social targets, while the bottom grid shows items chosen
 * by the type or is hidden. Clicks in either grid look up the tapped ShareItem2 through that
 * grid's adapter and report only its label to the PageItemClickListener, if one is set. The cancel
 * button's listener is supplied from outside.
 */
package org.ixnozo.blackboard.android.features.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;

import skin.support.widget.SkinCompatLinearLayout;

public class WebShareView extends SkinCompatLinearLayout {

    private GridView topGrid;
    private GridView bottomGrid;

    private Button cancelButton;

    /**
     * Receives the labels from both grids. While it is null, grid clicks still reach
     * EventDispatcher but nothing else happens.
     */
    private PageItemClickListener pageItemListener;
    private Context context;

    public WebShareView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public WebShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public WebShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.web_share_view, null);
        cancelButton = ((Button) view.findViewById(R.id.button_cancel));
        topGrid = (GridView) view.findViewById(R.id.grid_view_top);
        bottomGrid = (GridView) view.findViewById(R.id.grid_view_bottom);
        // The root was inflated without a parent, so explicit full-width, wrap-height params are
        // given here instead of the XML ones.
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Label and drawable resource for one grid cell. The label is the only value a click passes on
     * to PageItemClickListener.
     */
    public static class ShareItem2 {
        String label;
        int iconRes;

        public ShareItem2(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        public String getLabel() {
            return label;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * This is the only public way to fill the grids. Grid click listeners are attached only in
     * setData, so the grids react to nothing until this has been called.
     */
    public void setType(int state) {
        setData(state);
    }

    // Types 0-3 pick subsets of the in-page actions, 4 the social targets,
    // 5 the page functions and 6 the share-to-class entry.
    private List<ShareItem2> loadItems(int type) {
        // All four string arrays are read on every call, even though one type uses at most one of
        // them.
        String[] inside = getResources().getStringArray(R.array.web_page_inside);
        String[] socialStr = getResources().getStringArray(R.array.web_page_social);
        String[] functionStr = getResources().getStringArray(R.array.web_page_function);
        String[] shareToClassStr = getResources().getStringArray(R.array.share_web_to_class);

        // Icons for the in-page entries, paired by index with the inside labels. Types 0 to 3 loop
        // over these four icons.
        int[] socialImg = new int[]{
                R.drawable.ic_layer_share_bag_selector,
                R.drawable.ic_layer_share_notify_selector,
                R.drawable.ic_layer_share_slip_selector,
                R.drawable.ic_layer_share_more_selector,
        };
        int[] socialIcons = new int[]{
                R.drawable.ic_layer_share_wechat_selector,
                R.drawable.ic_layer_share_wechat_moment_selector,
                R.drawable.ic_layer_share_qq_selector,
                R.drawable.ic_layer_share_qzone_selector,
        };
        int[] functionIcons = new int[]{
                R.drawable.ic_layer_share_link_selector,
                R.drawable.ic_layer_share_refresh_selector
        };
        int[] shareToClassIcons = new int[]{
                R.drawable.ic_layer_share_class_selector,
        };
        List<ShareItem2> items = new ArrayList<>();
        // Skips index 1, so with four icons this yields inside entries 0, 2 and 3.
        if (type == 3) {
            for (int i = 0; i < socialImg.length; i++) {
                if (i != 1) {
                    items.add(new ShareItem2(inside[i], socialImg[i]));
                }
            }
        } else if (type == 0) {
            // Takes all four, so it yields inside entries 0 through 3.
            for (int i = 0; i < socialImg.length; i++) {
                items.add(new ShareItem2(inside[i], socialImg[i]));
            }
        } else if (type == 2) {
            // Skips indexes 0 and 1, so it yields inside entries 2 and 3.
            for (int i = 0; i < socialImg.length; i++) {
                if (i != 1 && i != 0) {
                    items.add(new ShareItem2(inside[i], socialImg[i]));
                }
            }
        } else if (type == 1) {
            // Skips index 0, so it yields inside entries 1, 2 and 3.
            for (int i = 0; i < socialImg.length; i++) {
                if (i != 0) {
                    items.add(new ShareItem2(inside[i], socialImg[i]));
                }
            }
        }else if(type == 4){
            // The icon count bounds this loop, so only the first four social labels are used.
            for (int i = 0; i < socialIcons.length; i++) {
                items.add(new ShareItem2(socialStr[i], socialIcons[i]));
            }
        }else if(type == 5){
            // Here the label array sets the count, and label i is paired with functionIcons[i].
            for (int i = 0; i < functionStr.length; i++) {
                items.add(new ShareItem2(functionStr[i], functionIcons[i]));
            }
        }else if(type == 6){
            for (int i = 0; i < shareToClassIcons.length; i++) {
                items.add(new ShareItem2(shareToClassStr[i], shareToClassIcons[i]));
            }
        }

        // Any type without a branch gets an empty list rather than an error.
        return items;
    }

    /**
     * The top grid gets the social targets in every case. Type 7 hides the bottom grid and leaves
     * its previous adapter in place. Types 4 and 5 both show the page functions, and 6 shows the
     * share-to-class entry followed by the functions. Other values pass straight to loadItems, so
     * 0 to 3 give in-page subsets and unknown values give a visible but empty bottom grid.
     */
    private void setData(int type) {
        if (type == 7) {
            topGrid.setAdapter(new ShareItemAdapter(context,
                    loadItems(4)));
            bottomGrid.setVisibility(View.GONE);
        } else {
            topGrid.setAdapter(new ShareItemAdapter(context,
                    loadItems(4)));
            // Visibility is reset because an earlier call with type 7 may have hidden the bottom
            // grid.
            bottomGrid.setVisibility(View.VISIBLE);
            if(type == 4){
                bottomGrid.setAdapter(new ShareItemAdapter(context,
                        loadItems(5)));
            }else if(6 == type){
                // Order matters for clicks: the class entry sits at position 0 and the page
                // functions follow it.
                List<ShareItem2>list = new ArrayList<>();
                list.addAll(loadItems(6));
                list.addAll(loadItems(5));
                bottomGrid.setAdapter(new ShareItemAdapter(context,list));
            }else{
                bottomGrid.setAdapter(new ShareItemAdapter(context,
                        loadItems(type)));
            }
        }
        // Fresh listener objects are set on every call and replace any earlier ones.
        topGrid.setOnItemClickListener(new TopGridItemClickListener(this));
        bottomGrid.setOnItemClickListener(new BottomGridItemClickListener(this));
    }

    final void onTopItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pageItemListener != null) {
            // The position indexes the clicked grid's own adapter, so under type 6 bottom position
            // 0 is the share-to-class item. The lookup happens only when a listener is set.
            ShareItem2 item = (ShareItem2) parent.getAdapter().getItem(position);
            pageItemListener.onPageSelected(item.getLabel());
        }
    }

    /**
     * Behaves the same as onTopItemClick. Separate entry points keep each grid's listener
     * distinct.
     */
    final void onBottomItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pageItemListener != null) {
            ShareItem2 item = (ShareItem2) parent.getAdapter().getItem(position);
            pageItemListener.onPageSelected(item.getLabel());
        }
    }

    /**
     * Works only after construction, since initViews is what fills cancelButton. A later call
     * replaces the earlier listener.
     */
    public void setCancelButtonListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public interface PageItemClickListener {
        void onPageSelected(String label);
    }

    /**
     * Passing null stops labels from being reported.
     */
    public void setOnPageItemClickListener(PageItemClickListener listener) {
        pageItemListener = listener;
    }
}
