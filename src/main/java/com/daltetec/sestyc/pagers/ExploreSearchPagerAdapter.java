package com.daltetec.sestyc.pagers;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.search.HashtagSearchFragment;
import app.search.MomentSearchFragment;
import app.search.SearchFragment;

import com.daltetec.sestyc.R;

/**
 * The three result pages of the explore search: posts, statuses and hashtags. One instance of each
 * page is kept; instantiateItem swaps in any restored one, so a search reaches the pages the pager
 * shows.
 */
public class ExploreSearchPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private MomentSearchFragment postFragment;
    private SearchFragment statusFragment;
    private HashtagSearchFragment hashtagFragment;

    public ExploreSearchPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        postFragment = new MomentSearchFragment();
        statusFragment = new SearchFragment();
        hashtagFragment = new HashtagSearchFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.search_result_media);
        } else if (position == 1) {
            return context.getString(R.string.search_result_status);
        } else {
            return context.getString(R.string.search_result_hashtag);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return postFragment;
        } else if (position == 1) {
            return statusFragment;
        } else {
            return hashtagFragment;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            postFragment = (MomentSearchFragment) fragment;
        } else if (position == 1) {
            statusFragment = (SearchFragment) fragment;
        } else {
            hashtagFragment = (HashtagSearchFragment) fragment;
        }
        return fragment;
    }

    /**
     * Empties every page and shows its loader while a new search is pending.
     */
    public void showLoading() {
        postFragment.resetSearch();
        statusFragment.clearResults();
        hashtagFragment.resetSearch();
    }

    /**
     * Runs the search on every page; an empty text clears the pages.
     */
    public void search(String text) {
        postFragment.updateQuery(text);
        statusFragment.search(text);
        hashtagFragment.updateQuery(text);
    }
}
