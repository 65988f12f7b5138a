/*
 * Renders inbox notifications about posts, one row per InboxMoment, picking a message from the
 * moment's content type and showing either the post's image or a text-post placeholder beside the
 * sender's picture, frame and verified badge. Taps on the picture or name open
 * OtherProfileActivity. Taps on the post image, text placeholder or message open
 * PostDetailActivity for the post id. Every view type inflates the same row layout, so the types
 * only affect how RecyclerView pools holders. The list is read by reference and must be changed
 * together with adapter notifications.
 */
package app.adapters3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.AppRequestOptions;
import app.util.Base64Utils;

import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.Objects.InboxMoment;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    private final ArrayList<InboxMoment> moments;
    private final Context context;
    /**
     * View type codes for plain post likes and plain post comments; getItemViewType returns the
     * position itself for every other content type.
     */
    final int likeViewType = 100;
    final int commentViewType = 101;

    public InboxAdapter(Context context, ArrayList<InboxMoment> moments) {
        this.context = context;
        this.moments = moments;
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    @Override
    public int getItemViewType(int position) {

        InboxMoment moment = moments.get(position);

        // Example: a moment of type "postLike" gives 100, one of type "postComment" gives 101, and
        // a "commentLike" moment at position 4 gives 4.
        if (moment.getContentType().equals("postLike")) return likeViewType;
        else if (moment.getContentType().equals("postComment")) return commentViewType;

        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {

        InboxMoment moment = moments.get(position);
        // Text-only posts have no picture, so these four types get the text placeholder below
        // whatever getPostPicture returns.
        boolean isPostText = (moment.getContentType().equals("commentReplyText") ||
                moment.getContentType().equals("postTextComment") ||
                moment.getContentType().equals("postLikeText") ||
                moment.getContentType().equals("momentTaggedText"));

        // getContentType must not return null, since every branch calls equals on it. Several
        // groups share one string, and a type that no branch lists falls through to the final
        // else, which also says the post was liked.
        if (moment.getContentType().equals("postLike") ||
                moment.getContentType().equals("postLikeRepost") ||
                moment.getContentType().equals("postLikeText")) {
            holder.message.setText(context.getString(R.string.liked_your_post));
        } else if (moment.getContentType().equals("commentReply") ||
                moment.getContentType().equals("commentReplyCarousel") ||
                moment.getContentType().equals("commentReplyRepost") ||
                moment.getContentType().equals("commentReplyText")) {
            holder.message.setText(context.getString(R.string.replied_your_comment));
        } else if (moment.getContentType().equals("momentTagged") ||
                moment.getContentType().equals("momentTaggedRepost") ||
                moment.getContentType().equals("momentCarouselTagged") ||
                moment.getContentType().equals("momentTaggedText")) {
            holder.message.setText(context.getString(R.string.tagged_you_in_a_post));
        } else if (moment.getContentType().equals("postLikeCarousel") ||
                moment.getContentType().equals("likeVideo")) {
            holder.message.setText(context.getString(R.string.liked_your_post));
        } else if (moment.getContentType().equals("postCommentCarousel") ||
                moment.getContentType().equals("postTextComment") ||
                moment.getContentType().equals("postComment")) {
            // The comment is decoded from Base64 before display. For example, a decoded comment
            // "nice" shows the commented string followed by " : nice", while an empty result shows
            // the commented string alone.
            String commentText = Base64Utils.decodeBase64Safe(moment.getComment());
            if (commentText.isEmpty()) {
                holder.message.setText(context.getString(R.string.commented));
            } else {
                holder.message.setText(context.getString(R.string.commented) + " : " + commentText);
            }
        } else if (moment.getContentType().equals("commentLike")) {
            holder.message.setText(context.getString(R.string.liked_your_comment));
        } else {
            holder.message.setText(context.getString(R.string.liked_your_post));
        }

        if (!isPostText) {
            // For non-text posts, an empty picture name also falls back to the text placeholder.
            // Setting ui_upload_text on the hidden postPicture replaces any image left from a
            // recycled row.
            if (moment.getPostPicture().length() > 0) {
                Glide.with(context).load("https://storage.example/media/compressed-image/" + moment.getPostPicture())
                        .apply(new AppRequestOptions().apply(new AppRequestOptions()
                                .placeholder(R.drawable.loading_image))).into(holder.postPicture);
                holder.postPicture.setVisibility(View.VISIBLE);
                holder.postTextImage.setVisibility(View.GONE);
            }else{
                holder.postPicture.setImageResource(R.drawable.ui_upload_text);
                holder.postPicture.setVisibility(View.GONE);
                holder.postTextImage.setVisibility(View.VISIBLE);
            }
        } else {
            holder.postPicture.setImageResource(R.drawable.ui_upload_text);
            holder.postPicture.setVisibility(View.GONE);
            holder.postTextImage.setVisibility(View.VISIBLE);
        }

        // Both branches set visibility because a recycled holder may still show the badge from its
        // previous row.
        if (moment.isVerified()) {
            holder.verifiedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedBadge.setVisibility(View.GONE);
        }

        // Handlers are bound again on each bind so each one captures the current moment. Profile
        // taps pass id, name and picture; post taps pass only the post id.
        holder.picture.setOnClickListener(view -> onProfilePictureClicked(moment, view));
        holder.displayName.setOnClickListener(view -> onDisplayNameClicked(moment, view));
        holder.postPicture.setOnClickListener(view -> onPostImageClicked(moment, view));
        holder.postTextImage.setOnClickListener(view -> onPostTextImageClicked(moment, view));
        holder.message.setOnClickListener(view -> onMessageClicked(moment, view));

        holder.displayName.setText(moment.getDisplayName());

        // An empty display picture name shows the default profile image instead of loading a URL
        // that ends at the bare directory.
        if (moment.getDisplayPicture().length() > 0) {
            Glide.with(context)
                    .load("https://storage.example/media/compressed-display-picture/" + moment.getDisplayPicture())
                    .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                    .into(holder.picture);
        } else {
            holder.picture.setImageResource(R.drawable.default_profile);
        }

        if (moment.getPictureFrame().length() > 0) {
            Glide.with(context)
                    .load("https://storage.example/media/display-picture-frame/" + moment.getPictureFrame()).into(holder.profileFrame);
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous sender's frame.
            holder.profileFrame.setImageDrawable(null);
        }


    }

    private void onProfilePictureClicked(InboxMoment clientFriend, View view) {
        openProfile(clientFriend.getUserId(), clientFriend.getDisplayName(), clientFriend.getDisplayPicture());
    }

    private void onDisplayNameClicked(InboxMoment clientFriend, View view) {
        openProfile(clientFriend.getUserId(), clientFriend.getDisplayName(), clientFriend.getDisplayPicture());
    }

    private void onPostImageClicked(InboxMoment clientPost, View view) {
        openPostDetail(clientPost);
    }

    private void onPostTextImageClicked(InboxMoment clientPost, View view) {
        openPostDetail(clientPost);
    }

    private void onRowNameClicked(InboxMoment clientPost, View view) {
        openPostDetail(clientPost);
    }

    private void onMessageClicked(InboxMoment clientPost, View view) {
        openPostDetail(clientPost);
    }

    /**
     * Starts the profile screen without a transition animation, with the same three extras that
     * FollowRequestAdapter passes.
     */
    private void openProfile(String userId, String displayName, String displayPicture) {

        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        context.startActivity(intent);

    }

    /**
     * PostDetailActivity builds its own intent from the post id, so getPostId is the only value
     * needed from the moment.
     */
    private void openPostDetail(InboxMoment clientPost) {
        context.startActivity(PostDetailActivity.createIntentForPostId(context, clientPost.getPostId()));
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted: every content type shares rv_item_inbox_post, and
        // onBindViewHolder switches views within it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_inbox_post, parent, false);
        return new InboxViewHolder(view);
    }

    public static class InboxViewHolder extends RecyclerView.ViewHolder {

        public final TextView displayName;
        public final CircleImageView picture;
        public final ImageView postPicture, postTextImage;
        public final TextView message;
        final ImageView verifiedBadge;
        final ImageView profileFrame;

        public InboxViewHolder(View itemView) {
            super(itemView);
            displayName = itemView.findViewById(R.id.display_name);
            picture = itemView.findViewById(R.id.display_picture);
            postPicture = itemView.findViewById(R.id.post_picture);
            postTextImage = itemView.findViewById(R.id.post_text_picture);
            message = itemView.findViewById(R.id.display_message);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
            profileFrame = itemView.findViewById(R.id.profilePictureFrame);
        }
    }
}
