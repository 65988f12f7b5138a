/*
 * Supplies the four profile tabs to a ViewPager through FragmentStatePagerAdapter. Each tab
 * fragment gets the profile user id as an argument. The fields track the live fragment for each
 * position, including ones the pager restores itself, so refreshAll and scrollAllToTop can reach
 * them. hideTabs and showTabs switch the page count between zero and four, and release removes the
 * fragments and clears every field.
 */
package app.profile2;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.common.PlaceholderFragment;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private Fragment postsFragment;
    private Fragment videosFragment;
    private Fragment likesFragment;
    private Fragment momentsFragment;
    /**
     * Read only by getCount. It starts true, so all four tabs show until hideTabs is called.
     */
    private boolean tabsVisible = true;

    public ProfilePagerAdapter(@NonNull FragmentManager fm, Context context, String profileUserId) {
        super(fm);
        fragmentManager = fm;
        postsFragment = new PostsFragment();
        videosFragment = new ProfileVideosFragment();
        likesFragment = new ProfileQuotesFragment();
        momentsFragment = new ProfileTaggedFragment();

        // The same Bundle object is handed to all four fragments, and each reads profile_user_id
        // from it.
        Bundle fragmentData = new Bundle();
        fragmentData.putString("profile_user_id", profileUserId);
        postsFragment.setArguments(fragmentData);
        videosFragment.setArguments(fragmentData);
        likesFragment.setArguments(fragmentData);
        momentsFragment.setArguments(fragmentData);
    }


    @Override
    public int getCount() {
        // The count of 4 matches the four cases in getItem. Returning 0 leaves the pager with no
        // pages.
        return (tabsVisible) ? 4 : 0;
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return postsFragment;
            case 1: return videosFragment;
            case 2: return likesFragment;
            case 3: return momentsFragment;
        }
        // Any position outside 0 to 3 gets a new PlaceholderFragment on each call.
        return new PlaceholderFragment();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After a restore the pager reuses its own fragments, so keep the fields pointing at them.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0: postsFragment = fragment; break;
            case 1: videosFragment = fragment; break;
            case 2: likesFragment = fragment; break;
            case 3: momentsFragment = fragment; break;
        }
        return fragment;
    }

    /**
     * The four transactions depend on fragmentManager.isStateSaved(), but the fields are nulled either way.
     * After this, refreshAll and scrollAllToTop throw NullPointerException.
     */
    public void release() {
        // FragmentManager rejects a commit after its state is saved, so the removals are skipped
        // then and only the fields are cleared.
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().remove(postsFragment).commit();
            fragmentManager.beginTransaction().remove(videosFragment).commit();
            fragmentManager.beginTransaction().remove(likesFragment).commit();
            fragmentManager.beginTransaction().remove(momentsFragment).commit();
        }

        fragmentManager = null;
        postsFragment = null;
        videosFragment = null;
        likesFragment = null;
        momentsFragment = null;
    }

    public void showTabs() {
        // Notifies only when the state actually changes, while hideTabs below notifies on every
        // call.
        if (!tabsVisible) {
            tabsVisible = true;
            notifyDataSetChanged();
        }
    }

    /**
     * The casts depend on each field still holding the class built in the constructor for that
     * position. instantiateItem keeps this true after a restore, because the pager returns a
     * fragment from the same getItem position.
     */
    public void refreshAll() {
        ((PostsFragment)postsFragment).refresh();
        ((ProfileVideosFragment)videosFragment).refresh();
        ((ProfileQuotesFragment)likesFragment).refresh();
        ((ProfileTaggedFragment)momentsFragment).refresh();
    }

    public void hideTabs() {
        tabsVisible = false;
        notifyDataSetChanged();
    }

    public void scrollAllToTop() {
        ((PostsFragment)postsFragment).scrollToTop();
        ((ProfileVideosFragment)videosFragment).scrollToTop();
        ((ProfileQuotesFragment)likesFragment).scrollToTop();
        ((ProfileTaggedFragment)momentsFragment).scrollToTop();
    }
}
