/*
 * Shows a swipeable, full-screen pager of album images, where the user can delete images and open
 * a separate preview screen. The image list arrives in the launch intent, or from saved state
 * after the activity is recreated. It is copied into imageList, which the pager adapter, the
 * delete button, the preview button and the returned result all share. Every change to imageList
 * is followed by returnResult, so the caller receives the current list under result code 102.
 * currentPosition mirrors the selected page and drives the title text and the preview lookup.
 */
package org.ixnozo.blackboard.android.support.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.rx.ViewClicks;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.album.PreviewImageActivity;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.media.fragment.ImageDetailFragment;
import org.ixnozo.blackboard.android.ui.widget.HackyViewPager;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ImagePreviewPagerActivity extends BaseActivity {

    /**
     * Launches without the comment flag. A requestCode of -1 starts the activity without expecting
     * a result.
     */
    public static void launch(Activity context, ArrayList<AlbumImage> list, int currentPosition, int requestCode) {
        launch(context, list, currentPosition, false, requestCode);
    }

    /**
     * The list, the start position and the comment flag travel as intent extras. The comment flag
     * is echoed back unchanged in the result.
     */
    public static void launch(Activity context, ArrayList<AlbumImage> list, int currentPosition, boolean isFormComment, int requestCode) {
        Intent intent = new Intent(context, ImagePreviewPagerActivity.class);
        intent.putExtra("imageUrlList", list);
        intent.putExtra("currentPos", currentPosition);
        intent.putExtra("KEY_IS_FROM_COMMENT", isFormComment);

        if (requestCode == -1) {
            context.startActivity(intent);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as launch, but started through the fragment so that its onActivityResult receives the
     * result.
     */
    public static void launchFromFragment(Fragment fragment, ArrayList<AlbumImage> list, int currentPosition, boolean isFormComment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ImagePreviewPagerActivity.class);
        intent.putExtra("imageUrlList", list);
        intent.putExtra("currentPos", currentPosition);
        intent.putExtra("KEY_IS_FROM_COMMENT", isFormComment);

        if (requestCode == -1) {
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Bundle keys for the selected page and the edited list, so deletions survive the activity
     * being recreated.
     */
    private final static String STATE_POSITION = "STATE_POSITION";
    private final static String STATE_IMAGE_LIST = "STATE_IMAGE_LIST";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview_pager);

        ArrayList<AlbumImage> imageUrlList = (ArrayList<AlbumImage>) getIntent().getSerializableExtra("imageUrlList");
        // A saved list takes priority over the intent's list, because it already reflects
        // deletions the user made before recreation.
        boolean restoredList = savedInstanceState != null && savedInstanceState.getSerializable(STATE_IMAGE_LIST) != null;
        if (restoredList) {
            imageUrlList = (ArrayList<AlbumImage>) savedInstanceState.getSerializable(STATE_IMAGE_LIST);
        }
        // The intent's position is used only on first creation; it is replaced by the saved
        // position further down.
        currentPosition = getIntent().getIntExtra("currentPos", 0);
        if (imageUrlList == null)
            imageUrlList = new ArrayList<AlbumImage>();
        imageList.clear();
        imageList.addAll(imageUrlList);
        // After recreation the pending result is set again from the restored list, so the caller
        // still receives the edited list.
        if (restoredList) {
            returnResult();
        }

        viewPager = (HackyViewPager) findViewById(R.id.pager);
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        titleView = (TitleView) findViewById(R.id.titleView);
        previewButton = (TextView) findViewById(R.id.btn_add);
        setupTitleBar();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The title shows the 1-based page number and the total count, e.g. "2" and "5"
                // when the second of five pages is selected.
                String text = getString(R.string.viewpager_indicator, position + 1, pagerAdapter.getCount());
                titleView.setTitleText(text);
                // Keeps currentPosition in step with the pager, because the delete and preview
                // actions read it.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
        outState.putSerializable(STATE_IMAGE_LIST, imageList);
    }

    private HackyViewPager viewPager;
    private PreviewPagerAdapter pagerAdapter;
    private TextView previewButton;
    private TitleView titleView;
    /**
     * The single list that backs the adapter, the delete action and the result intent. It is
     * cleared and refilled rather than reassigned.
     */
    private ArrayList<AlbumImage> imageList = new ArrayList<>();
    private int currentPosition;

    /**
     * Must run after pagerAdapter and titleView are assigned, because it reads the page count and
     * sets up both title buttons.
     */
    private void setupTitleBar() {
        String text = getString(R.string.viewpager_indicator, currentPosition + 1, pagerAdapter.getCount());
        titleView.setTitleText(text);
        titleView.showBackBtn().setBackBtnOnClick((v) -> ImagePreviewPagerActivity.this.finish());
        titleView.setRightTextBtn(R.string.delete, null);

        addDisposable(ViewClicks.setClickListener(titleView.getRightTextBtn(), (v) -> {
            // The index is checked before removal, so a stale position never throws.
            if (currentPosition < imageList.size()) {
                imageList.remove(currentPosition);
            }

            // Deleting the last image ends the screen, and the result is set first so the caller
            // receives an empty list.
            if (imageList.isEmpty()) {
                returnResult();
                ImagePreviewPagerActivity.this.finish();
            } else {
                // The position stays the same after removal, so the title now counts the image
                // that shifted into that slot. For example, deleting page 1 of 3 shows "1" and
                // "2".
                String text1 = getString(R.string.viewpager_indicator, currentPosition + 1, pagerAdapter.getCount());
                titleView.setTitleText(text1);
                // The adapter returns POSITION_NONE, so every page is rebuilt and the removed
                // image no longer appears.
                pagerAdapter.notifyDataSetChanged();
                returnResult();
            }
        }));

        previewButton.setOnClickListener(new ImagePreviewClickListener(this));
    }

    /**
     * Package-private so that ImagePreviewClickListener can forward button clicks here.
     */
    final void onPreviewClick(View v) {
        openPreviewImage();
    }

    /**
     * Sets the result without finishing, so it is overwritten by each later change. The caller
     * receives whichever list was set last.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("KEY_IMAGE_LIST", imageList);
        intent.putExtra("KEY_IS_FROM_COMMENT", getIntent().getBooleanExtra("KEY_IS_FROM_COMMENT", false));
        ImagePreviewPagerActivity.this.setResult(102, intent);
    }

    /**
     * 预览
     */
    private void openPreviewImage()
    {
        // The bounds check uses currentPosition, but the lookup uses the pager's current item.
        // onPageSelected keeps the two equal.
        if (currentPosition < imageList.size()) {
            String imagePath = imageList.get(viewPager.getCurrentItem()).getPath();
            // Passes the whole list, a start index of 0 and the current image's path to the
            // preview screen.
            PreviewImageActivity.startWithPath(this, imageList, 0, imagePath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1001 from the preview screen carries a replacement list under "albumlist". A
        // missing list empties the pager.
        if (resultCode == 1001) {
            if (data != null && data.getExtras() != null) {
                ArrayList<AlbumImage> imageUrlList = (ArrayList<AlbumImage>) data.getSerializableExtra("albumlist");
                if (imageUrlList == null)
                    imageUrlList = new ArrayList<AlbumImage>();
                imageList.clear();
                imageList.addAll(imageUrlList);
                pagerAdapter.notifyDataSetChanged();
                // Clamps the position into the new list. For example, position 4 with 3 returned
                // images becomes min(4, 2) = 2, and an empty list gives max(0, -1) = 0.
                currentPosition = Math.max(0, Math.min(currentPosition, imageList.size() - 1));
                viewPager.setCurrentItem(currentPosition);
                titleView.setTitleText(getString(R.string.viewpager_indicator, currentPosition + 1, pagerAdapter.getCount()));

                returnResult();
            }
        }
    }

    private class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports zero pages when no list exists.
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new detail fragment built from the image's path.
            return ImageDetailFragment.newInstance(imageList.get(position).getPath(), false);
        }

        /**
         * Forces every page to be recreated on notifyDataSetChanged, so deletions and replaced
         * lists show immediately.
         */
        @Override
        public int getItemPosition(Object object) {
            //重置所有项
            return POSITION_NONE;
        }
    }
}
