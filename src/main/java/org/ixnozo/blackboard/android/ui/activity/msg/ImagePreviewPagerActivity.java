/*
 * Preview pager for images, with exit and delete buttons over a translucent layout. onCreate reads
 * the start index, the URL list and a download flag from the intent, builds a PreviewPagerAdapter
 * over the URLs and moves to the start page. returnDeleteResult reports deleteCounts back to the
 * caller.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;

public class ImagePreviewPagerActivity extends FragmentActivity {

    HackyViewPager pager;
    TextView indicator;
    PreviewPagerAdapter pagerAdapter;

    private RelativeLayout photoLayout;   //照片布局

    int currentPosition;
    boolean download = true;
    ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * returnDeleteResult sends this list back under the delete_counts key.
     */
    ArrayList<Integer> deleteCounts = new ArrayList<Integer>();

    private void initViews(){
        photoLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
        // ARGB colour with alpha 0x70, a partly transparent black behind the photo.
        photoLayout.setBackgroundColor(0x70000000);

        ((Button) findViewById(R.id.photo_bt_exit)).setOnClickListener(new ExitClickListener(this));
        ((Button) findViewById(R.id.photo_bt_del)).setOnClickListener(new DeleteClickListener(this));
    }

    final void returnDeleteResult(){
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("delete_counts", deleteCounts);
        // Only sets the result, with code 102; the activity keeps running until something finishes
        // it.
        setResult(102, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_add_image_preview_activity);

        initViews();

        int currentPos = getIntent().getExtras().getInt("currentPos");
        // image_index is preferred, with the currentPos extra as the fallback.
        currentPosition = getIntent().getIntExtra("image_index", currentPos);
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            imageUrls = extras.getStringArrayList("imageUrlList");
            // download stays true unless the extras carry an explicit false, and also when there
            // are no extras at all.
            download = extras.getBoolean("download", true);
        }

        pager = (HackyViewPager) findViewById(R.id.pager);
        pagerAdapter = new PreviewPagerAdapter(this, getSupportFragmentManager(), imageUrls);
        pager.setAdapter(pagerAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        pager.setOnPageChangeListener(new PreviewPageChangeListener(this));
        // After recreation, a position saved by onSaveInstanceState replaces the index from the
        // intent.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        pager.setCurrentItem(currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }
}
