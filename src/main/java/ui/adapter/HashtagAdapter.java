/*
 * Shows hashtags in a RecyclerView. Each row has the tag name with its first character removed,
 * and the post count followed by the posts string resource. A row tap reports the position
 * captured when the row was bound, and the caller looks the tag up in its own list.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.Hashtag;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class HashtagAdapter extends RecyclerView.Adapter<HashtagAdapter.HashtagViewHolder>{

    private final Context context;
    private final ArrayList<Hashtag> hashtags;
    private final OnHashtagClickListener listener;

    public HashtagAdapter(Context context, ArrayList<Hashtag> hashtags, OnHashtagClickListener listener) {
        this.context = context;
        this.hashtags = hashtags;
        this.listener = listener;
    }

    /**
     * Receives an index into the caller's list, not the Hashtag itself.
     */
    public interface OnHashtagClickListener{
        void onHashtagClicked(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull HashtagViewHolder holder, int position) {
        Hashtag hashtag = hashtags.get(position);
        StringBuilder tempHashtagName = new StringBuilder(hashtag.getHashTagName());
        // Drops the first character, so "#food" is shown as "food". An empty name stays empty,
        // because the end index is clamped to the length.
        String hashtagName = tempHashtagName.replace(0,1, "").toString();
        holder.hashtagName.setText(hashtagName);
        // Example: a count of 12 shows as "12" plus a space and the posts string.
        holder.hashtagCount.setText(hashtag.getHashTagCount() +" "+context.getString(R.string.posts));
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position passed to this bind, so the index is the one the row had when
                // it was last bound.
                listener.onHashtagClicked(position);
            }
        });
    }

    @NonNull
    @Override
    public HashtagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_hashtag, parent, false);
        return new HashtagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }

    /**
     * Holds the view lookups made once per inflated row; binding only sets text and the click
     * listener.
     */
    public static class HashtagViewHolder extends RecyclerView.ViewHolder {

        final ImageView hashtagIcon;
        final TextView hashtagName;
        final TextView hashtagCount;
        final LinearLayout parent;

        public HashtagViewHolder(@NonNull View itemView) {
            super(itemView);
            hashtagIcon = itemView.findViewById(R.id.hashTagIcon);
            hashtagName = itemView.findViewById(R.id.hashTagName);
            hashtagCount = itemView.findViewById(R.id.hashTagCount);
            parent = itemView.findViewById(R.id.parent);
        }
    }
}
