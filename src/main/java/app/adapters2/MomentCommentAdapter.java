/*
 * Binds a list of moment comments to a RecyclerView, choosing a layout per item from the comment's
 * type code and filling in text, stickers, avatars, frames, likes and a nested list of replies.
 * The constructor casts the context to both CommentActionListener and ProfileListener, so the
 * hosting context must implement both. Taps on rows and replies go to the
 * CommentInteractionListener passed in. Reply and like actions are reported by adapter position,
 * and like counts are changed on the MomentComment in place. A sticker tap starts two chained
 * requests, through StickerPurchaseCallback and then StickerDataCallback, which end in
 * ProfileListener.onStickerDataLoaded.
 */
package app.adapters2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NativeAdLoader;
import app.purchase.PurchasePrefs;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.daltetec.sestyc.LoadProfileActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Moments.MomentCommentReply;
import com.daltetec.sestyc.Objects.MomentComment;
import com.daltetec.sestyc.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MomentCommentAdapter extends RecyclerView.Adapter<MomentCommentAdapter.CommentViewHolder> {

   /**
    * Receives taps from comment rows and reply rows. In onReplyItemClick the parameter named
    * position gets the reply's index within the comment's replies, and repliesPosition gets the
    * comment's adapter position.
    */
   public interface CommentInteractionListener {
      void onItemClick(View view, int position);
      void onItemLongClick(View view, int position);
      void onReplyItemClick(View view, MomentCommentReply reply, int position, int repliesPosition);
   }
   /**
    * Implemented by the context given to the constructor. Each callback receives the adapter
    * position of the comment concerned.
    */
   public interface CommentActionListener {
      void onReplyRequested(int position);
      void onRepliesExpanded(int position);
      void onCommentLiked(int position);
      void onCommentUnliked(int position);
   }
   /**
    * Also implemented by the context. It receives the sticker data response together with the coin
    * count saved from the first sticker request.
    */
   public interface ProfileListener {
      void onStickerDataLoaded(JSONObject stickerData, int coinCount);
   }

   Context context;
   private ArrayList<MomentComment> comments;
   /**
    * Holds the reply adapter created by the latest bind or expansion of any row. Each new one
    * replaces the previous one, so this field does not belong to a particular row.
    */
   private MomentReplyAdapter replyAdapter;

   UserPrefs session;
   /**
    * When true, every comment shows the delete control, and each reply adapter receives the same
    * flag.
    */
   private boolean allowDelete;
   /**
    * Read once in the constructor. A theme change made while the adapter is alive does not change
    * which like icons are used.
    */
   private boolean darkMode;

   public CommentActionListener actionListener;
   public ProfileListener profileListener;

   public MomentCommentAdapter(
           Context context,
           ArrayList<MomentComment> comments,
           boolean allowDelete,
           CommentInteractionListener listener
   ) {
      this.context = context;
      this.comments = comments;
      // Throws ClassCastException if the context does not implement CommentActionListener. The
      // next line has the same requirement for ProfileListener.
      this.actionListener = (CommentActionListener) context;
      this.profileListener = (ProfileListener) context;
      interactionListener = listener;
      session = new UserPrefs(context);
      this.allowDelete = allowDelete;
      darkMode = isDarkMode();
   }

   /**
    * Assigned from the constructor argument and called directly on every row tap, long press and
    * reply tap.
    */
   public CommentInteractionListener interactionListener;

   private void onCommentClicked(int position, View view) {
      interactionListener.onItemClick(view, position);
   }
   /**
    * Returning false leaves the long press unconsumed, so the view does not treat it as handled.
    */
   private boolean onCommentLongClicked(int position, View view) {
      interactionListener.onItemLongClick(view, position);
      return false;
   }

   private void onMoreReplyClicked(int position, View view) {
      actionListener.onReplyRequested(position);
   }
   /**
    * Static, so every adapter instance shares it. StickerPurchaseCallback writes it from the first
    * response, and StickerDataCallback reads it when the second response arrives.
    */
   static int coinCount;
   /**
    * Starts the first of two chained requests by sending the purchase key from PurchasePrefs.
    * StickerPurchaseCallback then stores the coin count and asks for this comment's sticker data.
    */
   private void onStickerClicked(MomentComment comment, View view) {
      PurchasePrefs purchasePrefs = new PurchasePrefs(context);
      JsonRequestBuilder.create(context)
              .setUrl("https://api.example/apis/global/shop/shop_init.php")
              .addParam("purchase_key", purchasePrefs.getPurchaseKey())
              .setListener(new StickerPurchaseCallback(this, comment))
              .send();
   }

   /**
    * Opens another user's profile, passing their id, name and picture as extras. A tap on the
    * signed-in user's own avatar does nothing, since the user ids are compared as strings.
    */
   private void onAvatarClicked(MomentComment comment, View view) {
      UserPrefs user = new UserPrefs(context);
      if(!comment.getUserId().equals(user.getUserId())) {
         Intent intent = new Intent(context, OtherProfileActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
         intent.putExtra("user_id", comment.getUserId());
         intent.putExtra("display_name", comment.getDisplayName());
         intent.putExtra("display_picture", comment.getDisplayPicture());
         context.startActivity(intent);
      }
   }

   private void onSeeMoreRepliesClicked(int position, View view) {
      actionListener.onRepliesExpanded(position);
   }
   private void onReplyClicked(int position, View view) {
      actionListener.onReplyRequested(position);
   }

   /**
    * Does anything only when comment.canLike() is true. It sets the icon for the opposite of the
    * current liked state, notifies the listener and moves the count by one. This method never
    * changes the liked flag itself. Example: a liked comment with 5 likes shows the unliked icon,
    * calls onCommentUnliked and is left at 4.
    */
   private void onLikeClicked(MomentComment comment, CommentViewHolder holder, int position, View view) {
      boolean canLike = comment.canLike();
      if(canLike) {
         int likeIcon = likeIconRes(!comment.isLiked());
         holder.likeIcon.setImageResource(likeIcon);

         Animation likeAnimation = AnimationUtils.loadAnimation(context, R.anim.like_animation);
         holder.likeIcon.startAnimation(likeAnimation);

         if (comment.isLiked()) {
            actionListener.onCommentUnliked(position);
            comment.setLikeCount(comment.getLikeCount() - 1);
         } else {
            actionListener.onCommentLiked(position);
            comment.setLikeCount(comment.getLikeCount() + 1);
         }

         // A count of zero hides the label instead of showing 0.
         holder.likeCount.setVisibility(comment.getLikeCount() > 0 ? View.VISIBLE
                 : View.GONE);
         holder.likeCount.setText(String.valueOf(comment.getLikeCount()));
      }

   }

   /**
    * Gives the row a new reply adapter whose last argument is the full reply count rather than at
    * most 3. It reuses the layout manager created during bind, then hides the see-more button.
    */
   private void expandReplies(
           MomentComment comment,
           int position,
           LinearLayoutManager manager,
           CommentViewHolder holder,
           View view
   ) {
      replyAdapter = new MomentReplyAdapter(
              context,
              comment.getCommentReplies(),
              position,
              allowDelete,
              comment.getCommentReplies().size());
      manager.setOrientation(RecyclerView.VERTICAL);
      holder.repliesList.setLayoutManager(manager);
      holder.repliesList.setItemAnimator(new DefaultItemAnimator());
      holder.repliesList.setAdapter(replyAdapter);
      holder.seeMoreButton.setVisibility(View.GONE);
   }

   @Override
   public void onBindViewHolder(
           CommentViewHolder holder,
           @SuppressLint("RecyclerView") final int position
   ) {
      if(holder == null) {
         return;
      }
      MomentComment comment = comments.get(position);

      // Loading item
      if(comment.getCommentType() == 201) {
         return;
      }

      // Native ad item
      if(comment.getCommentType() == 301) {
         NativeAd ad = comment.getNativeAd();
         // Without media content the container is left untouched, so a recycled holder keeps the
         // views it already had.
         if(ad.getMediaContent() != null) {
            // The ad view is inflated without a parent and added only after the container is
            // cleared, so the container holds a single ad view.
            NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.native_ad_admob_comment, null);
            NativeAdLoader.populateNativeAdView(ad, adView, context);
            holder.adContainer.removeAllViews();
            holder.adContainer.addView(adView);
         }
         return;
      }

      // A layout with no display_name id leaves nameView null from findViewById, and such a row is
      // not bound any further.
      if(holder.nameView == null) {
         return;
      }

      // These listeners capture the position from this bind; the SuppressLint on the parameter
      // allows that capture.
      holder.itemView.setOnClickListener(view -> this.onCommentClicked(position, view));
      holder.itemView.setOnLongClickListener(view -> this.onCommentLongClicked(position, view));
      if(holder.timeView != null) {
         holder.timeView.setText(comment.getTimeStamp());
      }
      holder.nameView.setText(comment.getDisplayName());
      if(comment.isUserVerified()) {
         holder.verifiedBadge.setVisibility(View.VISIBLE);
      } else {
         holder.verifiedBadge.setVisibility(View.GONE);
      }
      holder.ownBadge.setVisibility(comment.getUserId().equals(session.getUserId()) ? View.VISIBLE : View.GONE);


      // For type 102 the image URL is built from the sticker name, and a tap starts the sticker
      // request chain. For type 103, getCommentSticker() is used unchanged as the URL and no tap
      // listener is set.
      if(comment.getCommentType() == 102) {
         // If comment is a sticker
         ImageLoader.with(context)
                 .setUrl("https://cdn.example/main/stickers/" + comment.getCommentSticker())
                 .into(holder.stickerView);
         holder.stickerView.setOnClickListener(view -> onStickerClicked(comment, view));
      } else if(comment.getCommentType() == 103) {
         ImageLoader.with(context)
                 .setUrl(comment.getCommentSticker())
                 .into(holder.stickerView);
      } else if(countMentions(comment.getComment()) > 0) {
         SpannableString spannableString = new SpannableString(comment.getComment());
         int lastIndex = 0;

         // Each pass resumes just after the previous '@', so mentions are found left to right.
         for(int i = 0; i < countMentions(comment.getComment()); i++) {
            // endIndex is the last character before the next space or newline, or else the text's
            // last character. Example: for "hi @ann ok", startIndex is 3 and endIndex is 6, so the
            // span covers "@ann".
            int startIndex = findMentionStart(lastIndex, comment.getComment());
            int endIndex = findSpanEnd(comment.getComment(), startIndex);
            lastIndex = startIndex + 1;

            String text = substringRange(startIndex, endIndex, comment.getComment());
            ClickableSpan mentionSpan = createMentionSpan(text);

            // endIndex is inclusive, so one is added to it for the exclusive span end.
            spannableString.setSpan(
                    mentionSpan, startIndex, endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
         holder.contentView.setText(spannableString);
         // LinkMovementMethod is what makes the ClickableSpans respond to taps.
         holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

      } else {
         holder.contentView.setText(comment.getComment());
      }

      // An empty picture name shows the bundled default image instead of loading one.
      if(comment.getDisplayPicture().length() > 0) {
         String profilePicturePath = "https://cdn.example/main/compressed-display-picture/" + comment.getDisplayPicture();
         ImageLoader.with(context)
                 .setUrl(profilePicturePath)
                 .setPlaceholder(R.drawable.loading_image)
                 .into(holder.avatarView);
      } else {
         holder.avatarView.setImageResource(R.drawable.default_profile);
      }
      holder.avatarView.setOnClickListener(view -> onAvatarClicked(comment, view));

      // Hide reply button for the user's own comment or a comment without id.
      if(this.comments.get(position).getUserId().equals(session.getUserId()) ||
              this.comments.get(position).getCommentId().equals("")) {
         holder.replyButton.setVisibility(View.GONE);
         holder.replyDot.setVisibility(View.GONE);
      } else {
         holder.replyButton.setVisibility(View.VISIBLE);
         holder.replyDot.setVisibility(View.VISIBLE);
         holder.replyButton.setOnClickListener(view -> onReplyClicked(position, view));
      }

      // Same condition as the block above. When the button is shown, this listener replaces the
      // one just set, and both end in onReplyRequested(position).
      if(this.comments.get(position).getUserId().equals(session.getUserId()) ||
              this.comments.get(position).getCommentId().equals("")) {
         holder.replyButton.setVisibility(View.GONE);
         holder.replyDot.setVisibility(View.GONE);
      } else {
         holder.replyButton.setVisibility(View.VISIBLE);
         holder.replyDot.setVisibility(View.VISIBLE);
         holder.replyButton.setOnClickListener(view -> onMoreReplyClicked(position, view));
      }

      // Delete button shown when deletion is allowed or the comment is the user's own
      UserPrefs userPrefs = new UserPrefs(context);
      if(allowDelete || comment.getUserId().equals(userPrefs.getUserId())) {
         holder.deleteButton.setVisibility(View.VISIBLE);
         holder.deleteDot.setVisibility(View.VISIBLE);
         holder.deleteButton.setOnClickListener(view -> onSeeMoreRepliesClicked(position, view));
      } else {
         holder.deleteButton.setVisibility(View.GONE);
         holder.deleteDot.setVisibility(View.GONE);
      }

      // More than three replies shows the see-more button; zero to three hides it.
      holder.seeMoreButton.setVisibility(comment.getCommentReplies().size() > 3 ? View.VISIBLE : View.GONE);

      // With one to three replies the delete controls stay as set above. With more than three they
      // are hidden. In both cases the reply adapter gets min(size, 3) as its last argument, so 5
      // replies pass 3.
      if(comment.getCommentReplies().size() > 0) {
         if(comment.getCommentReplies().size() <= 3) {
            holder.seeMoreButton.setVisibility(View.GONE);
         } else {
            // If reply count > 3, hide delete button
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteDot.setVisibility(View.GONE);
         }

         holder.repliesContainer.setVisibility(View.VISIBLE);
         replyAdapter = new MomentReplyAdapter(
                 context,
                 comment.getCommentReplies(),
                 position,
                 allowDelete,
                 Math.min(comment.getCommentReplies().size(), 3));
         // A new layout manager is made on each bind. The same instance goes to expandReplies,
         // which sets it on this row's list again.
         LinearLayoutManager layoutManager = new LinearLayoutManager(context);
         layoutManager.setOrientation(RecyclerView.VERTICAL);
         holder.repliesList.setLayoutManager(layoutManager);
         holder.repliesList.setItemAnimator(new DefaultItemAnimator());
         holder.repliesList.setAdapter(replyAdapter);
         holder.seeMoreButton.setOnClickListener(
                 view -> this.expandReplies(comment, position, layoutManager, holder, view));

         // The tap listener of this holder's previous bind goes first, so one tap reports once.
         if(holder.replyTapListener != null) {
            holder.repliesList.removeOnItemTouchListener(holder.replyTapListener);
         }
         holder.replyTapListener = new MomentReplyAdapter.RecyclerTapListener(
                 context,
                 holder.repliesList,
                 new MomentReplyAdapter.ReplyTapListener() {
                    @Override
                    public void onItemClick(View view, int replyPosition) {
                       // Tap positions at or beyond the comment's current reply count are ignored.
                       if(replyPosition < comment.getCommentReplies().size()) {
                          interactionListener.onReplyItemClick(
                                  view,
                                  comment.getCommentReplies().get(replyPosition),
                                  replyPosition,
                                  position
                          );
                       }
                    }

                    @Override
                    public void onItemLongPress(View view, int replyPosition) {
                    }
                 });
         holder.repliesList.addOnItemTouchListener(holder.replyTapListener);
      } else {
         holder.repliesContainer.setVisibility(View.GONE);
      }

      // An empty frame name clears the frame image, so a recycled row shows no frame left over
      // from an earlier comment.
      if(comment.getPictureFrame().length() > 0) {
         String frameUrl = "https://cdn.example/main/display-picture-frame/"
                 + comment.getPictureFrame();
         ImageLoader.with(context)
                 .setUrl(frameUrl)
                 .into(holder.frameView);
      } else {
         holder.frameView.setImageDrawable(null);
      }

      if(comment.getPictureFrame().length() > 0) {
         String frameUrl = "https://cdn.example/main/display-picture-frame/"
                 + comment.getPictureFrame();
         ImageLoader.with(context)
                 .setUrl(frameUrl)
                 .into(holder.frameView);
      } else {
         holder.frameView.setImageDrawable(null);
      }

      // Icon and count are set from the comment on every bind, so any in-place change made by
      // onLikeClicked is shown after a rebind.
      holder.likeIcon.setImageResource(likeIconRes(comment.isLiked()));
      holder.likeIcon.setOnClickListener(view -> this.onLikeClicked(comment, holder, position, view));
      holder.likeCount.setVisibility(comment.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
      holder.likeCount.setText(String.valueOf(comment.getLikeCount()));
   }

   /**
    * viewType is the comment type returned by getItemViewType. Types 102 and 103 share the sticker
    * layout, and any type not listed gets the empty layout.
    */
   @Override
   public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view;
      if(viewType == 101) {
         view = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.rv_item_moment_comment, parent, false);
      } else if(viewType == 102
              || viewType == 103) {
         view = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.rv_item_moment_comment_sticker, parent, false);
      } else if(viewType == 201) {
         view = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.rv_item_moment_comment_loading, parent, false);
      } else if(viewType == 301) {
         view = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.rv_item_comment_admob_ad, parent, false);
      } else {
         view = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.empty_layout, parent, false);
      }
      return new CommentViewHolder(view);
   }

   /**
    * Picks one of four drawables from the liked state and the dark-mode flag read at construction.
    */
   private int likeIconRes(boolean liked) {
      if(liked) {
         return darkMode ? R.drawable.ui_dark_comment_like : R.drawable.ui_light_comment_like;
      } else {
         return darkMode ? R.drawable.ui_dark_comment_unlike : R.drawable.ui_light_comment_unlike;
      }
   }

   @Override
   public int getItemCount() {
      return comments.size();
   }

   /**
    * Returns the comment's raw type code, which onCreateViewHolder maps to a layout.
    */
   @Override
   public int getItemViewType(int position) {
      return comments.get(position).getCommentType();
   }

   private int countMentions(String comment) {
      int count = 0;
      for(int i = 0; i < comment.length(); i++) {
         String character = String.valueOf(comment.charAt(i));

         if(character.equals("@")) {
            if(i + 1 < comment.length()) {
               String nextCharacter = String.valueOf(comment.charAt(i + 1));
               if(nextCharacter.matches("[a-zA-Z0-9._@]*")) {
                  count += 1;
               }
            }
         }
      }
      return count;
   }

   /**
    * The span opens a profile by user name after spaces and '@' signs are removed. It does nothing
    * when the text does not start with '@' or the name is the signed-in user's.
    */
   private ClickableSpan createMentionSpan(String text) {
      return new ClickableSpan() {
         @Override
         public void onClick(View view) {
            String firstCharacter = String.valueOf(text.charAt(0));
            if(!firstCharacter.equals("@")) {
               return;
            }

            String userName = text.replace(" ", "");
            userName = userName.replace("@", "");

            if(userName.equals(session.getUserName())) {
               return;
            }
            // After the '@' is removed, only names made of letters, digits, '.' and '_' pass. A
            // mention typed as "@ann," keeps its comma in the span, fails this check and opens
            // nothing.
            if(userName.matches("[a-zA-Z0-9._@]*")) {
               Intent intent = new Intent(context, LoadProfileActivity.class);
               intent.putExtra("USER_NAME", userName);
               context.startActivity(intent);
            }
         }

         @Override
         public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(false);
         }
      };
   }

   /**
    * Returns the inclusive index of the mention's last character. That is the character before the
    * first space or newline at or after startIndex, or the text's last index. The i != 0 checks
    * only matter when startIndex is 0.
    */
   private int findSpanEnd(String comment, int startIndex) {
      for(int i = startIndex; i < comment.length(); i++) {
         if(String.valueOf(comment.charAt(i)).equals(" ")
                 && i != 0) {
            return i - 1;
         } else if(String.valueOf(comment.charAt(i)).equals("\n")
                 && i != 0) {
            return i - 1;
         } else if (i == comment.length() - 1 ){
            return i;
         }
      }
      return comment.length() - 1;
   }

   /**
    * Scans forward from starting for the next '@' that countMentions would also count and returns
    * its index. Returns 0 when there is none.
    */
   private int findMentionStart(int starting, String comment) {
      for(int i = starting; i < comment.length(); i++) {
         String character = String.valueOf(comment.charAt(i));

         if(character.equals("@")) {
            if(i + 1 < comment.length()) {
               String nextCharacter = String.valueOf(comment.charAt(i + 1));
               if(nextCharacter.matches("[a-zA-Z0-9._@]*")) {
                  return i;
               }
            }
         }
      }
      return 0;
   }

   /**
    * Joins the characters from start to end inclusive, the same result as text.substring(start,
    * end + 1) for a valid range.
    */
   private String substringRange(int start, int end, String text) {
      String result = "";
      for(int i = start; i < end + 1; i++) {
         result += text.charAt(i);
      }
      return result;
   }

   /**
    * True when the user preference asks for dark mode; otherwise true only when the app-wide
    * default night mode is the yes value.
    */
   private boolean isDarkMode() {
      UserPrefs userPrefs = new UserPrefs(context);
      if(userPrefs.isDarkMode()) {
         return true;
      } else {
         // 2 is the night mode "yes" value
         if(AppCompatDelegate.getDefaultNightMode() != 2) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Fields whose id is missing from the inflated layout are null, which is why bind checks
    * holder.nameView and timeView before using them.
    */
   public static class CommentViewHolder extends RecyclerView.ViewHolder {
      final CircleImageView avatarView;
      final TextView timeView;
      final TextView nameView;
      final TextView contentView;
      final TextView replyButton;
      final TextView deleteButton;
      final LinearLayout repliesContainer;
      final RecyclerView repliesList;
      final ImageView verifiedBadge;
      final ImageView stickerView;
      final ImageView frameView;
      final ImageView likeIcon;
      final TextView likeCount;
      final View replyDot;
      final View deleteDot;
      final TextView ownBadge;
      final MaterialCardView seeMoreButton;
      final RelativeLayout adContainer;
      /**
       * The tap listener added to repliesList on the latest bind, kept so that the next bind can
       * remove it first.
       */
      RecyclerView.OnItemTouchListener replyTapListener;

      public CommentViewHolder(View view) {
         super(view);
         this.nameView = view.findViewById(R.id.display_name);
         this.avatarView = view.findViewById(R.id.display_picture);
         this.contentView = view.findViewById(R.id.comment);
         this.replyButton = view.findViewById(R.id.reply);
         this.deleteButton = view.findViewById(R.id.delete_button);
         this.repliesContainer = view.findViewById(R.id.comment_replies_container);
         this.repliesList = view.findViewById(R.id.recycler_view_comment_replies);
         this.verifiedBadge = view.findViewById(R.id.verified_badge);
         this.stickerView = view.findViewById(R.id.commentSticker);
         this.frameView = view.findViewById(R.id.profilePictureFrame);
         this.timeView = view.findViewById(R.id.time_stamp);
         this.likeIcon = view.findViewById(R.id.comment_like);
         this.likeCount = view.findViewById(R.id.comment_like_count);
         this.replyDot = view.findViewById(R.id.replyDot);
         this.deleteDot = view.findViewById(R.id.deleteDot);
         this.ownBadge = view.findViewById(R.id.myCommentBadge);
         this.seeMoreButton = view.findViewById(R.id.seeMoreRepliesButton);
         this.adContainer = view.findViewById(R.id.adContainer);
      }
   }

}
