/*
 * Binds archived stories to grid cells, each showing a thumbnail and how long ago the story was
 * posted, and forwards taps by adapter position to StoryClickListener. The story list is the
 * caller's own, so the owning fragment refills it and calls notifyDataSetChanged.
 */
package app.archive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ArchivedStoryAdapter extends RecyclerView.Adapter<ArchivedStoryAdapter.StoryViewHolder> {
    private final Context context;
    /**
     * The empty list set here is replaced by the constructor's argument.
     */
    private ArrayList<StoryList> stories = new ArrayList<>();
    private final StoryClickListener storyClickListener;

    public ArchivedStoryAdapter(Context context, ArrayList<StoryList> stories, StoryClickListener listener) {
        this.context = context;
        this.stories = stories;
        this.storyClickListener = listener;
    }

    private void onStoryItemClicked(int position, View view) {
        storyClickListener.onItemClick(position);
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_story_archived, parent, false);
        return new StoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {
        StoryList listItem = stories.get(position);

        ImageLoader.with(context)
                .setUrl("https://storage.example/app-media/content-file/" + listItem.getStoryImage())
                .setPlaceholder(R.drawable.loading_image)
                .into(holder.thumbnail);

        // Elapsed time runs from the story time to the current time stored on the same item, not
        // to the device clock. A new formatter is built on every bind.
        DateFormatter timeAgoFormatter = new DateFormatter(context);
        holder.dateText.setText(timeAgoFormatter.formatElapsedTime(listItem.getStoryTime(), listItem.getCurrentTime()));

        // Only the clickArea view responds to taps. The position is captured when the cell is
        // bound.
        holder.clickArea.setOnClickListener(v -> onStoryItemClicked(position, v));
    }

    /**
     * Looks up the cell's views once per inflated layout, so recycled cells skip findViewById.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView dateText;
        final TextView viewCount;
        final RelativeLayout container;
        final View clickArea;

        public StoryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            dateText = itemView.findViewById(R.id.displayDate);
            container = itemView.findViewById(R.id.parent);
            clickArea = itemView.findViewById(R.id.clickArea);
            viewCount = itemView.findViewById(R.id.viewCount);
        }
    }

    /**
     * Implemented by ArchivedStoryFragment to open the story player at the tapped position.
     */
    public interface StoryClickListener {
        void onItemClick(int position);
    }
}
