package com.daltetec.sestyc.Story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.MyStory;
import com.daltetec.sestyc.Objects.MyStoryRoot;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * The user's own stories, one row per group (Today, This month, older months): the group's header
 * above a grid of its stories. The list is the caller's own, so rows change through it plus a
 * notify call. The context must implement OnStoryClickListener; a tap on a story reports it there.
 */
public class MyStoryAdapter extends RecyclerView.Adapter<MyStoryAdapter.MyStoryRootViewHolder> {

    private final Context context;
    private final ArrayList<MyStoryRoot> storyRoots;
    private final OnStoryClickListener listener;

    public MyStoryAdapter(Context context, ArrayList<MyStoryRoot> storyRoots) {
        this.context = context;
        this.storyRoots = storyRoots;
        this.listener = (OnStoryClickListener) context;
    }

    @Override
    public int getItemCount() {
        return storyRoots.size();
    }

    @Override
    public MyStoryRootViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_story_root_item, parent, false);
        return new MyStoryRootViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyStoryRootViewHolder holder, int position) {
        MyStoryRoot storyRoot = storyRoots.get(position);
        holder.headerView.setText(storyRoot.getDatePreview());

        holder.storyGrid.setLayoutManager(new GridLayoutManager(context, 3));
        holder.storyGrid.setAdapter(new StoryGridAdapter(storyRoot.getMyStoryArrayList()));
    }

    public static class MyStoryRootViewHolder extends RecyclerView.ViewHolder {
        final TextView headerView;
        final RecyclerView storyGrid;

        public MyStoryRootViewHolder(View view) {
            super(view);
            headerView = view.findViewById(R.id.header);
            storyGrid = view.findViewById(R.id.recyclerView);
        }
    }

    /**
     * The stories of one group. Each image gets the story id as its transition name, which the
     * detail screen takes over for the shared-element animation.
     */
    private class StoryGridAdapter extends RecyclerView.Adapter<StoryViewHolder> {
        private final ArrayList<MyStory> stories;

        StoryGridAdapter(ArrayList<MyStory> stories) {
            this.stories = stories;
        }

        @Override
        public int getItemCount() {
            return stories.size();
        }

        @Override
        public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_story_item, parent, false);
            return new StoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StoryViewHolder holder, int position) {
            MyStory story = stories.get(position);

            ImageLoader.with(context)
                    .setUrl("https://app.example/app/compressed_story_folder/" + story.getStoryImage())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.imageView);
            ViewCompat.setTransitionName(holder.imageView, story.getStoryId());

            holder.imageView.setOnClickListener(v -> listener.onStoryClick(position, holder.imageView, story));
        }
    }

    static class StoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        StoryViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
        }
    }

    /**
     * position is the story's index within its group.
     */
    public interface OnStoryClickListener {
        void onStoryClick(int position, ImageView image, MyStory story);
    }
}
