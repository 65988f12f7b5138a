package feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.Base64Utils;
import app.util.CountFormatter;
import app.util.ImageLoader;
import app.util.RepostedPostView;
import app.util.UserPrefs;
import app.zoom.ImageZoomHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.Moments.ImageCarouselAdapter;
import com.daltetec.sestyc.Moments.MomentRepost;
import com.daltetec.sestyc.Objects.AdViewBinder;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.MomentLikeService;
import com.daltetec.sestyc.Services.MomentUnlikeService;
import com.google.android.ads.nativetemplates.JalrerixTemplateView;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-width list of moments as the feed shows them: header with the author, the post itself
 * (picture 101, video 102, carousel 103, text 104, repost 105), like/comment counts and caption,
 * plus native-ad rows (feed type 2001) and the loading (secondary type 2) and end (secondary type
 * 1) rows at the tail. Double tap on a picture or carousel likes the post; the like button
 * toggles. Videos are not played here: when a video row comes on screen its player views are
 * handed to the listener, which owns the player.
 */
public class MomentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_POST = 1;
    static final int TYPE_AD = 2;
    static final int TYPE_LOADING = 3;
    static final int TYPE_END = 4;

    final Context context;
    final ArrayList<Moment> moments;
    final Activity activity;
    final ArrayList<?> stories;
    final ArrayList<?> liveStories;
    final ArrayList<UserProfile> friendRecommendations;
    final MomentListener listener;
    final MomentActionListener actionListener;
    final FragmentManager fragmentManager;

    /**
     * Feed screens. The story, live and recommendation lists may be null or empty where the
     * screen has none.
     */
    public MomentAdapter(Context context, ArrayList<Moment> moments, Activity activity, ArrayList<?> stories,
                         ArrayList<?> liveStories, ArrayList<UserProfile> friendRecommendations,
                         MomentListener listener, FragmentManager fragmentManager) {
        this.context = context;
        this.moments = moments;
        this.activity = activity;
        this.stories = stories;
        this.liveStories = liveStories;
        this.friendRecommendations = friendRecommendations;
        this.listener = listener;
        this.actionListener = null;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Profile post lists, which only take the options menu and the player hand-over.
     */
    public MomentAdapter(Context context, ArrayList<Moment> moments, Activity activity, MomentActionListener actionListener,
                         FragmentManager fragmentManager) {
        this.context = context;
        this.moments = moments;
        this.activity = activity;
        this.stories = null;
        this.liveStories = null;
        this.friendRecommendations = null;
        this.listener = null;
        this.actionListener = actionListener;
        this.fragmentManager = fragmentManager;
    }

    public MomentAdapter(Context context, ArrayList<Moment> moments, MomentActionListener actionListener) {
        this(context, moments, context instanceof Activity ? (Activity) context : null, actionListener, null);
    }

    // region Helpers used by the touch and animation listeners ---------------------------------

    /**
     * Like count as the feed prints it: 999, 1.2k, 3.45m (rb/jt in Indonesian).
     */
    String formatLikeCount(int likes) {
        return CountFormatter.formatCompact(context, likes);
    }

    /**
     * A carousel's pictures are stored as a JSON array of file names; an unreadable value gives an
     * empty list.
     */
    ArrayList<String> parseCarouselPictures(String pictures) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(pictures);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private boolean isDarkTheme() {
        return UserPrefs.isDarkModeEnabled(context);
    }

    // endregion
    // region Adapter ---------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return moments.size();
    }

    @Override
    public int getItemViewType(int position) {
        Moment moment = moments.get(position);
        if (moment.getSecondaryFeedType() == 2) return TYPE_LOADING;
        if (moment.getSecondaryFeedType() == 1) return TYPE_END;
        if (moment.getFeedType() == 2001 || moment.getFeedType() == 2002) return TYPE_AD; // 2002: a search page's native ad
        return TYPE_POST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_AD:
                return new AdViewHolder(inflater.inflate(R.layout.feed_ad_item, parent, false));
            case TYPE_LOADING:
                return new StatusViewHolder(inflater.inflate(R.layout.moment_loading_row, parent, false));
            case TYPE_END:
                return new StatusViewHolder(inflater.inflate(R.layout.moment_end_row, parent, false));
            default:
                return new MomentViewHolder(inflater.inflate(R.layout.feed_moment_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Moment moment = moments.get(position);
        if (holder instanceof MomentViewHolder) {
            bindMoment((MomentViewHolder) holder, moment);
        } else if (holder instanceof AdViewHolder) {
            bindAd((AdViewHolder) holder, moment);
        } else if (getItemViewType(position) == TYPE_LOADING) {
            // Reaching the loading row asks for the next page; tapping it asks again.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onRetry();
            });
            if (listener != null) listener.onLoadMoreRequested();
        } else {
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onRefresh();
            });
        }
    }

    /**
     * A video row on screen hands its player views over; any post row coming into view is
     * reported by position and to the action listener.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        if (!(holder instanceof MomentViewHolder) || position == RecyclerView.NO_POSITION) return;

        MomentViewHolder momentHolder = (MomentViewHolder) holder;
        Moment moment = moments.get(position);
        if (listener != null) {
            listener.onPositionChanged(position);
            if (moment.getPostType() == 102) {
                listener.onAttachVideo(position, momentHolder.videoContainer, momentHolder.videoProgressBar,
                        momentHolder.videoPlayerView, momentHolder.videoTimer);
            }
        }
        if (actionListener != null) {
            actionListener.onMomentViewed(moment);
            if (moment.getPostType() == 102) {
                actionListener.onPlayerReady(position, momentHolder.videoContainer, momentHolder.videoProgressBar,
                        momentHolder.videoPlayerView, momentHolder.videoTimer);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int position = holder.getAdapterPosition();
        if (holder instanceof MomentViewHolder && actionListener != null
                && position != RecyclerView.NO_POSITION && position < moments.size()) {
            actionListener.onMomentHidden(moments.get(position));
        }
    }

    // endregion
    // region Binding ---------------------------------------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    private void bindMoment(MomentViewHolder holder, Moment moment) {
        // Header
        holder.displayNameView.setText(moment.getDisplayName());
        holder.timeView.setText(moment.getTimeStamp());
        holder.verifiedBadge.setVisibility(moment.isVerified() ? View.VISIBLE : View.GONE);
        if (moment.getDisplayPicture() != null && moment.getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://storage.example/app-main/compressed-display-picture/" + moment.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.pictureView);
        } else {
            holder.pictureView.setImageResource(R.drawable.default_profile);
        }
        if (moment.getDisplayPictureFrame() != null && moment.getDisplayPictureFrame().length() > 0) {
            ImageLoader.with(context).setUrl(moment.getDisplayPictureFrame()).into(holder.frameView);
        } else {
            holder.frameView.setImageDrawable(null);
        }
        holder.pictureView.setOnClickListener(v -> openProfile(moment));
        holder.displayNameView.setOnClickListener(v -> openProfile(moment));
        holder.optionsButton.setOnClickListener(v -> openOptions(moment));

        // Body: only the views of this post type are shown.
        holder.postImageView.setVisibility(View.GONE);
        holder.carouselContainer.setVisibility(View.GONE);
        holder.videoContainer.setVisibility(View.GONE);
        holder.postTextView.setVisibility(View.GONE);
        holder.repostContainer.setVisibility(View.GONE);
        holder.longVideoNotificationContainer.setVisibility(View.GONE);
        holder.doubleTapHeartView.setVisibility(View.GONE);
        holder.heartAnimationView.setVisibility(View.GONE);

        boolean[] tapLock = {false};
        int postType = moment.getPostType();
        if (postType == 101) {
            bindPicture(holder, moment, tapLock);
        } else if (postType == 102) {
            bindVideo(holder, moment);
        } else if (postType == 103) {
            bindCarousel(holder, moment, tapLock);
        } else if (postType == 104) {
            holder.postTextView.setVisibility(View.VISIBLE);
            holder.postTextView.setText(textPostBody(moment.getPostCaption()));
        } else if (postType == 105) {
            holder.repostContainer.setVisibility(View.VISIBLE);
            try {
                MomentRepost repost = new MomentRepost(moment.getPostCaption());
                holder.postTextView.setVisibility(repost.getPostDescription().isEmpty() ? View.GONE : View.VISIBLE);
                holder.postTextView.setText(repost.getPostDescription());
                RepostedPostView.create(context, holder.repostContainer).setPostId(repost.getRepostedPostId()).refreshView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Caption under the post; text posts and reposts show theirs in the body.
        if (postType != 104 && postType != 105 && moment.getPostCaption() != null && moment.getPostCaption().length() > 0) {
            holder.captionView.setVisibility(View.VISIBLE);
            holder.captionView.setText(moment.getPostCaption());
        } else {
            holder.captionView.setVisibility(View.GONE);
        }

        // Footer
        holder.likeIconView.setImageResource(moment.isLiked() ? R.drawable.ui_like_fill_red : R.drawable.ui_like);
        showLikeCount(holder, moment.getPostLikes());
        holder.commentCountView.setText(String.valueOf(moment.getPostComments()));
        holder.likeButton.setOnClickListener(v -> toggleLike(holder, moment));
        holder.commentButton.setOnClickListener(v -> openDetail(moment));
        holder.itemView.setOnClickListener(v -> openDetail(moment));
    }

    /**
     * Text posts store {"text": Base64 text, "font_family": ...}; older ones the plain text.
     */
    private String textPostBody(String description) {
        try {
            return Base64Utils.decodeBase64Safe(new JSONObject(description).getString("text"));
        } catch (JSONException e) {
            return description;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindPicture(MomentViewHolder holder, Moment moment, boolean[] tapLock) {
        holder.postImageView.setVisibility(View.VISIBLE);
        ImageLoader.with(context)
                .setUrl("https://storage.example/app-main/compressed-image/" + moment.getPostPicture())
                .setPlaceholder(R.drawable.loading_image)
                .into(holder.postImageView);
        if (activity != null) {
            ImageZoomHelper zoomHelper = new ImageZoomHelper(activity, holder.postImageView);
            holder.postImageView.setOnTouchListener(new MomentTouchListener(this, tapLock, moment, holder, zoomHelper));
        }
    }

    private void bindVideo(MomentViewHolder holder, Moment moment) {
        holder.videoContainer.setVisibility(View.VISIBLE);
        holder.videoProgressBar.setVisibility(View.VISIBLE);
        // The moment keeps its views so the screen's player can find them again while scrolling.
        moment.setVideoPlayerContainer(holder.videoContainer);
        moment.setVideoPlayerView(holder.videoPlayerView);
        moment.setVideoProgressBar(holder.videoProgressBar);
        moment.setVideoTimer(holder.videoTimer);
        moment.setLongVideoViews(holder.longVideoNotificationContainer, holder.longVideoOpenButtonContainer,
                holder.premiumContentBadgeContainer, holder.longVideoOpenButton);
    }

    private void bindCarousel(MomentViewHolder holder, Moment moment, boolean[] tapLock) {
        holder.carouselContainer.setVisibility(View.VISIBLE);
        ArrayList<String> pictures = parseCarouselPictures(moment.getPostPicture());

        // The pages take the touches themselves, so their double tap runs the carousel like
        // through the same gesture listener a touch on the carousel would reach.
        CarouselTouchListener touchListener = activity != null
                ? new CarouselTouchListener(this, tapLock, moment, holder, new ImageZoomHelper(activity, holder.carouselPager))
                : null;
        ImageCarouselAdapter.OnImageDoubleTapListener doubleTap = () -> {
            if (touchListener != null) {
                long now = SystemClock.uptimeMillis();
                MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0);
                new CarouselDoubleTapGestureListener(touchListener).onDoubleTap(event);
                event.recycle();
            }
        };
        holder.carouselPager.setAdapter(new ImageCarouselAdapter(context, null, pictures, 1, activity, doubleTap));
        holder.carouselCounter.setText(pictures.isEmpty() ? "" : "1/" + pictures.size());
        holder.carouselPager.clearOnPageChangeListeners();
        holder.carouselPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                holder.carouselCounter.setText((page + 1) + "/" + pictures.size());
            }
        });
    }

    private void bindAd(AdViewHolder holder, Moment moment) {
        AdViewBinder ad = moment.getFeedsAd();
        // Native ads fill the template; the in-house image, video and carousel ads their own views.
        holder.inHouseAd.setVisibility(ad != null && ad.getAdTypeCode() > 201 ? View.VISIBLE : View.GONE);
        holder.image.setVisibility(ad != null && ad.getAdTypeCode() == 204 ? View.GONE : View.VISIBLE);
        holder.carousel.setVisibility(ad != null && ad.getAdTypeCode() == 204 ? View.VISIBLE : View.GONE);
        if (ad != null && ad.getAdTypeCode() == 201 || moment.getFeedType() == 2002) {
            holder.templateView.setVisibility(View.VISIBLE);
            AdViewBinder.renderTemplateAd(ad != null ? ad.getNativeAd() : moment.getUnifiedNativeAd(), holder.templateView, isDarkTheme());
        } else {
            holder.templateView.setVisibility(View.GONE);
        }
        if (ad != null && ad.getAdTypeCode() == 202) {
            AdViewBinder.bindImageAd(activity, ad.getImageAd(), holder.title, holder.userName, holder.picture, holder.verified,
                    holder.imageCompressed, holder.image, holder.cta, holder.description);
        } else if (ad != null && ad.getAdTypeCode() == 203) {
            AdViewBinder.bindVideoAd(activity, ad.getVideoAd(), holder.title, holder.userName, holder.picture, holder.verified,
                    holder.imageCompressed, holder.image, holder.cta, holder.description, null, null);
        } else if (ad != null && ad.getAdTypeCode() == 204) {
            AdViewBinder.bindCarouselAd(activity, ad.getCarouselAd(), holder.title, holder.userName, holder.picture, holder.verified,
                    holder.carousel, holder.carouselCounter, holder.cta, holder.description);
        }
    }

    private void showLikeCount(MomentViewHolder holder, int likes) {
        if (likes > 0) {
            holder.likeCountView.setVisibility(View.VISIBLE);
            holder.likeCountView.setText(formatLikeCount(likes));
        } else {
            holder.likeCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Like type the like and unlike services expect for this post.
     */
    private String likeType(Moment moment) {
        switch (moment.getPostType()) {
            case 103:
                return "CAROUSEL";
            case 104:
                return "TEXT";
            case 105:
                return moment.getMomentRepost() != null && moment.getMomentRepost().getRepostedPostType() == 103
                        ? "CAROUSEL_REPOSTED_POST" : "REGULAR_REPOSTED_POST";
            default:
                return "REGULAR";
        }
    }

    private void toggleLike(MomentViewHolder holder, Moment moment) {
        if (moment.isLiked()) {
            moment.setLiked(false);
            moment.setPostLikes(Math.max(0, moment.getPostLikes() - 1));
            holder.likeIconView.setImageResource(R.drawable.ui_like);
            showLikeCount(holder, moment.getPostLikes());

            Intent intent = new Intent(context, MomentUnlikeService.class);
            intent.putExtra("post_id", moment.getPostId());
            intent.putExtra("post_type", likeType(moment));
            context.startService(intent);
        } else {
            moment.setLiked(true);
            moment.setPostLikes(moment.getPostLikes() + 1);
            holder.likeIconView.setImageResource(R.drawable.ui_like_fill_red);
            showLikeCount(holder, moment.getPostLikes());

            // The heart plays over the like icon, which comes back when it ends.
            holder.heartAnimationView.setVisibility(View.VISIBLE);
            holder.heartAnimationView.removeAllAnimatorListeners();
            holder.heartAnimationView.addAnimatorListener(fadeOutListener(holder, moment.getPostType()));
            holder.heartAnimationView.playAnimation();

            String picture = moment.getPostPicture();
            if (moment.getPostType() == 103) {
                ArrayList<String> pictures = parseCarouselPictures(picture);
                picture = pictures.isEmpty() ? "" : pictures.get(0);
            }
            Intent intent = new Intent(context, MomentLikeService.class);
            intent.putExtra("post_id", moment.getPostId());
            intent.putExtra("post_owner", moment.getUserId());
            intent.putExtra("post_owner_fcm_id", moment.getFcmId());
            intent.putExtra("post_picture", picture);
            intent.putExtra("post_type", likeType(moment));
            context.startService(intent);
        }
    }

    private android.animation.Animator.AnimatorListener fadeOutListener(MomentViewHolder holder, int postType) {
        switch (postType) {
            case 101:
                return new MomentFadeOutListenerI(this, holder);
            case 102:
                return new MomentFadeOutListenerL(this, holder);
            case 103:
                return new MomentFadeOutListenerC(this, holder);
            case 105:
                return new MomentFadeOutListenerJ(this, holder);
            default:
                return new MomentFadeOutListener(this, holder);
        }
    }

    private void openOptions(Moment moment) {
        if (listener != null) listener.onOptionsClick(moment);
        if (actionListener != null) actionListener.onMomentOptions(moment);
    }

    private void openDetail(Moment moment) {
        context.startActivity(PostDetailActivity.createIntent(context, moment));
    }

    private void openProfile(Moment moment) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.putExtra("user_id", moment.getUserId());
        intent.putExtra("display_name", moment.getDisplayName());
        intent.putExtra("display_picture", moment.getDisplayPicture());
        context.startActivity(intent);
    }

    // endregion
    // region Holders and listeners -------------------------------------------------------------

    public static class MomentViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView;
        final ImageView frameView;
        final TextView displayNameView;
        final ImageView verifiedBadge;
        final TextView timeView;
        final ImageView optionsButton;

        final ImageView postImageView;
        final RelativeLayout carouselContainer;
        final ViewPager carouselPager;
        final TextView carouselCounter;
        final RelativeLayout videoContainer;
        final StyledPlayerView videoPlayerView;
        final ProgressBar videoProgressBar;
        final TextView videoTimer;
        final RelativeLayout longVideoNotificationContainer;
        final RelativeLayout longVideoOpenButtonContainer;
        final LinearLayout premiumContentBadgeContainer;
        final TextView longVideoOpenButton;
        final TextView postTextView;
        final RelativeLayout repostContainer;

        final ImageView doubleTapHeartView;
        final LottieAnimationView heartAnimationView;

        final RelativeLayout likeButton;
        final ImageView likeIconView;
        final TextView likeCountView;
        final ImageView commentButton;
        final TextView commentCountView;
        final TextView captionView;

        public MomentViewHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.displayPicture);
            frameView = itemView.findViewById(R.id.profilePictureFrame);
            displayNameView = itemView.findViewById(R.id.displayName);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
            timeView = itemView.findViewById(R.id.timeStamp);
            optionsButton = itemView.findViewById(R.id.optionsButton);

            postImageView = itemView.findViewById(R.id.postImage);
            carouselContainer = itemView.findViewById(R.id.carouselContainer);
            carouselPager = itemView.findViewById(R.id.carouselPager);
            carouselCounter = itemView.findViewById(R.id.carouselCounter);
            videoContainer = itemView.findViewById(R.id.videoPlayerContainer);
            videoPlayerView = itemView.findViewById(R.id.videoPlayerView);
            videoProgressBar = itemView.findViewById(R.id.videoProgressBar);
            videoTimer = itemView.findViewById(R.id.videoTimer);
            longVideoNotificationContainer = itemView.findViewById(R.id.longVideoNotificationContainer);
            longVideoOpenButtonContainer = itemView.findViewById(R.id.longVideoOpenButtonContainer);
            premiumContentBadgeContainer = itemView.findViewById(R.id.premiumContentBadgeContainer);
            longVideoOpenButton = itemView.findViewById(R.id.longVideoOpenButton);
            postTextView = itemView.findViewById(R.id.postText);
            repostContainer = itemView.findViewById(R.id.repostContainer);

            doubleTapHeartView = itemView.findViewById(R.id.doubleTapHeart);
            heartAnimationView = itemView.findViewById(R.id.heartAnimation);

            likeButton = itemView.findViewById(R.id.likeButton);
            likeIconView = itemView.findViewById(R.id.likeIcon);
            likeCountView = itemView.findViewById(R.id.likeCount);
            commentButton = itemView.findViewById(R.id.commentButton);
            commentCountView = itemView.findViewById(R.id.commentCount);
            captionView = itemView.findViewById(R.id.caption);
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        final JalrerixTemplateView templateView;
        final View inHouseAd;
        final TextView title, userName, cta, carouselCounter;
        final ImageView picture, verified, imageCompressed, image;
        final ViewPager carousel;
        final RelativeLayout description;

        AdViewHolder(View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.nativeAdTemplate);
            inHouseAd = itemView.findViewById(R.id.inHouseAd);
            title = itemView.findViewById(R.id.adTitle);
            userName = itemView.findViewById(R.id.adUserName);
            cta = itemView.findViewById(R.id.adCallToAction);
            carouselCounter = itemView.findViewById(R.id.adCarouselCounter);
            picture = itemView.findViewById(R.id.adAdvertiserPicture);
            verified = itemView.findViewById(R.id.adVerified);
            imageCompressed = itemView.findViewById(R.id.adImageCompressed);
            image = itemView.findViewById(R.id.adImage);
            carousel = itemView.findViewById(R.id.adCarousel);
            description = itemView.findViewById(R.id.adDescriptionContainer);
        }
    }

    static class StatusViewHolder extends RecyclerView.ViewHolder {
        StatusViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Events of the feed screens.
     */
    public interface MomentListener {
        /** The options button of a post was tapped. */
        void onOptionsClick(Moment moment);

        /** A video post came on screen; the screen plays it in these views. */
        void onAttachVideo(int position, RelativeLayout videoRoot, ProgressBar progressBar, StyledPlayerView playerView, TextView timer);

        /** The loading row at the tail was reached. */
        void onLoadMoreRequested();

        /** The loading row was tapped. */
        void onRetry();

        /** The end row was tapped. */
        void onRefresh();

        /** The post at this position came into view. */
        void onPositionChanged(int position);
    }

    /**
     * Events of the profile post lists.
     */
    public interface MomentActionListener {
        void onMomentOptions(Moment moment);

        default void onPlayerReady(int position, RelativeLayout playerParentView, ProgressBar progressBar, StyledPlayerView playerView, TextView timer) {
        }

        default void onMomentViewed(Moment moment) {
        }

        default void onMomentHidden(Moment moment) {
        }
    }

    // endregion
}
