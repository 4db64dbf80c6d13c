/*
 * Supplies one full-size image fragment per path to a ViewPager. The adapter keeps a reference to
 * the caller's path list instead of a copy, so loaders change that list in place and then call
 * notifyDataSetChanged. Each ImageFragment gets its path through its arguments bundle and loads it
 * through ImageLoadService.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.service.ImageLoadService;

/** The album's images full size, one page each. */
public class AlbumPagerAdapter extends FragmentStatePagerAdapter {
    private final List<String> paths;

    /**
     * Constructor for the album screen, bound to its live imagePaths list.
     */
    AlbumPagerAdapter(AlbumActivity activity, FragmentManager fm) {
        this(fm, activity.imagePaths);
    }

    public AlbumPagerAdapter(FragmentManager fm, List<String> paths) {
        super(fm);
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.create(paths.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager drop and recreate all pages on
        // notifyDataSetChanged, so a refilled list shows no stale images.
        return POSITION_NONE;
    }

    /** One image, a file path or an address, filling the page. */
    public static class ImageFragment extends Fragment {
        public static ImageFragment create(String path) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            // The path travels in the arguments bundle because the framework keeps fragment
            // arguments when it recreates a fragment, while a constructor field would be lost.
            args.putString("path", path);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView view = new ImageView(getActivity());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image is requested as a square as wide as the screen, with ic_default_user
            // passed as the default drawable.
            int width = container.getResources().getDisplayMetrics().widthPixels;
            ImageLoadService.getInstance(getActivity()).displayImage(view, getArguments().getString("path"),
                    R.drawable.ic_default_user, width, width);
            return view;
        }
    }
}
