package com.daltetec.sestyc.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.quotes.MomentGridAdapter;

import com.daltetec.sestyc.MomentStorage;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.ProfilePostDetailSecondaryActivity;
import com.daltetec.sestyc.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Pages of a profile's posts: page 0 the posts, page 1 (when pageCount is 2) the posts the user is
 * tagged in. Each page is a grid of the lists MomentStorage holds for the profile; a tap opens the
 * posts one under another from the tapped one.
 */
public class PostPagerAdapter extends FragmentStatePagerAdapter {

    private final int pageCount;
    private final String postsTitle;
    private final String taggedTitle;

    public PostPagerAdapter(FragmentManager fragmentManager, int pageCount, String postsTitle, String taggedTitle) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
        this.postsTitle = postsTitle;
        this.taggedTitle = taggedTitle;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PostGridFragment.newInstance(position == 1);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 1 ? taggedTitle : postsTitle;
    }

    /**
     * One page: the profile's posts, or its tagged posts.
     */
    public static class PostGridFragment extends Fragment {

        private final ArrayList<Moment> posts = new ArrayList<>();

        static PostGridFragment newInstance(boolean tagged) {
            PostGridFragment fragment = new PostGridFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("tagged", tagged);
            fragment.setArguments(arguments);
            return fragment;
        }

        private boolean isTaggedPage() {
            return getArguments() != null && getArguments().getBoolean("tagged");
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.post_grid_fragment, container, false);

            // A failed read leaves the page empty.
            try {
                posts.clear();
                posts.addAll(isTaggedPage() ? MomentStorage.readTaggedPosts(requireContext()) : MomentStorage.readPosts(requireContext()));
            } catch (IOException e) {
                e.printStackTrace();
            }

            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            recyclerView.setAdapter(new MomentGridAdapter(getContext(), posts, new ArrayList<>(), new MomentGridAdapter.OnMomentActionListener() {
                @Override
                public void onItemClick(int position) {
                    openPosts(position);
                }

                @Override
                public void onItemLongClick(int position) {

                }
            }));
            return view;
        }

        /**
         * The detail list reads the moments MomentStorage holds, so this page's list is written
         * there first; a failed write opens nothing.
         */
        private void openPosts(int position) {
            try {
                MomentStorage.writeMoments(posts, requireContext());
                Intent intent = new Intent(getContext(), ProfilePostDetailSecondaryActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                requireActivity().overridePendingTransition(0, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
