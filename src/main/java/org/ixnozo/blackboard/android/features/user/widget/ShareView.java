/*
 * Compound view that inflates a title and a grid of share targets into this RelativeLayout and
 * exposes both to callers. Each constructor stores the context before calling initViews, which
 * needs it for the inflater and for the ShareGridAdapter. Callers then set the title text and fill
 * the adapter through the two getters.
 */
package org.ixnozo.blackboard.android.features.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.adapter.ShareGridAdapter;

public class ShareView extends RelativeLayout{
    private TextView shareTitle;
    private ShareGridAdapter shareAdapter;
    private Context context;

    public ShareView(Context context){
        super(context);
        this.context = context;
        initViews();
        initExtra();
    }

    public ShareView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
        initExtra();
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initExtra();
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root's XML layout attributes are
        // dropped. The addView call below then gives the root RelativeLayout's default
        // wrap-content params.
        View view = inflater.inflate(R.layout.share_view, null);
        shareTitle = (TextView) view.findViewById(R.id.share_title);
        GridView shareGridView = (GridView) view.findViewById(R.id.share_gridview);
        // The grid keeps this adapter instance for the view's lifetime, so content changes go
        // through getShareAdapter rather than a new adapter.
        shareAdapter = new ShareGridAdapter(context);
        shareGridView.setAdapter(shareAdapter);
        addView(view);
    }

    private void initExtra(){

    }

    public TextView getShareTitle(){
        return shareTitle;
    }

    public ShareGridAdapter getShareAdapter(){
        return shareAdapter;
    }

}
