package com.daltetec.sestyc.Activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Lists trending hashtags with their post counts; a tap opens the hashtag's page. A limited list
 * (the explore preview) shows only the first PREVIEW_COUNT tags, the full list every tag.
 */
public class HashTagAdapter extends RecyclerView.Adapter<HashTagAdapter.HashTagViewHolder> {

    private static final int PREVIEW_COUNT = 5;

    private final Context context;
    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    private final ArrayList<ExploreHashTagObject> hashTags;
    private final boolean limited;

    public HashTagAdapter(Context context, ArrayList<ExploreHashTagObject> hashTags, boolean limited) {
        this.context = context;
        this.hashTags = hashTags;
        this.limited = limited;
    }

    @NonNull
    @Override
    public HashTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_hashtag, parent, false);
        return new HashTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HashTagViewHolder holder, int position) {
        final ExploreHashTagObject hashTag = hashTags.get(position);
        // Stored names start with '#', which the row does not show: "#food" reads "food".
        String name = hashTag.getHashTagName();
        holder.hashtagName.setText(name.startsWith("#") ? name.substring(1) : name);
        // The count is followed by the localized "posts" string, for example "12 posts".
        holder.hashtagCount.setText(hashTag.getHashTagCount() + " " + context.getString(R.string.posts));
        holder.parent.setOnClickListener(v -> openHashTag(hashTag));
    }

    /**
     * Same extras as the hashtag search opens the page with.
     */
    private void openHashTag(ExploreHashTagObject hashTag) {
        Intent intent = new Intent(context, HashtagActivity.class);
        intent.putExtra("hastag", hashTag.getHashTagName());
        intent.putExtra("posted_count", hashTag.getHashTagCount());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return limited ? Math.min(PREVIEW_COUNT, hashTags.size()) : hashTags.size();
    }

    public static class HashTagViewHolder extends RecyclerView.ViewHolder {
        final ImageView hashtagIcon;
        final TextView hashtagName;
        final TextView hashtagCount;
        final LinearLayout parent;

        public HashTagViewHolder(@NonNull View itemView) {
            super(itemView);
            hashtagIcon = itemView.findViewById(R.id.hashTagIcon);
            hashtagName = itemView.findViewById(R.id.hashTagName);
            hashtagCount = itemView.findViewById(R.id.hashTagCount);
            parent = itemView.findViewById(R.id.parent);
        }
    }
}
