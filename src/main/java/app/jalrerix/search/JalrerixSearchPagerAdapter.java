package app.jalrerix.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r_2;

import java.util.ArrayList;

/**
 * Four fixed tabs, created once and reused. Page count follows the size of titles.
 */
public class JalrerixSearchPagerAdapter extends r_2 {


    FragmentManager fragmentManager;
    ArrayList<String> titles;
    Fragment searchFragment, hashtagFragment, tagFragment, userFragment;

    /**
     * Instances are created up front so search and refreshAll can reach them directly.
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
    public int d() {
        return titles.size();
    }

    @Override
    public CharSequence f(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment u(int position) {

        if(position == 0){
            return searchFragment;
        }else if(position == 1){
            return userFragment;
        }else if(position == 2){
            return tagFragment;
        }else if(position == 3){
            return hashtagFragment;
        }else{
            return new placeholder.PlaceholderFragment();
        }

    }

    public void refreshAll() {
        ((JalrerixSearchFragment)searchFragment).resetSearch();
        ((JalrerixUserSearchFragment)userFragment).resetView();
        ((JalrerixVideoSearchFragment)tagFragment).resetView();
        ((JalrerixHashtagFragment)hashtagFragment).resetSearch();
    }

    /**
     * Fields are nulled even when the removal is skipped. After this, search and refreshAll cannot
     * be used.
     */
    public void destroyFragments() {
        if(!fragmentManager.F0()) {
            fragmentManager.m().p(searchFragment).h();
            fragmentManager.m().p(userFragment).h();
            fragmentManager.m().p(tagFragment).h();
            fragmentManager.m().p(hashtagFragment).h();
        }
        fragmentManager = null;
        searchFragment = null;
        userFragment = null;
        tagFragment = null;
        hashtagFragment = null;
    }


    public void search(String searchText) {
        ((JalrerixSearchFragment)searchFragment).search(searchText);
        ((JalrerixUserSearchFragment)userFragment).search(searchText);
        ((JalrerixVideoSearchFragment)tagFragment).search(searchText);
        ((JalrerixHashtagFragment)hashtagFragment).search(searchText);
    }
}
