/*
 * Shows friends as rows with an @username, name, verified badge and picture, and hands the tapped
 * friend to a FriendSelectListener. Taps can be read in two ways. The row click listener is set on
 * each bind, while RecyclerTouchListener can be attached to the RecyclerView to get positions for
 * taps and long presses. The two-argument and four-argument constructors both end in the
 * three-argument one, and the two-argument form supplies a listener that does nothing.
 */
package chat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.AppRequestOptions;

import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Displays friends as clickable rows.
 */
public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder> {

    /**
     * Shared with the caller; each bind reads it by position.
     */
    private final ArrayList<FriendList> friends;
    private final Context context;

    public interface FriendSelectListener {
        void onFriendSelected(FriendList friend);
    }

    private final FriendSelectListener listener;

    public FriendListAdapter(Context context, ArrayList<FriendList> friends, FriendSelectListener listener) {
        this.context = context;
        this.friends = friends;
        this.listener = listener;
    }

    /**
     * For lists whose taps are read through RecyclerTouchListener instead: row clicks go
     * nowhere.
     */
    public FriendListAdapter(Context context, ArrayList<FriendList> friends) {
        this(context, friends, friend -> {
        });
    }

    /**
     * mode names the screen the list belongs to ("friend", "new_chat", "tag"); every mode shows
     * the same rows.
     */
    public FriendListAdapter(Context context, ArrayList<FriendList> friends, FriendSelectListener listener, String mode) {
        this(context, friends, listener);
    }

    /**
     * Passes the bound friend to the listener given at construction, which may be the no-op
     * listener.
     */
    private void onFriendClick(FriendList data, View v) {
        listener.onFriendSelected(data);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        FriendList data = friends.get(position);

        // Only rows with a user id are filled in. A row without one is cleared, so a recycled view
        // shows nothing of the friend it last held and its click listener is removed.
        if (data.getUserId() != null) {
            holder.userName.setText("@" + data.getUsername());
            holder.displayName.setText(data.getName());

            if (data.isVerified()) holder.verifiedBadge.setVisibility(View.VISIBLE);
            else holder.verifiedBadge.setVisibility(View.GONE);

            // The URL is built before the emptiness check but is used only when the picture name
            // is non-empty; otherwise the default profile image is set directly.
            String imageUrl = "https://storage.example/app-main/compressed-display-picture/" + data.getDisplayPicture();

            if (data.getDisplayPicture().length() > 0) {
                // Glide loads asynchronously into the image view and shows the loading drawable
                // until the picture arrives.
                Glide.with(context)
                        .load(imageUrl)
                        .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(holder.displayPicture);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            }

            // The listener is set on every bind so that it holds this row's current friend rather
            // than the friend a recycled view last showed.
            holder.itemView.setOnClickListener(v -> onFriendClick(data, v));

        } else {
            holder.userName.setText("");
            holder.displayName.setText("");
            holder.verifiedBadge.setVisibility(View.GONE);
            // Clearing cancels any pending Glide load for this view, so a late picture from an
            // earlier friend cannot land in the blank row.
            Glide.with(context).clear(holder.displayPicture);
            holder.displayPicture.setImageResource(R.drawable.default_profile);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_messages_read_by, parent, false));
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {

        private TextView displayName;
        private TextView userName;
        private TextView dotText;
        private CircleImageView displayPicture;
        private ImageView verifiedBadge;

        public FriendViewHolder(View itemView) {
            super(itemView);

            displayName = itemView.findViewById(R.id.display_name);
            userName = itemView.findViewById(R.id.user_name);
            dotText = itemView.findViewById(R.id.dotText);
            displayPicture = itemView.findViewById(R.id.display_picture);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
        }
    }
    /**
     * Callback for RecyclerTouchListener; both methods receive the row view and its adapter
     * position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Reports taps and long presses on the rows of any RecyclerView by adapter position. It never
     * consumes the touch, so the rows keep their own click handling and scrolling.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final ItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;
            // Because onSingleTapUp returns true, the detector's onTouchEvent returns true for the
            // up event that ends a single tap. onInterceptTouchEvent uses that result to tell a
            // tap apart from a scroll or a press.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector itself rather than from
                    // onInterceptTouchEvent's return value, so they are reported here with the row
                    // under the finger. A press over empty space reports nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The child is looked up for every event, but a click is reported only when the
            // detector marks this event as the end of a single tap. getChildAdapterPosition can
            // return RecyclerView.NO_POSITION, which is passed on unchanged.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            boolean tapped = gestureDetector.onTouchEvent(e);
            if (child != null && listener != null && tapped) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent always returns false, so RecyclerView never
         * routes the gesture here.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        /**
         * A child's request to keep the touch needs no handling here.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
