package com.daltetec.sestyc.Moments;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.MomentComment;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Comments of the moment detail screens, each with its replies listed under it. Comment type 102
 * is a sticker comment, anything else text. Reply buttons and deletion go to the host context,
 * which must implement CommentActionListener; the adapter itself sends nothing. A long press
 * offers deletion of one's own comments, and of every comment to the post's owner.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private static final int TYPE_TEXT = 101;
    private static final int TYPE_STICKER = 102;

    private final Context context;
    private final ArrayList<MomentComment> comments;
    private final boolean isPostOwner;
    private final CommentActionListener listener;
    private final String userId;

    public CommentAdapter(Context context, ArrayList<MomentComment> comments, boolean isPostOwner) {
        this.context = context;
        this.comments = comments;
        this.isPostOwner = isPostOwner;
        // The context must implement CommentActionListener, or construction throws
        // ClassCastException.
        this.listener = (CommentActionListener) context;
        this.userId = new UserPrefs(context).getUserId();
    }

    @Override
    public int getItemViewType(int position) {
        return comments.get(position).getCommentType() == TYPE_STICKER ? TYPE_STICKER : TYPE_TEXT;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_STICKER ? R.layout.rv_item_moment_detail_comment_sticker : R.layout.rv_item_moment_detail_comment;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        final MomentComment comment = comments.get(position);

        holder.nameText.setText(comment.getDisplayName());
        holder.timeText.setText(comment.getTimeStamp());
        holder.verifiedBadge.setVisibility(comment.isUserVerified() ? View.VISIBLE : View.GONE);
        bindPicture(holder.pictureView, holder.frameView, comment.getDisplayPicture(), comment.getPictureFrame());

        if (getItemViewType(position) == TYPE_STICKER) {
            ImageLoader.with(context)
                    .setUrl("https://cdn.example/main/stickers/" + comment.getCommentSticker())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.stickerView);
        } else {
            holder.commentText.setText(comment.getComment());
        }

        holder.pictureView.setOnClickListener(v -> openProfile(comment.getUserId(), comment.getDisplayName(), comment.getDisplayPicture()));
        holder.replyButton.setOnClickListener(v -> listener.onCommentReplyClicked(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            if (isPostOwner || comment.getUserId().equals(userId)) {
                listener.onDeleteCommentClicked(holder.getAdapterPosition());
                return true;
            }
            return false;
        });

        bindReplies(holder, comment);
    }

    /**
     * Rebuilds the reply rows under a comment; a reply's button answers that reply.
     */
    private void bindReplies(CommentViewHolder holder, MomentComment comment) {
        holder.replyContainer.removeAllViews();
        ArrayList<MomentCommentReply> replies = comment.getCommentReplies();
        if (replies == null || replies.isEmpty()) {
            holder.replyContainer.setVisibility(View.GONE);
            return;
        }
        holder.replyContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < replies.size(); i++) {
            final MomentCommentReply reply = replies.get(i);
            final int replyIndex = i;
            View replyView = inflater.inflate(R.layout.rv_item_moment_detail_comment_reply, holder.replyContainer, false);

            TextView replyName = replyView.findViewById(R.id.display_name);
            TextView replyText = replyView.findViewById(R.id.comment_text);
            TextView replyTime = replyView.findViewById(R.id.time_stamp);
            TextView replyButton = replyView.findViewById(R.id.reply_button);
            ImageView replyBadge = replyView.findViewById(R.id.verified_badge);
            CircleImageView replyPicture = replyView.findViewById(R.id.display_picture);
            ImageView replyFrame = replyView.findViewById(R.id.picture_frame);

            replyName.setText(reply.getDisplayName());
            replyText.setText(reply.getCommentReply());
            replyTime.setText(reply.getTimeStamp());
            replyBadge.setVisibility(reply.isUserVerified() ? View.VISIBLE : View.GONE);
            bindPicture(replyPicture, replyFrame, reply.getDisplayPicture(), reply.getPictureFrame());

            replyPicture.setOnClickListener(v -> openProfile(reply.getUserId(), reply.getDisplayName(), reply.getDisplayPicture()));
            replyButton.setOnClickListener(v -> listener.onReplyClicked(replyIndex, holder.getAdapterPosition()));

            holder.replyContainer.addView(replyView);
        }
    }

    /**
     * An empty picture falls back to the default drawable; the frame shows only when there is one.
     */
    private void bindPicture(ImageView pictureView, ImageView frameView, String picture, String frame) {
        if (picture != null && picture.length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://cdn.example/main/compressed-display-picture/" + picture)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(pictureView);
        } else {
            pictureView.setImageResource(R.drawable.default_profile);
        }

        if (frame != null && frame.length() > 0) {
            frameView.setVisibility(View.VISIBLE);
            ImageLoader.with(context)
                    .setUrl("https://cdn.example/main/display-picture-frame/" + frame)
                    .into(frameView);
        } else {
            frameView.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping one's own picture does nothing; anyone else's profile opens.
     */
    private void openProfile(String profileUserId, String displayName, String displayPicture) {
        if (profileUserId == null || profileUserId.equals(userId)) {
            return;
        }
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", profileUserId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView commentText;
        final TextView timeText;
        final TextView replyButton;
        final ImageView verifiedBadge;
        final CircleImageView pictureView;
        final ImageView frameView;
        final ImageView stickerView;
        final LinearLayout replyContainer;

        public CommentViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.display_name);
            commentText = v.findViewById(R.id.comment_text);
            timeText = v.findViewById(R.id.time_stamp);
            replyButton = v.findViewById(R.id.reply_button);
            verifiedBadge = v.findViewById(R.id.verified_badge);
            pictureView = v.findViewById(R.id.display_picture);
            frameView = v.findViewById(R.id.picture_frame);
            stickerView = v.findViewById(R.id.comment_sticker);
            replyContainer = v.findViewById(R.id.reply_container);
        }
    }

    public interface CommentActionListener {
        /** Reply to the comment at this position. */
        void onCommentReplyClicked(int index);

        /** Reply to the reply at replyIndex under the comment at index. */
        void onReplyClicked(int replyIndex, int index);

        /** Delete the comment at this position (after the host's confirmation). */
        void onDeleteCommentClicked(int index);
    }
}
