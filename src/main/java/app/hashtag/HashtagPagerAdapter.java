/*
 * Builds a two-page pager for one hashtag. The constructor creates the page fragments once and
 * passes the hashtag to the first two under the "hashtag" argument key, which
 * HashtagPhotosFragment reads in onCreateView. getItem hands back those same instances, and page
 * titles come only from addTitle.
 */
package app.hashtag;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HashtagPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final Fragment photosFragment;
    private final Fragment videosFragment;
    private final Fragment placeholderFragment;

    /**
     * Indexed by page position. getPageTitle throws IndexOutOfBoundsException for any position
     * that has not had a title added through addTitle yet.
     */
    private final List<String> titles = new ArrayList<>();

    public HashtagPagerAdapter(FragmentManager fm, Context context, String hashtag){
        super(fm);
        this.context = context;

        Bundle photosArgs = new Bundle();
        photosArgs.putString("hashtag", hashtag);

        Bundle videosArgs = new Bundle();
        videosArgs.putString("hashtag", hashtag);

        photosFragment = new HashtagPhotosFragment();
        videosFragment = new HashtagMomentsFragment();
        placeholderFragment = new HashtagVideoFragment();
        photosFragment.setArguments(photosArgs);
        videosFragment.setArguments(videosArgs);
    }

    @Override
    public CharSequence getPageTitle(int position){
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 return the instances built in the constructor, so the arguments set
        // there stay attached to the pages.
        switch (position) {
            case 0: {
                return photosFragment;
            }
            case 1: {
                return videosFragment;
            }
            default:
                return new Fragment();
        }
    }


    public void addTitle(String title){
        titles.add(title);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
