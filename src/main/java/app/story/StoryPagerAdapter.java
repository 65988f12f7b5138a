/*
 * Feeds a three-tab pager with the likes, comments and views of a story. Each tab title is the
 * list's current size followed by a localized word. Each getItem call creates a new fragment and
 * puts the matching list in its arguments under "array_list". Together with getItemPosition, this
 * means each notifyDataSetChanged rebuilds every page from the lists as they are then.
 */
package app.story;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.story2.StoryCommentsFragment;
import app.story2.StoryLikesFragment;
import app.story2.StoryViewsFragment;

import com.daltetec.sestyc.Objects.StoryComments;
import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class StoryPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    /**
     * The caller's lists. Titles read their sizes each time they are asked for, so counts follow
     * later changes.
     */
    private final ArrayList<StoryLikes> likes;
    private final ArrayList<StoryComments> comments;
    private final ArrayList<StoryView> views;

    public StoryPagerAdapter(FragmentManager fm, Context context,
                             ArrayList<StoryLikes> likes,
                             ArrayList<StoryComments> comments,
                             ArrayList<StoryView> views)
    {
        super(fm);
        this.context = context;
        this.likes = likes;
        this.comments = comments;
        this.views = views;
    }

    // page count
    @Override
    public int getCount() {
        // Must match positions 0 to 2 in getPageTitle and getItem.
        return 3;
    }

    //append tab title below wish to position number
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // With 12 likes, for example, the title is "12 " followed by the like_text string.
            return likes.size() + " " + context.getString(R.string.like_text);
        } else if (position == 1) {
            return comments.size() + " " + context.getString(R.string.comment_text);
        } else if (position == 2) {
            return views.size() + " " + context.getString(R.string.view_text);
        } else {
            // Any other position gets the base adapter's title.
            return super.getPageTitle(position);
        }
    }

    //return fragment specify
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            Fragment fragment = new StoryLikesFragment();
            Bundle arg = new Bundle();
            // The liked-by fragment must read its data from the "array_list" key. The same key is
            // used for all three pages.
            arg.putSerializable("array_list", likes);
            fragment.setArguments(arg);
            return fragment;
        } else if (position == 1) {
            Fragment fragment = new StoryCommentsFragment();
            Bundle arg = new Bundle();
            arg.putSerializable("array_list", comments);
            fragment.setArguments(arg);
            return fragment;
        } else {
            Fragment fragment = new StoryViewsFragment();
            Bundle arg = new Bundle();
            arg.putSerializable("array_list", views);
            fragment.setArguments(arg);
            return fragment;
        }
    }

    // item position: -2 means no longer present, so pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        // getItem builds a new fragment on every call, so rebuilt pages carry the lists as they are at
        // that moment.
        return -2;
    }
}
