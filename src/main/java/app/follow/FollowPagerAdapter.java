/*
 * Backs a two-tab pager where tab 0 shows the profile's followers and tab 1 the accounts it
 * follows, each titled with a count passed in as text. Both list fragments are built once in the
 * constructor and given the same arguments bundle, which holds the profile user id. getItem hands
 * back those same two instances rather than new ones. setUserId later pushes a different id into
 * both of them.
 */
package app.follow;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.common.PlaceholderFragment;

import com.daltetec.sestyc.R;

public class FollowPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final Context context;
    private final Fragment followersFragment;
    private final Fragment followingFragment;
    private final String followerCount;
    private final String followingCount;

    public FollowPagerAdapter(FragmentManager fragmentManager, Context context, String userId, String followerCount, String followingCount) {
        super(fragmentManager);

        this.context = context;

        // A single Bundle is shared by both fragments, so each reads the same "profile_user_id"
        // value.
        Bundle bundle = new Bundle();
        bundle.putString("profile_user_id", userId);
        followersFragment = new FollowerFragment();
        followingFragment = new FollowingFragment();
        followersFragment.setArguments(bundle);
        followingFragment.setArguments(bundle);

        this.followerCount = followerCount;
        this.followingCount = followingCount;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0){
            // Joins the caller's count text and the localized label with a space; for example,
            // followerCount "12" gives "12 " followed by the follower string.
            return followerCount + " " + context.getString(R.string.follower);
        } else if (position == 1){
            return followingCount + " " + context.getString(R.string.following);
        } else {
            // Positions other than 0 and 1 fall back to the base title.
            return super.getPageTitle(position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0){
            return followersFragment;
        } else if (position == 1){
            return followingFragment;
        } else {
            // Only reachable for positions outside 0 and 1, which getCount never reports.
            return new PlaceholderFragment();
        }
    }

    /**
     * The casts hold because the constructor always creates these fields as FollowerFragment and
     * FollowingFragment.
     */
    public void setUserId(String userId){
        ((FollowerFragment) followersFragment).setKeyword(userId);
        ((FollowingFragment) followingFragment).setKeyword(userId);
    }
}
