/*
 * Binds story rows for a RecyclerView in one of two modes fixed at construction. The first is a
 * my-story strip whose first row is an add-story tile followed by user and live rows. The second
 * is an unseen-video strip that skips the list's first entry. getItemViewType hands each entry's
 * story type to onCreateViewHolder, which picks a layout, and onBindViewHolder fills the holder's
 * views, loads pictures with Glide and wires clicks to the private handlers. Those handlers
 * forward to the optional StoryClickListener with the adapter row position rather than the story
 * itself.
 */
package app.story;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UserPrefs;

import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import app.image.AppRequestOptions;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> {
    /**
     * True when at least one item in the story's list is not yet viewed. An empty list gives
     * false, and any exception, such as a null list, gives true so the indicator stays visible.
     */
    private static boolean hasUnseenStories(StoryData story) {
        try {
            ArrayList<StoryList> storyLists = story.getStoryList();
            for (int i = 0; i < storyLists.size(); i++) {
                if (!storyLists.get(i).isViewed()) return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * A shallow copy of the caller's list, so later adds or removes on the caller's list do not
     * change what the adapter shows; the StoryData objects themselves are shared.
     */
    private final ArrayList<StoryData> stories;
    private final Context context;
    /**
     * The mode of the whole adapter, compared with myStoryType and unseenVideoType. It is separate
     * from the per-item view type that onCreateViewHolder receives.
     */
    private final int viewType;
    private final StoryClickListener listener;
    private final int myStoryType = 1002, unseenVideoType = 3003;

    public StoryAdapter(Context context, ArrayList<StoryData> stories, int viewType, StoryClickListener listener) {
        this.context = context;
        this.stories = new ArrayList<>(stories);
        this.viewType = viewType;

        this.listener = listener;
    }

    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // In my-story mode the item type (the entry's story type) picks the layout: 0 is the
        // add-story tile, 102 is a live row and anything else is a regular story row. Every other
        // mode inflates the unseen-video layout whatever the type.
        if (this.viewType == myStoryType) {
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_insert_item, parent, false);
            } else if (viewType == 102) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_story_live, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_story, parent, false);
            }
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_unseen_story_video_item, parent, false);
        }

        return new StoryViewHolder(view);
    }

    /**
     * The add-story tile's picture leads here and its button leads to onMyStoryClick, and both
     * call onAddStory. With no listener a click does nothing.
     */
    private void onAddStoryClick(View view) {
        if (listener != null) {
            listener.onAddStory();
        }
    }

    private void onMyStoryClick(View view) {
        if (listener != null) {
            listener.onAddStory();
        }
    }

    /**
     * The three row handlers forward the position captured at bind time. In unseen-video mode that
     * is one less than the story's index in the list.
     */
    private void onStoryClick(int position, View view) {
        if (listener != null) {
            listener.onStoryItemClick(position);
        }
    }

    private void onDisplayPictureClick(int position, View view) {
        if (listener != null) {
            listener.onStoryItemClick(position);
        }
    }

    private void onUnseenVideoClick(int position, View view) {
        if (listener != null) {
            listener.onStoryItemClick(position);
        }
    }

    /**
     * The click lambdas capture the position passed here, which is what the suppressed lint check
     * warns about. A row that moves without being rebound reports its old position.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position) {
        // Any exception while binding, such as an index past the list or a missing view, is only
        // logged, leaving the row bound as far as it got.
        try {

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            if (this.viewType == myStoryType) {
                //condition for item insert story
                if (position == 0) {
                    // Position 0 is always bound as the add-story tile whatever its entry holds,
                    // so the first entry must carry type 0 for the layout with addStoryButton to
                    // be inflated. The tile shows the signed-in user's compressed picture, or the
                    // default image when none is stored.
                    UserPrefs session = new UserPrefs(context);
                    if (session.getDisplayPicture().length() > 0) {
                        Glide.with(context).load("https://media.example/app/compressed-display-picture/" + session.getDisplayPicture()).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.displayPicture);
                    } else {
                        holder.displayPicture.setImageResource(R.drawable.default_profile);
                    }

                    holder.displayPicture.setOnClickListener(this::onAddStoryClick);
                    holder.addStoryButton.setOnClickListener(this::onMyStoryClick);
                }
                //condition when position > 0 (item follow_story)
                else if (position > 0) {
                    // Rows after the tile read the entry at the same index, so positions and list
                    // indices match in this mode.
                    StoryData story = stories.get(position);

                    // Type 101 is a user's story row. It gets a badge, a name, the compressed
                    // picture, a click that reports the position, and the unseen dot from
                    // hasUnseenStories.
                    if (story.getType() == 101) {
                        //check if story is verified
                        if (story.isVerified()) {
                            holder.verifiedBadge.setVisibility(View.VISIBLE);
                        } else {
                            holder.verifiedBadge.setVisibility(View.GONE);
                        }

                        holder.displayName.setText(story.getDisplayName());

                        if (story.getDisplayPicture() != null && story.getDisplayPicture().length() > 0) {
                            Glide.with(context).load("https://media.example/app/compressed-display-picture/" + story.getDisplayPicture()).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.displayPicture);
                        } else {
                            holder.displayPicture.setImageResource(R.drawable.default_profile);
                        }

                        holder.displayPicture.setOnClickListener(clicked -> onStoryClick(position, clicked));


                        //hide if this user has seen all story
                        if (holder.indicator != null) {
                            holder.indicator.setVisibility(hasUnseenStories(story) ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // Other types, such as 102 live rows, are bound only when the inflated
                        // layout has all three views, since findViewById leaves absent ones null.
                        // These rows load the display-picture path instead of the compressed one
                        // and spin the picture frame with anim_rotate.
                        if (holder.verifiedBadge != null && holder.displayName != null && holder.displayPicture != null) {
                            //check if story is verified
                            if (story.isVerified()) {
                                holder.verifiedBadge.setVisibility(View.VISIBLE);
                            } else {
                                holder.verifiedBadge.setVisibility(View.GONE);
                            }

                            holder.displayName.setText(story.getDisplayName());

                            if (story.getDisplayPicture() != null && story.getDisplayPicture().length() > 0) {
                                Glide.with(context).load("https://media.example/app/display-picture/" + story.getDisplayPicture()).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.displayPicture);
                            } else {
                                holder.displayPicture.setImageResource(R.drawable.default_profile);
                            }

                            if (holder.profilePictureFrame != null) {
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
                                holder.profilePictureFrame.setAnimation(animation);
                            }

                            holder.displayPicture.setOnClickListener(clicked -> onDisplayPictureClick(position, clicked));


                        }
                    }

                }
            } else if (this.viewType == unseenVideoType) {
                // the item at index 0 is skipped
                StoryData story = stories.get(position + 1);
                // Row p shows the entry at p + 1, which matches getItemCount's size minus one:
                // with five stories, rows 0 to 3 show entries 1 to 4. Only type 101 entries are
                // bound, and any other type leaves the holder's views as they were.
                if (story.getType() == 101) {
                    //check if story is verified
                    if (story.isVerified()) {
                        holder.verifiedBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.verifiedBadge.setVisibility(View.GONE);
                    }

                    holder.displayName.setText(story.getDisplayName());

                    if (story.getDisplayPicture() != null && story.getDisplayPicture().length() > 0) {
                        Glide.with(context).load("https://media.example/app/compressed-display-picture/" + story.getDisplayPicture()).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.displayPicture);
                    } else {
                        holder.displayPicture.setImageResource(R.drawable.default_profile);
                    }

                    // The reported position is the row, not the entry index: tapping the row that
                    // shows entry 3 reports 2.
                    holder.displayPicture.setOnClickListener(clicked -> onUnseenVideoClick(position, clicked));


                    //hide if this user has seen all story
                    if (holder.indicator != null) {
                        holder.indicator.setVisibility(hasUnseenStories(story) ? View.VISIBLE : View.GONE);
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type becomes the item type, so the list decides the layouts. In
        // unseen-video mode this reads the unshifted index, and onCreateViewHolder ignores the
        // type there.
        return stories.get(position).getType(); //View Type (view is based on View Type)
    }


    @Override
    public int getItemCount() {
        // Unseen-video mode hides the first entry, so it shows one row fewer, floored at zero for
        // an empty list. Other modes show every entry.
        if (this.viewType == unseenVideoType) return Math.max(0, stories.size() - 1);
        return stories.size();
    }

    /**
     * Holds every view that any of the row layouts may contain. An id missing from the inflated
     * layout leaves its field null, which is why onBindViewHolder null-checks indicator,
     * profilePictureFrame and the views of non-101 rows.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView addStoryButton;
        final ImageView storyThumbnail;
        final ImageView displayPicture;
        final ImageView verifiedBadge;
        final ImageView profilePictureFrame;
        final ImageView indicator;
        final TextView displayName;

        public StoryViewHolder(@NonNull View itemView) {
            super(itemView);


            addStoryButton = itemView.findViewById(R.id.addStoryButton);
            storyThumbnail = itemView.findViewById(R.id.storyThumbnail);
            displayPicture = itemView.findViewById(R.id.displayPicture);
            profilePictureFrame = itemView.findViewById(R.id.profilePictureFrame);
            indicator = itemView.findViewById(R.id.indicator);
            displayName = itemView.findViewById(R.id.displayName);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);

        }
    }


    /**
     * Callbacks for the host: onAddStory comes from the add-story tile, and onStoryItemClick
     * carries the row position of a tapped story.
     */
    public interface StoryClickListener {
        void onAddStory();

        void onStoryItemClick(int position);
    }

}
