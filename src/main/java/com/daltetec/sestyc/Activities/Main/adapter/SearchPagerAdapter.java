package com.daltetec.sestyc.Activities.Main.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.search.HashtagSearchFragment;
import app.search.UserSearchFragment;

import com.daltetec.sestyc.Objects.MainSearchPageItem;

import java.util.ArrayList;

/**
 * The result pages of the search screen, one per MainSearchPageItem, titled with the page name:
 * page type 2 lists hashtags, any other type accounts from the page's URL. setQuery hands the
 * keyword to every page.
 */
public class SearchPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<MainSearchPageItem> pages = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public SearchPagerAdapter(@NonNull FragmentManager fm, int behavior, ArrayList<MainSearchPageItem> pages) {
        super(fm, behavior);
        if (pages != null) this.pages.addAll(pages);
        // One instance per page; instantiateItem swaps in any restored one, so setQuery reaches the fragments the pager shows.
        for (MainSearchPageItem page : this.pages) {
            if (page.getPageType() == 2) {
                fragments.add(new HashtagSearchFragment());
            } else {
                fragments.add(UserSearchFragment.newInstance(page.getPageUrl() + page.getPageUrlExtension()));
            }
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getPageName();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public void setQuery(String query) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof HashtagSearchFragment) {
                ((HashtagSearchFragment) fragment).updateQuery(query);
            } else {
                ((UserSearchFragment) fragment).updateQuery(query);
            }
        }
    }
}
