/*
 * Supplies three profile tabs to a ViewPager. The constructor builds the three saved-content
 * fragments once and gives them one shared argument Bundle carrying the profile user id. getItem
 * puts the images fragment first and the quotes fragment second. Page titles come from addTitle in
 * call order, so a caller must add one title per page, in page order, before the pager asks for
 * them.
 */
package app.profile.quotes;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.common.PlaceholderFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfilePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final List<String> titles = new ArrayList<>();

    private Fragment savedFragment;
    private Fragment momentsFragment;
    private Fragment thirdFragment;

    private FragmentManager fragmentManager;
    private boolean tabsVisible = true;

    public ProfilePagerAdapter(FragmentManager fm, Context context, String profileUserId) {
        super(fm);
        fragmentManager = fm;

        savedFragment = new SavedQuotesFragment();
        momentsFragment = new SavedImagesFragment();
        thirdFragment = new SavedVideosFragment();

        Bundle args = new Bundle();
        args.putString("profile_user_id", profileUserId);
        savedFragment.setArguments(args);

        momentsFragment.setArguments(args);
        thirdFragment.setArguments(args);
    }

    @Override
    public int getCount() {
        // tabsVisible is private and is only read here, so the count is 3.
        return tabsVisible ? 3 : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) return momentsFragment;
        else if (position == 1) return savedFragment;
        else if (position == 2) return thirdFragment;
        // Any position outside 0 to 2 gets a new PlaceholderFragment each call.
        return new PlaceholderFragment();
    }

    public void addTitle(final String title) {
        titles.add(title);
    }
}
