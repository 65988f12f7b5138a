package feed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launch.JalrerixVideoAdapter;
import app.story.StoryAdapter;

import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import navigation.ActivityNavigator;

import java.util.ArrayList;

/**
 * The home feed. Posts, ads and the like/zoom handling are MomentAdapter's; this adds the rows
 * only the home screen has, told apart by the row's feed type: the story strip (1002), the space
 * under it (700), the contact prompt (1000), the short-video strip (3002), the friend
 * recommendations (3001), the "no newer posts" marker (6001) and the loading footer (secondary
 * type 10). Any other home type (such as 7001) gets an empty row.
 */
public class HomeFeedAdapter extends MomentAdapter {

    static final int TYPE_STORIES = 101;
    static final int TYPE_SPACER = 102;
    static final int TYPE_PROMPT = 103;
    static final int TYPE_JALRERIX = 104;
    static final int TYPE_FRIENDS = 105;
    static final int TYPE_NO_LATEST = 106;
    static final int TYPE_FOOTER = 107;
    static final int TYPE_EMPTY = 108;

    private final ArrayList<StoryData> homeStories;
    private final HomeFeedAdapter.MomentListener homeListener;

    public HomeFeedAdapter(Context context, ArrayList<Moment> moments, Activity activity, ArrayList<StoryData> stories,
                           ArrayList<StoryData> liveStories, ArrayList<UserProfile> friendRecommendations,
                           HomeFeedAdapter.MomentListener listener, FragmentManager fragmentManager) {
        super(context, moments, activity, stories, liveStories, friendRecommendations, new FeedBridge(listener), fragmentManager);
        this.homeStories = stories;
        this.homeListener = listener;
    }

    /**
     * The list the story strip shows; its first entry is the add-story tile.
     */
    public ArrayList<StoryData> getStories() {
        return homeStories;
    }

