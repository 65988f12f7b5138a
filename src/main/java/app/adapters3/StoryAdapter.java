/*
 * Lists stories as tiles, one per StoryData, each with an image and day and month labels. It also
 * provides a touch listener that reports taps and long presses on those tiles. onBindViewHolder
 * takes the image from the last entry of the StoryData's story list and the dates from its first
 * entry, formatted by one DateFormatter built with the adapter. StoryTouchListener is used apart
 * from the adapter: it is added to the RecyclerView and reports tile positions through
 * OnStoryClickListener.
 */
package app.adapters3;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> {

    private final ArrayList<StoryData> stories;
    private final Context context;
    private final DateFormatter formatter;

    public StoryAdapter(Context context, ArrayList<StoryData> stories) {
        this.context = context;
        this.stories = stories;
        // One formatter is built per adapter and reused for every bind.
        formatter = new DateFormatter(context);
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {

        StoryData storyData = stories.get(position);

        // Each StoryData needs at least one entry in its story list, since both the image and the
        // dates index into it. The image uses the entry at size minus one, so with three entries
        // it reads index 2.
        ImageLoader
                .with(context)
                .setUrl("https://storage.example/media/compressed-story/" + storyData.getStoryList().get(storyData.getStoryList().size() - 1).getStoryImage())
                .setPlaceholder(R.drawable.loading_image)
                .into(holder.image);

        // Dates come from the first entry: the day of month goes to date, and the month text is
        // formatted against that entry's current time.
        String storyTime = storyData.getStoryList().get(0).getStoryTime();
        String currentTime = storyData.getStoryList().get(0).getCurrentTime();
        holder.date.setText(formatter.getDayOfMonth(storyTime));
        holder.month.setText(formatter.formatMonthYear(storyTime, currentTime));


    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_story_item, parent, false);
        return new StoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView date;
        public final TextView month;

        public StoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.displayImage);
            date = itemView.findViewById(R.id.displayDate);
            month = itemView.findViewById(R.id.displayMonth);
        }
    }

    public static class StoryTouchListener implements RecyclerView.OnItemTouchListener {
        private final OnStoryClickListener listener;
        private final GestureDetector detector;

        public StoryTouchListener(Context context, final RecyclerView recyclerView, final OnStoryClickListener listener) {
            this.listener = listener;

            // Returning true from onSingleTapUp makes detector.onTouchEvent return true for a
            // tap's up event, and that is what triggers onItemClick in onInterceptTouchEvent.
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is also reported through onItemClick, with the adapter position
                    // of the tile under the finger.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of the && order, the detector sees an event only when a child lies under it
            // and a listener is set. Returning false leaves the RecyclerView handling scrolling
            // itself.
            if (child != null && listener != null && detector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
        @Override public void onRequestDisallowInterceptTouchEvent(boolean b) {}
    }

    public interface OnStoryClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

}
