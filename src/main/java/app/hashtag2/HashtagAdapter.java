/*
 * Shows a list of hashtags in one of two row styles, fixed for the whole adapter when it is built,
 * and opens the hashtag's screen when a row is tapped. onCreateViewHolder picks the layout from
 * the stored mode, the holder looks up the row views once, and onBindViewHolder fills them from
 * the list item at each position. Mode 101 gives plain rows; any other value gives ranked rows
 * with a "#" prefix, a 1-based number and a trending icon on the top three.
 */
package app.hashtag2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CountFormatter;

import com.daltetec.sestyc.Objects.JalrerixHastag;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import app.launch.JalrerixIntents;

public class HashtagAdapter extends RecyclerView.Adapter<HashtagAdapter.HashtagViewHolder> {

    private final Context context;
    private final ArrayList<JalrerixHastag> hashtags;
    /**
     * Chooses the row style for every item; onCreateViewHolder reads this field and ignores its
     * own viewType argument.
     */
    private final int viewType;

    public HashtagAdapter(Context context, ArrayList<JalrerixHastag> hashtags, int viewType){
        this.context = context;
        this.hashtags = hashtags;
        this.viewType = viewType;
    }

    /**
     * Starts the activity from the intent that JalrerixIntents.hastagIntent builds for this
     * hashtag, using the adapter's context.
     */
    private void openTrendingHashtag(JalrerixHastag hashtag, View view) {
        context.startActivity(JalrerixIntents.hastagIntent(context, hashtag));
    }

    private void openHashtag(JalrerixHastag hashtag, View view) {
        context.startActivity(JalrerixIntents.hastagIntent(context, hashtag));
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HashtagViewHolder holder, int position) {
        JalrerixHastag hashtag = hashtags.get(position);

        if (viewType == 101){
            holder.title.setText(hashtag.getHastag());
            // The count is formatted with separators and followed by the localized "videos"
            // string.
            holder.videoCount.setText(CountFormatter.formatWithSeparators(hashtag.getVideoCount()) + " "
                    + context.getString(R.string.videos_holder));
            holder.itemView.setOnClickListener(view -> openTrendingHashtag(hashtag, view));
        } else {
            // Ranked rows add "#" to the tag text, while the 101 rows show it as stored.
            holder.title.setText("#"+hashtag.getHastag());
            holder.videoCount.setText(CountFormatter.formatWithSeparators(hashtag.getVideoCount()) + " "
                    + context.getString(R.string.videos_holder));
            // Positions are 0-based but ranks start at 1, so position 0 shows "1".
            holder.number.setText(String.valueOf(position+1));
            // Positions 0, 1 and 2 show the icon and 3 onward hide it; both cases are set because
            // holders are recycled between positions.
            holder.trendingIcon.setVisibility(position > 2 ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(view -> openHashtag(hashtag, view));
        }
    }

    @NonNull
    @Override
    public HashtagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (this.viewType == 101) // trending hashtag
            return new HashtagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_trending_hastag_1, parent, false));
        else
            return new HashtagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_trending_hastag_2, parent, false));
    }

    /**
     * findViewById returns null for ids the inflated layout lacks; the 101 branch only touches
     * title and videoCount.
     */
    public static class HashtagViewHolder extends RecyclerView.ViewHolder {

        final TextView title, videoCount, number;
        final ImageView trendingIcon;
        final LinearLayout parent, itemContainer;

        public HashtagViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            videoCount = itemView.findViewById(R.id.videoCount);
            number = itemView.findViewById(R.id.number);
            trendingIcon = itemView.findViewById(R.id.trendingIcon);
            parent = itemView.findViewById(R.id.parent);
            itemContainer = itemView.findViewById(R.id.itemContainer);
        }
    }
}
