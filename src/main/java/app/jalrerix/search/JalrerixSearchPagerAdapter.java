/*
 * Supplies the search tabs to a pager: positions 0 to 3 return the combined, user, video and
 * hashtag search fragments, and any further title gets a new PlaceholderFragment. The four
 * fragments are created once and kept in fields so search and refreshAll can forward one call to
 * every tab, and instantiateItem overwrites a field with whatever instance the FragmentManager
 * actually shows. destroyFragments removes the fragments and nulls every reference, so no method
 * that uses them can run afterwards.
 */
package app.jalrerix.search;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class JalrerixSearchPagerAdapter extends FragmentStatePagerAdapter {


    FragmentManager fragmentManager;
    ArrayList<String> titles;
    Fragment searchFragment, hashtagFragment, tagFragment, userFragment;

    /**
     * Instances are created up front so search and refreshAll can reach them directly;
     * instantiateItem swaps in any restored one the pager shows.
     */
    public JalrerixSearchPagerAdapter(FragmentManager fragmentManager , ArrayList<String> titles) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.titles = titles;
        searchFragment = new JalrerixSearchFragment();
        userFragment = new JalrerixUserSearchFragment();
        tagFragment  = new JalrerixVideoSearchFragment();
        hashtagFragment  = new JalrerixHashtagFragment();
    }

    @Override
    public int getCount() {
        // Tab count comes from titles, so titles past the fourth get placeholder pages.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {

        if(position == 0){
            return searchFragment;
        }else if(position == 1){
            return userFragment;
        }else if(position == 2){
            return tagFragment;
        }else if(position == 3){
            return hashtagFragment;
        }else{
            return new app.common.PlaceholderFragment();
        }

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After a state restore, super can return an existing fragment without calling getItem;
        // storing it keeps search and refreshAll aimed at the instance on screen.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            searchFragment = fragment;
        } else if (position == 1) {
            userFragment = fragment;
        } else if (position == 2) {
            tagFragment = fragment;
        } else if (position == 3) {
            hashtagFragment = fragment;
        }
        return fragment;
    }

    /**
     * The casts assume the fields still hold the four search types set at construction or in
     * instantiateItem.
     */
    public void refreshAll() {
        ((JalrerixSearchFragment)searchFragment).resetSearch();
        ((JalrerixUserSearchFragment)userFragment).resetView();
        ((JalrerixVideoSearchFragment)tagFragment).resetView();
        ((JalrerixHashtagFragment)hashtagFragment).resetSearch();
    }

    public void destroyFragments() {
        // Committing after state has been saved throws IllegalStateException, so removal is
        // skipped then; the references are dropped either way.
        if(!fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().remove(searchFragment).commit();
            fragmentManager.beginTransaction().remove(userFragment).commit();
            fragmentManager.beginTransaction().remove(tagFragment).commit();
            fragmentManager.beginTransaction().remove(hashtagFragment).commit();
        }
        fragmentManager = null;
        searchFragment = null;
        userFragment = null;
        tagFragment = null;
        hashtagFragment = null;
    }


    /**
     * The same text goes to every tab; JalrerixSearchFragment and JalrerixHashtagFragment ignore
     * empty text and a repeat of their current query.
     */
    public void search(String searchText) {
        ((JalrerixSearchFragment)searchFragment).search(searchText);
        ((JalrerixUserSearchFragment)userFragment).search(searchText);
        ((JalrerixVideoSearchFragment)tagFragment).search(searchText);
        ((JalrerixHashtagFragment)hashtagFragment).search(searchText);
    }
}