    /**
     * Position of the short-video row, or of the story row (0) while there is none.
     */
    public int getJalrerixPosition() {
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getFeedType() == 3002) return i;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Moment moment = moments.get(position);
        if (moment.getSecondaryFeedType() == 10) return TYPE_FOOTER;
        switch (moment.getFeedType()) {
            case 1002:
                return TYPE_STORIES;
            case 700:
                return TYPE_SPACER;
            case 1000:
                return TYPE_PROMPT;
            case 3002:
                return TYPE_JALRERIX;
            case 3001:
                return TYPE_FRIENDS;
            case 6001:
                return TYPE_NO_LATEST;
            case 7001:
                return TYPE_EMPTY;
            default:
                return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_STORIES:
                return new HomeRowHolder(inflater.inflate(R.layout.home_story_row, parent, false));
            case TYPE_SPACER:
                return new HomeRowHolder(inflater.inflate(R.layout.home_spacer_row, parent, false));
            case TYPE_PROMPT:
                return new HomeRowHolder(inflater.inflate(R.layout.home_prompt_row, parent, false));
            case TYPE_JALRERIX:
                return new HomeRowHolder(inflater.inflate(R.layout.home_jalrerix_row, parent, false));
            case TYPE_FRIENDS:
                return new HomeRowHolder(inflater.inflate(R.layout.home_friend_row, parent, false));
            case TYPE_NO_LATEST:
                return new HomeRowHolder(inflater.inflate(R.layout.home_no_latest_row, parent, false));
            case TYPE_FOOTER:
                return new HomeRowHolder(inflater.inflate(R.layout.moment_loading_row, parent, false));
            case TYPE_EMPTY:
                return new HomeRowHolder(new View(parent.getContext()));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof HomeRowHolder)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        HomeRowHolder row = (HomeRowHolder) holder;
        Moment moment = moments.get(position);
        switch (getItemViewType(position)) {
            case TYPE_STORIES:
                bindStories(row);
                break;
            case TYPE_PROMPT:
                bindPrompt(row);
                break;
            case TYPE_JALRERIX:
                bindJalrerix(row, moment);
                break;
            case TYPE_FRIENDS:
                bindFriends(row);
                break;
            case TYPE_NO_LATEST:
                ((TextView) row.itemView.findViewById(R.id.noLatestText)).setText(R.string.feed_no_latest_post);
                break;
            default:
                // Spacer, footer and empty rows show only their layout.
                break;
        }
    }

    /**
     * StoryAdapter copies the list, so every rebind (HomeFragment rebinds row 0 after a story
     * change) shows the current stories.
     */
    private void bindStories(HomeRowHolder row) {
        RecyclerView storyList = row.itemView.findViewById(R.id.storyRecyclerView);
        storyList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        storyList.setAdapter(new StoryAdapter(context, homeStories, 1002, new StoryAdapter.StoryClickListener() {
            @Override
            public void onAddStory() {
                homeListener.onAddStoryClick();
            }

            @Override
            public void onStoryItemClick(int position) {
                homeListener.onStoryClick(position);
            }
        }));
    }

    /**
     * The contact prompt: the button goes to the profile tab, the close control switches the
     * prompt off and removes the row.
     */
    private void bindPrompt(HomeRowHolder row) {
        TextView promptMessage = row.itemView.findViewById(R.id.promptMessage);
        TextView promptButton = row.itemView.findViewById(R.id.promptButton);
        ImageView closeButton = row.itemView.findViewById(R.id.promptClose);
        promptMessage.setText(R.string.feed_contact_prompt_message);
        promptButton.setText(R.string.feed_contact_prompt_button);
        promptButton.setOnClickListener(v -> homeListener.onFeedEvent());
        closeButton.setOnClickListener(v -> {
            int position = row.getAdapterPosition();
            ActivityNavigator.setNewAccountFlag(context, false);
            if (position != RecyclerView.NO_POSITION && position < moments.size()) {
                moments.remove(position);
                notifyItemRemoved(position);
            }
        });
    }

    private void bindJalrerix(HomeRowHolder row, Moment moment) {
        ((TextView) row.itemView.findViewById(R.id.jalrerixTitle)).setText(R.string.jalrerix_for_you);
        RecyclerView videoList = row.itemView.findViewById(R.id.jalrerixRecyclerView);
        videoList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        videoList.setAdapter(new JalrerixVideoAdapter(context, moment.getJalrerixContents(), 0,
                (source, pos) -> homeListener.onJalrerixClick()));
        row.itemView.findViewById(R.id.jalrerixSeeAll).setOnClickListener(v -> homeListener.onJalrerixClick());
    }

    private void bindFriends(HomeRowHolder row) {
        ((TextView) row.itemView.findViewById(R.id.friendTitle)).setText(R.string.feed_friend_recommendation_title);
        RecyclerView friendList = row.itemView.findViewById(R.id.friendRecyclerView);
        friendList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        friendList.setAdapter(new FriendRecommendationAdapter(context,
                friendRecommendations != null ? friendRecommendations : new ArrayList<>()));
    }

    static class HomeRowHolder extends RecyclerView.ViewHolder {
        HomeRowHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Events of the home feed.
     */
    public interface MomentListener {
        /** A video post came on screen; the home screen plays it in these views. */
        void onPlayVideo(int position, RelativeLayout card, ProgressBar progress, StyledPlayerView playerView, TextView progressTimer);

        void onStoryClick(int position);

        void onAddStoryClick();

        void onJalrerixClick();

        void onMomentOptions(Moment clickedPost);

        /** The contact prompt's button was tapped. */
        void onFeedEvent();
    }

    /**
     * Hands MomentAdapter's post events to the home listener. Paging is driven by the home
     * screen's own scroll listener, so the loading and end rows of MomentAdapter are not used.
     */
    static class FeedBridge implements MomentAdapter.MomentListener {
        private final HomeFeedAdapter.MomentListener homeListener;

        FeedBridge(HomeFeedAdapter.MomentListener homeListener) {
            this.homeListener = homeListener;
        }

        @Override
        public void onOptionsClick(Moment moment) {
            homeListener.onMomentOptions(moment);
        }

        @Override
        public void onAttachVideo(int position, RelativeLayout videoRoot, ProgressBar progressBar, StyledPlayerView playerView, TextView timer) {
            homeListener.onPlayVideo(position, videoRoot, progressBar, playerView, timer);
        }

        @Override
        public void onLoadMoreRequested() {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onPositionChanged(int position) {
        }
    }
}
