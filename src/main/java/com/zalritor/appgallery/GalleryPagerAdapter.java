package com.zalritor.appgallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Three fixed pages: 0 lists videos, 1 the greeting grid, 2 the frame grid.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {

    public GalleryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Any position past 1 gets the image grid. Keep this mapping in step with the titles in getPageTitle().
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new VideoListFragment();
        } else if (position == 1) {
            return new VideoGridFragment();
        } else {

            return new ImageGridFragment();
        }
    }

    /**
     * Page count; changing it needs matching branches in getItem() and getPageTitle().
     */
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        System.out.println("bskdbchd      "+position);
        if (position == 0) {
            return "Video";
        } else if (position == 1) {
            return "Greeting";
        } else {
            return "Frame";
        }
    }

}
