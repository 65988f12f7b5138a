package feed;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Objects.UserProfile;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;

/**
 * The feed's moment list for screens that page through a collection of posts. It draws the rows
 * as MomentAdapter does and reports the row events to a PostActionListener.
 */
public class PostAdapter extends MomentAdapter {

    /**
     * Events of a post collection list.
     */
    public interface PostActionListener {
        /** A video post came on screen; the screen plays it in these views. */
        void onPlayVideo(int position, RelativeLayout primaryLayout, ProgressBar videoLoader, StyledPlayerView videoPlayer, TextView replayText);

        /** The end row was tapped. */
        void onRefresh();

        /** The options button of a post was tapped. */
        void onOptionsClicked(Moment moment);

        /** The list should go back to its first row. MomentAdapter's rows do not raise it. */
        void onScrollToTop();

        /** The loading row at the tail was reached, or tapped to try again. */
        void onLoadMore();

        /** The row at this index was taken out of the list. MomentAdapter's rows do not raise it. */
        void onItemRemoved(int index);
    }

    public PostAdapter(Context context, ArrayList<Moment> moments, Activity activity, ArrayList<?> stories,
                       ArrayList<?> liveStories, ArrayList<UserProfile> friendRecommendations,
                       PostActionListener listener, FragmentManager fragmentManager) {
        super(context, moments, activity, stories, liveStories, friendRecommendations, new MomentListener() {
            @Override
            public void onOptionsClick(Moment moment) {
                listener.onOptionsClicked(moment);
            }

            @Override
            public void onAttachVideo(int position, RelativeLayout videoRoot, ProgressBar progressBar, StyledPlayerView playerView, TextView timer) {
                listener.onPlayVideo(position, videoRoot, progressBar, playerView, timer);
            }

            @Override
            public void onLoadMoreRequested() {
                listener.onLoadMore();
            }

            @Override
            public void onRetry() {
                listener.onLoadMore();
            }

            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onPositionChanged(int position) {
                // A collection list does not follow which post is in view.
            }
        }, fragmentManager);
    }
}
