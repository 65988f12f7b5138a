/*
 * Renders the replies under one moment comment, up to a preview count. Each row shows the author's
 * name and avatar, an optional frame, verified and own-reply badges, a timestamp, the like state
 * and clickable @mentions. Reply, delete and like taps go to the hosting Context as a
 * ReplyActionListener, together with the reply's position and the moment index given at
 * construction; like taps also update the icon and count in place. Dark mode for the like icons is
 * decided once in the constructor. A nested RecyclerTapListener turns raw touches on a
 * RecyclerView into item click and long-press callbacks.
 */
package app.adapters2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.LoadProfileActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Moments.MomentCommentReply;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class MomentReplyAdapter extends RecyclerView.Adapter<MomentReplyAdapter.ReplyViewHolder> {
    private final Context context;
    private final ArrayList<MomentCommentReply> replies;
    final UserPrefs session;
    /**
     * Cap on the rows reported by getItemCount once the list holds three or more replies.
     */
    private final int previewCount;
    /**
     * Index of the parent moment, passed along on every listener call so the host can locate the
     * reply.
     */
    private final int momentIndex;
    final boolean darkMode;
    /**
     * When true, the delete action is shown on every reply, not only on the signed-in user's own.
     */
    final boolean showActions;
    final ReplyActionListener listener;

    public MomentReplyAdapter(Context context, ArrayList<MomentCommentReply> replies, int momentIndex, boolean showActions, int previewCount){
        this.context = context;
        this.replies = replies;
        this.previewCount = previewCount;
        this.momentIndex = momentIndex;
        session = new UserPrefs(this.context);
        // The Context must implement ReplyActionListener, or construction fails with a
        // ClassCastException.
        listener = (ReplyActionListener) this.context;
        // Evaluated once here, so a theme change only affects adapters built afterwards.
        darkMode = computeDarkMode();
        this.showActions = showActions;
    }

    @NonNull
    @Override
    public MomentReplyAdapter.ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_moment_comment_reply, parent, false);
        return new MomentReplyAdapter.ReplyViewHolder(inflater);
    }

    @Override
    public int getItemCount() {
        // Short lists are shown in full, longer ones only up to the preview count
        if(replies.size() < 3){
            return replies.size();
        } else {
            // For example, five replies with a preview count of 2 give two rows, and two replies
            // give two rows whatever the preview count.
            return previewCount;
        }
    }

    /**
     * The lint suppression covers capturing position into index for the click lambdas; the
     * captured value is the position at bind time.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ReplyViewHolder holder, int position) {
        final MomentCommentReply reply = replies.get(position);
        final int index = position;

        holder.nameText.setText(reply.getDisplayName());

        if(reply.isUserVerified()){
            holder.verifiedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedBadge.setVisibility(View.GONE);
        }

        // Own replies are recognised by matching the reply's user id against the signed-in id from
        // UserPrefs.
        if(reply.getUserId().equals(session.getUserId())){
            holder.myCommentBadge.setVisibility(View.VISIBLE);
        } else {
            holder.myCommentBadge.setVisibility(View.GONE);
        }

        // Mentions become ClickableSpans one at a time. Each pass finds the next counted '@',
        // extends to the character before the next space or newline (or to the end of the text),
        // and covers that range. For "hi @ana ok" the '@' is at 3 and the space at 7, so the span
        // covers 3 to 6 and holds "@ana".
        if(countMentions(reply.getCommentReply()) > 0) {
            SpannableString spannable = new SpannableString(reply.getCommentReply());
            int startIndex = 0;
            for(int i = 0; i < countMentions(reply.getCommentReply()); i++) {
                int mentionIndex = findMentionStart(startIndex, reply.getCommentReply());
                int endMentionIndex = findWordEnd(reply.getCommentReply(), mentionIndex);
                // The next search starts just after this '@', so the same '@' is not found again
                // and a second counted '@' inside the same word is still found.
                startIndex = mentionIndex + 1;
                // setSpan takes an exclusive end, hence endMentionIndex+1 around the inclusive
                // range.
                spannable.setSpan(createMentionSpan(substringRange(mentionIndex, endMentionIndex, reply.getCommentReply())), mentionIndex, endMentionIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.commentText.setText(spannable);
            // LinkMovementMethod routes taps inside the text to the spans; without it the spans
            // would not respond.
            holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Plain text for replies with no counted mentions; setting it also replaces any
            // spannable left over in a recycled holder.
            holder.commentText.setText(reply.getCommentReply());
        }

        if(reply.getDisplayPicture().length() > 0) {
            ImageLoader.with(context).setUrl("https://media.example/storage/compressed-display-picture/" + reply.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.pictureView);
        } else {
            holder.pictureView.setImageResource(R.drawable.default_profile);
        }
        holder.pictureView.setOnClickListener(view -> {
            openReplierProfile(reply, view);
        });
        holder.nameText.setOnClickListener(view -> {
            openReplierProfileFromName(reply, view);
        });
        // The reply action is offered only on other users' replies, and its separator dot is
        // toggled with it.
        if(!reply.getUserId().equals(session.getUserId())) {
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.replyDot.setVisibility(View.VISIBLE);
            holder.replyButton.setOnClickListener(view -> {
                onReplyClicked(index, view);
            });
        } else {
            holder.replyDot.setVisibility(View.GONE);
            holder.replyButton.setVisibility(View.GONE);
        }
        if(reply.getPictureFrame().length() > 0){
            ImageLoader.with(context).setUrl("https://media.example/storage/display-picture-frame/" + reply.getPictureFrame()).into(holder.pictureFrame);
        } else {
            // Clearing the drawable stops a recycled holder from showing another reply's frame.
            holder.pictureFrame.setImageDrawable(null);
        }
        holder.timeText.setText(reply.getTimeStamp());

        // Delete appears when showActions is set or when the reply is the signed-in user's own.
        // The click handler is attached either way, but a GONE button cannot be tapped.
        if(showActions == true || reply.getUserId().equals(session.getUserId())){
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteDot.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteDot.setVisibility(View.GONE);
        }
        holder.deleteButton.setOnClickListener(view -> {
            onDeleteClicked(index, view);
        });
        holder.likeIcon.setImageResource(getLikeIcon(reply.isLiked()));

        holder.likeIcon.setOnClickListener(view -> {
            onLikeClicked(reply, holder, index, view);
        });

        holder.likeCount.setVisibility(reply.getLikeCount() > 0?View.VISIBLE:View.GONE);
        holder.likeCount.setText(String.valueOf(reply.getLikeCount()));
    }

    /**
     * Reply and delete pass the bind-time position and the moment index to the host, which decides
     * what to do.
     */
    private void onReplyClicked(int index, View v){
        listener.onReplyRequested(index, momentIndex);
    }

    private void onDeleteClicked(int index, View v){
        listener.onDeleteRequested(index, momentIndex);
    }

    /**
     * Taps are ignored unless the reply allows likes. Otherwise the icon switches to the opposite
     * of the current liked state and animates first. Then the host is told to like or unlike, and
     * the shown count moves by one locally: a liked reply with 4 likes shows 3 after the tap.
     */
    private void onLikeClicked(MomentCommentReply reply, ReplyViewHolder holder, int index, View v){
        if(reply.isLikeAllowed()) {
            holder.likeIcon.setImageResource(getLikeIcon(!reply.isLiked()));
            holder.likeIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_animation));
            if (reply.isLiked()) {
                listener.onUnlikeRequested(index, momentIndex);
                reply.setLikeCount(reply.getLikeCount()-1);
            } else {
                listener.onLikeRequested(index, momentIndex);
                reply.setLikeCount(reply.getLikeCount()+1);
            }
            holder.likeCount.setVisibility(reply.getLikeCount() > 0?View.VISIBLE:View.GONE);
            holder.likeCount.setText(String.valueOf(reply.getLikeCount()));
        }
    }

    /**
     * Picks one of four drawables from the liked state and the darkMode value fixed at
     * construction.
     */
    private int getLikeIcon(boolean isCommentLiked){
        if(isCommentLiked){
            return darkMode ? R.drawable.ui_dark_comment_like : R.drawable.ui_light_comment_like;
        } else {
            return darkMode ? R.drawable.ui_dark_comment_unlike : R.drawable.ui_light_comment_unlike;
        }
    }

    /**
     * Holds the row's views, looked up once per inflated layout so binding avoids repeated
     * findViewById calls.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder{
        final TextView nameText;
        final TextView commentText;
        final TextView replyButton;
        final ImageView pictureView;
        final ImageView verifiedBadge;
        final ImageView pictureFrame;
        final TextView timeText;
        final TextView deleteButton;
        final ImageView likeIcon;
        final TextView likeCount;
        final View replyDot;
        final View deleteDot;
        final TextView myCommentBadge;

        public ReplyViewHolder(View v){
            super(v);
            nameText = v.findViewById(R.id.displayName);
            pictureView = v.findViewById(R.id.displayPicture);
            commentText = v.findViewById(R.id.comment);
            replyButton = v.findViewById(R.id.reply);
            verifiedBadge = v.findViewById(R.id.verified_badge);
            pictureFrame = v.findViewById(R.id.profilePictureFrame);
            timeText = v.findViewById(R.id.time_stamp);
            deleteButton = v.findViewById(R.id.delete_button);
            likeIcon = v.findViewById(R.id.comment_like);
            likeCount = v.findViewById(R.id.comment_like_count);
            replyDot = v.findViewById(R.id.replyDot);
            deleteDot = v.findViewById(R.id.deleteDot);
            myCommentBadge = v.findViewById(R.id.myCommentBadge);
        }
    }

    private int countMentions(String comment){
        int mentionCount = 0;
        for(int i = 0; i < comment.length(); i++){
            if(String.valueOf(comment.charAt(i)).equals("@")){
                if(i+1 < comment.length()) {
                    if (String.valueOf(comment.charAt(i + 1)).matches("[a-zA-Z0-9._@]*")) {
                        mentionCount += 1;
                    }
                }
            }
        }

        return mentionCount;
    }

    /**
     * Returns the first counted '@' at or after fromIndex, using the same test as countMentions,
     * or 0 when there is none. onBindViewHolder calls it only as many times as countMentions
     * reported.
     */
    private int findMentionStart(int fromIndex, String comment){
        for(int i = fromIndex; i < comment.length(); i++){
            if(String.valueOf(comment.charAt(i)).equals("@")){
                if(i+1 < comment.length()){
                    if(String.valueOf(comment.charAt(i+1)).matches("[a-zA-Z0-9._@]*")){
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Builds the text from startIndex through endIndex inclusive, one character at a time; an
     * endIndex below startIndex yields an empty string.
     */
    private String substringRange(int startIndex, int endIndex, String string){
        String datum = "";
        for(int i = startIndex; i < endIndex+1; i++){
            datum += string.charAt(i);
        }
        return datum;
    }

    private int findWordEnd(String string, int startIndex){
        for(int i = startIndex; i < string.length(); i++){
            if(String.valueOf(string.charAt(i)).equals(" ")){
                if(i != 0){
                    return i-1;
                }
            }
            if(String.valueOf(string.charAt(i)).equals("\n")){
                if(i != 0){
                    return i-1;
                }
            }
            if(i == string.length()-1){
                return i;
            }
        }
        return string.length()-1;
    }

    private ClickableSpan createMentionSpan(String mention){
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if(String.valueOf(mention.charAt(0)).equals("@")){
                    String slicedUserName = mention.replace(" ", "").replace("@", "");
                    if(!slicedUserName.equals(session.getUserName())){
                        if(slicedUserName.matches("[a-zA-Z0-9._@]*")) {
                            Intent intent = new Intent(context, LoadProfileActivity.class);
                            intent.putExtra("USER_NAME", slicedUserName);
                            context.startActivity(intent);
                        }
                    }
                }
            }

            // Keeps the base class's link colour but drops the underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Picture and name taps both open the replier's profile with the id, display name and picture
     * name, and do nothing for the signed-in user's own replies.
     */
    private void openReplierProfile(MomentCommentReply reply, View v){
        if(!reply.getUserId().equals(session.getUserId())) {
            Intent i = new Intent(context, OtherProfileActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("user_id", reply.getUserId());
            i.putExtra("display_name", reply.getDisplayName());
            i.putExtra("display_picture", reply.getDisplayPicture());
            context.startActivity(i);
        }
    }

    private void openReplierProfileFromName(MomentCommentReply reply, View v){
        if(!reply.getUserId().equals(session.getUserId())) {
            Intent i = new Intent(context, OtherProfileActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("user_id", reply.getUserId());
            i.putExtra("display_name", reply.getDisplayName());
            i.putExtra("display_picture", reply.getDisplayPicture());
            context.startActivity(i);
        }
    }

    /**
     * The user's stored dark-mode preference wins. Otherwise only the app-wide MODE_NIGHT_YES
     * gives dark, and every other default night mode, including follow-system, gives light.
     */
    private boolean computeDarkMode(){
        boolean isDarkMode = false;
        UserPrefs userPrefs = new UserPrefs(context);
        if(userPrefs.isDarkMode()){
            isDarkMode = true;
        } else {
            int currentNightMode = AppCompatDelegate.getDefaultNightMode();
            switch (currentNightMode){
                case AppCompatDelegate.MODE_NIGHT_NO:
                    isDarkMode = false;
                    break;
                
                case AppCompatDelegate.MODE_NIGHT_YES:
                    isDarkMode = true;
                    break;

                default:
                    isDarkMode = false;
                    break;
            }
        }
        return isDarkMode;
    }

    /**
     * Implemented by the hosting Context; each call gets the reply position and the parent moment
     * index.
     */
    public interface ReplyActionListener{
        void onReplyRequested(int comment, int moment);
        void onDeleteRequested(int comment, int moment);
        void onUnlikeRequested(int comment, int moment);
        void onLikeRequested(int comment, int moment);
    }

    public interface ReplyTapListener{
        void onItemLongPress(View v, int position);
        void onItemClick(View v, int position);
    }

    /**
     * Detects taps and long presses on items without consuming touches. Every event passes through
     * the GestureDetector in onInterceptTouchEvent, which always returns false so children still
     * receive the events.
     */
    public static class RecyclerTapListener implements RecyclerView.OnItemTouchListener {
        private final GestureDetector gestureDetector;
        private final ReplyTapListener listener;

        public RecyclerTapListener(Context context, RecyclerView recyclerView, ReplyTapListener listener) {
            this.listener = listener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                // Returning true makes the detector report a finished single tap as handled, which
                // onInterceptTouchEvent uses as its click signal.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The child under the press point is looked up when the long press fires; with
                    // no child or no listener, nothing is reported.
                    View mChildView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(mChildView != null && listener != null) {
                        listener.onItemLongPress(mChildView, recyclerView.getChildAdapterPosition(mChildView));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The child is found before the event is fed to the detector. A click is reported with
            // its adapter position only when both the child and a listener exist.
            View mChildView = rv.findChildViewUnder(e.getX(), e.getY());

            boolean tapped = gestureDetector.onTouchEvent(e);
            if(mChildView != null && listener != null && tapped){
                listener.onItemClick(mChildView, rv.getChildAdapterPosition(mChildView));
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
