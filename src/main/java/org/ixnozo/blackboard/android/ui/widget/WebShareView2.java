/*
 * Share sheet with two grids of share items and a cancel button. setType splits a bit set of types
 * between the grids: bit 1 fills the top grid with social items, and the bottom grid always gets
 * the function items, built from the type with bit 1 cleared. Both grids report a tapped item to
 * the PageItemListener only by its label, through the two item-click listener classes. The grids
 * stay empty until setType is called.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.web.ShareItemAdapter;
import org.ixnozo.blackboard.android.features.web.WebShareView.ShareItem2;

import skin.support.widget.SkinCompatLinearLayout;

public class WebShareView2 extends SkinCompatLinearLayout {
    private Context context;
    private Button cancelButton;
    private PageItemListener pageItemListener;
    private android.widget.GridView topGridView;
    private android.widget.GridView bottomGridView;

    public interface PageItemListener {
        /**
         * @param text 点击的item的文字
         */
        void onPageItemClick(String text);
    }

    public WebShareView2(Context context) {
        this(context, null);
    }

    public WebShareView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebShareView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.web_share_view, null);
        cancelButton = (Button) contentView.findViewById(R.id.cancelBtn);
        topGridView = contentView.findViewById(R.id.grid_view_top);
        bottomGridView = contentView.findViewById(R.id.grid_view_bottom);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setType(int type) {
        setData(type);
    }

    /**
     * 根据type构建分享项
     *
     * @param type 分享类型标志位
     * @return 分享项列表
     */
    private List<ShareItem2> buildShareItems(int type) {
        // Texts and drawables are paired by index. The social loop runs over the four drawables,
        // while the class and function loops run over the strings, so in each case the other array
        // must be at least as long.
        String[] pageItemText1 = getResources().getStringArray(R.array.web_page_social);
        String[] pageItemText2 = getResources().getStringArray(R.array.web_page_function);
        String [] pageItemText3= getResources().getStringArray(R.array.share_web_to_class);
        int[] pageImage1 = new int[]{
                R.drawable.ic_layer_share_wechat_selector,
                R.drawable.ic_layer_share_wechat_moment_selector,
                R.drawable.ic_layer_share_qq_selector,
                R.drawable.ic_layer_share_qzone_selector};
        int[] pageImage2 = new int[]{
                R.drawable.ic_layer_share_link_selector,
                R.drawable.ic_layer_share_refresh_selector};
         int[] pageImage3 = new int[]{R.drawable.ic_layer_share_class_selector};

        List<ShareItem2> list = new ArrayList<>();
        // Bit 1 yields only the social items; bits 2 and 4 matter only when bit 1 is clear.
        if ((type & 1) != 0) {
            for (int i = 0; i < pageImage1.length; i++) {
                list.add(new ShareItem2(pageItemText1[i], pageImage1[i]));
            }
        } else {
            //班级黑板
            if ((type & 4) != 0) {
                // With bit 4 set, the class items come before the function items.
                for (int j = 0; j < pageItemText3.length; j++) {
                    list.add(new ShareItem2(pageItemText3[j], pageImage3[j]));
                }
            }
            // Example: type 4 gives the class items and the function items without copy; type 6
            // also includes copy.
            for (int i = 0; i < pageItemText2.length; i++) {
                //type 包含复制标志时才显示复制链接
                if (!pageItemText2[i].equals(getResources().getString(R.string.function_copy))
                        || (type & 2) != 0) {
                    list.add(new ShareItem2(pageItemText2[i], pageImage2[i]));
                }
            }
        }
        return list;
    }

    /**
     * 设置数据
     */
    private void setData(int type) {
        // Example: type 3 shows the social items on top and the function items with copy below;
        // type 4 hides the top grid and lists the class items and the function items without copy.
        if ((type & 1) != 0) {
            //第一个gridView
            topGridView.setVisibility(VISIBLE);
            topGridView.setAdapter(new ShareItemAdapter(context, buildShareItems(1)));
        } else {
            topGridView.setVisibility(GONE);
        }
        //第二个gridView
        bottomGridView.setVisibility(VISIBLE);
        // Clearing bit 1 keeps the social items out of the bottom grid. Each call builds new
        // adapters.
        bottomGridView.setAdapter(new ShareItemAdapter(context, buildShareItems(type & ~1)));

        // Listeners are set on both grids, even when the top grid is hidden.
        topGridView.setOnItemClickListener(new WebShareViewFirstItemClickListener(this));
        bottomGridView.setOnItemClickListener(new WebShareViewSecondItemClickListener(this));
    }

    /**
     * Looks up the item by position in this grid's own adapter and passes on only its label; with
     * no listener set, the tap is dropped.
     */
    final void onTopItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pageItemListener != null) {
            ShareItem2 item = (ShareItem2) parent.getAdapter().getItem(position);
            String itemText = item.getLabel();
            pageItemListener.onPageItemClick(itemText);
        }
    }

    /**
     * Same lookup as onTopItemClick for the bottom grid; the listener receives no information
     * about which grid was tapped.
     */
    final void onBottomItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pageItemListener != null) {
            ShareItem2 item = (ShareItem2) parent.getAdapter().getItem(position);
            String itemText = item.getLabel();
            pageItemListener.onPageItemClick(itemText);
        }
    }

    public void setCancelButtonListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnPageItemClickListener(PageItemListener listener) {
        this.pageItemListener = listener;
    }
}
