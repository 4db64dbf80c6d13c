/*
 * Full-screen pager over images whose URL list comes from the intent. onCreate reads the start
 * index and the URLs, attaches an ImagePagerAdapter and a page-change listener, writes the first
 * indicator text and jumps to the start page.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;

public class ImagePagerActivity extends FragmentActivity {

    HackyViewPager pager;
    TextView indicator;
    int currentPosition;

    ArrayList<String> urls = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        int currentPos = getIntent().getExtras().getInt("currentPos");
        // image_index is used when present; otherwise the currentPos extra is the fallback, and
        // the index is 0 if both are absent.
        currentPosition = getIntent().getIntExtra("image_index", currentPos);
        urls = getIntent().getExtras().getStringArrayList("urls");

        pager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator = (TextView) findViewById(R.id.indicator);
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        pager.setOnPageChangeListener(new ImagePageChangeListener(this));
        // After recreation, the position saved in onSaveInstanceState overrides the index from the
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
