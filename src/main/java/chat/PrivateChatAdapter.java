/*
 * Renders a private chat's message list in a RecyclerView, where each message's integer type code
 * is also its view type. That code picks one of the layouts in onCreateViewHolder and the branch
 * in onBindViewHolder that fills it. A single MessageViewHolder looks up every possible child
 * view, so the bind code relies on the type code to touch only views that exist. Taps, long
 * presses, downloads and voice playback are reported to the hosting context through
 * PrivateChatListener. Image, post, story and sticker screens are started directly. Highlighting
 * and checkboxes follow selectionMode and selectedPosition, which the host changes through
 * setSelectionMode, setSelectedPosition and clearSelection, each of which triggers a rebind.
 */
package chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.purchase.PurchasePrefs;
import app.util.CustomToast2;
import app.util.DateFormatter;
import app.util.FileDownloader;
import app.util.ImageLoader;
import app.util.ImageSaver;
import app.util.JsonRequestBuilder;
import app.util.LinkifyHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.Activities.Messaging.ShowImageActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.Activities.Story.StoryPlayerActivity;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every holder this adapter creates is a MessageViewHolder, so the bind code casts the generic
 * holder back to that class. The context passed in must implement PrivateChatListener, because the
 * constructor casts it to that interface. It must also be an Activity, because the story handlers
 * cast it to Activity to set the transition animation.
 */
public class PrivateChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Changed only through setSelectionMode. While it is true, text and media taps report
     * onItemTap instead of opening viewers, and image viewing, post opening and downloads are
     * skipped. The bind code also reads it to show or hide each row's checkbox.
     */
    private boolean selectionMode = false;
    /**
     * -1 means no row is highlighted. Any other value is a list index, and the bind code paints
     * that row with the highlight color.
     */
    private int selectedPosition = -1;
    /**
     * The caller's list object is stored as is, not copied. When the host adds or removes entries,
     * it must call a notify method before the RecyclerView next asks for counts or positions.
     */
    private final ArrayList<PrivateChatMessage> messages;
    /**
     * Used for strings, colors, image loading and starting activities. It is the same object that
     * the constructor casts to the listener.
     */
    private final Context context;
    /**
     * Chooses between the light and dark primary and secondary text colors. The row highlight
     * color instead follows themeHelper.isDarkMode().
     */
    private final boolean lightTheme;
    /**
     * This is static, so every adapter instance shares it. openStickerDetail writes it from the
     * first response and reads it when it builds the sticker intent.
     */
    private static int coinCount;
    /**
     * Assigned from the context cast in the constructor. The callbacks receive positions captured
     * when the row was last bound.
     */
    final PrivateChatListener listener;
    final String chatRoomId;
    final String chatRoomName;
    /**
     * Each allowed image or video download request assigns a new ImageSaver here. The request
     * itself goes to the listener.
     */
    ImageSaver imageSaver, videoSaver;
    /**
     * Read only at the end of onBindViewHolder, to pick the dark or light highlight color for a
     * selected row.
     */
    UserPrefs themeHelper;

    /**
     * Callbacks the host context implements. The adapter only reports events and positions; list
     * changes, playback and downloading are left to the host.
     */
    public interface PrivateChatListener {
        void onItemTap(int position);
        void onItemLongPress(int position);
        void onCheckSelection(boolean isChecked, int position);
        void onOptionsSelected(int position);
        /**
         * Called from a file-row tap with the message's image field, its text with line breaks
         * replaced by <br>, and its video field. This happens only while the activity's static
         * selection flag is off.
         */
        void onReplyMessage(String image, String message, String video);
        /**
         * Called from onBindViewHolder whenever a story row's payload is null or empty. It
         * therefore fires again on each rebind of that row until the payload is filled in.
         */
        void onRetryMessage(int position);
        void onImageDownload(String imageURL);
        void onVideoDownload(String videoURL);
        /**
         * Receives the Uri of the locally downloaded voice file, converted to a string. It is used
         * only when the message's played time is zero or less.
         */
        void onVoicePlay(int position, String VoiceMessage);
        /**
         * Used instead of onVoicePlay once a message has a positive played time, so the host can
         * pause or resume.
         */
        void onVoicePlayPause(int position);
    }

    /**
     * The cast in the body throws ClassCastException at construction if the context does not
     * implement PrivateChatListener. lightTheme affects only the text colors.
     */
    public PrivateChatAdapter(Context context, ArrayList<PrivateChatMessage> messages, String chatRoomId, String chatRoomName, boolean lightTheme) {
        this.messages = messages;
        this.context = context;
        this.listener = (PrivateChatListener) context;
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.lightTheme = lightTheme;
        themeHelper = new UserPrefs(context);
    }

    /**
     * Used only for 303 date-separator rows. Each call builds a new DateFormatter from the stored
     * context.
     */
    private String formatRelativeDate(String datePreview) {
        DateFormatter dateFormatter = new DateFormatter(context);
        return dateFormatter.formatRelativeDate(datePreview);
    }

    /**
     * Hands the URL to the host, which does the actual download through onImageDownload. In
     * selection mode nothing happens.
     */
    private void downloadImage(String imageUrl) {
        if (!selectionMode) {
            imageSaver = new ImageSaver(context);
            listener.onImageDownload(imageUrl);
        }
    }

    /**
     * Video counterpart of downloadImage, with the same selection-mode guard.
     */
    private void downloadVideo(String videoUrl) {
        if (!selectionMode) {
            videoSaver = new ImageSaver(context);
            listener.onVideoDownload(videoUrl);
        }
    }

    /**
     * One holder class serves every layout. findViewById returns null for any id that the inflated
     * layout lacks, so which fields are usable depends on the view type the holder was created
     * for.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run only after the constructor's super(itemView) call, so itemView is
         * already set when these lookups run. They run in textual order.
         */
        final TextView labelText = itemView.findViewById(R.id.label);
        final TextView timeStampText = itemView.findViewById(R.id.time_stamp);
        final TextView readByText = itemView.findViewById(R.id.read_by);
        final TextView messageText = itemView.findViewById(R.id.message);
        final ImageView imageMessage = itemView.findViewById(R.id.imageMessage);
        final ImageView videoPlayButton = itemView.findViewById(R.id.videoPlayButton);
        final ImageView stickerMessage = itemView.findViewById(R.id.stickerMessage);
        final ImageView downloadImageButton = itemView.findViewById(R.id.downloadImageButton);
        final ImageView downloadVideoButton = itemView.findViewById(R.id.downloadVideoButton);
        final RelativeLayout mediaPreview = itemView.findViewById(R.id.mediaPreview);
        final ImageView mediaPreviewImage = itemView.findViewById(R.id.mediaPreviewImage);
        final ImageView mediaVideoPreview = itemView.findViewById(R.id.mediaVideoPreview);
        final TextView repliedMessageOwner = itemView.findViewById(R.id.repliedMessageOwner);
        final TextView repliedMessageText = itemView.findViewById(R.id.repliedMessageText);
        final ImageView replyButton = itemView.findViewById(R.id.replyButton);
        final TextView postDisplayName = itemView.findViewById(R.id.postDisplayName);
        final ImageView postDisplayPicture = itemView.findViewById(R.id.postDisplayPicture);
        final ImageView postPicture = itemView.findViewById(R.id.postPicture);
        final ImageView postVideoIcon = itemView.findViewById(R.id.postVideoIcon);
        final TextView postViewButton = itemView.findViewById(R.id.postViewButton);
        final ImageView voiceMessageButton = itemView.findViewById(R.id.voice_message_button);
        final ImageView voiceMessageAnim = itemView.findViewById(R.id.voice_message_anim);
        final TextView voiceMessageTimer = itemView.findViewById(R.id.voice_message_timer);
        final RelativeLayout parentLayout = itemView.findViewById(R.id.parent);
        final LinearLayout postContainer = itemView.findViewById(R.id.post_container);
        final TextView displayDateText = itemView.findViewById(R.id.display_date);
        final TextView fileNameText = itemView.findViewById(R.id.file_name);
        final TextView fileSizeText = itemView.findViewById(R.id.file_size);
        final LinearLayout fileContainer = itemView.findViewById(R.id.file_container);
        ImageView storyDisplayPicture, storyPicture;
        TextView storyDisplayName, storyBlankMessage, storyViewButton;
        MaterialCardView storyViewButtonCard;
        ProgressBar storyProgressBar;

        {
            storyDisplayPicture = itemView.findViewById(R.id.storyDisplayPicture);
            storyPicture = itemView.findViewById(R.id.storyPicture);
            storyDisplayName = itemView.findViewById(R.id.storyDisplayName);
            storyBlankMessage = itemView.findViewById(R.id.storyBlankMessage);
            storyViewButton = itemView.findViewById(R.id.storyViewButton);
            storyViewButtonCard = itemView.findViewById(R.id.storyViewButtonCard);
            storyProgressBar = itemView.findViewById(R.id.storyProgressBar);
        }

        final LinearLayout chatBubble = itemView.findViewById(R.id.chatBubble);
        /**
         * The bind code checks this field for null before using it, since a layout without the id
         * leaves it unset.
         */
        CheckBox checkButton = itemView.findViewById(R.id.checkButton);

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * A click has already toggled the checkbox, so isChecked reports the new state together with
     * the position captured at bind time.
     */
    private void onCheckChanged(RecyclerView.ViewHolder holder, int position, View view) {
        if (listener != null) {
            listener.onCheckSelection(((MessageViewHolder) holder).checkButton.isChecked(), position);
        }
    }

    /**
     * Bound to the reply button. The host decides which options to offer for that position.
     */
    private void onOptionsClick(int position, View view) {
        if (listener != null) {
            listener.onOptionsSelected(position);
        }
    }

    /**
     * Returning true consumes the long press, so the view's click listener does not also fire
     * when the finger lifts.
     */
    private boolean onMediaLongClick(int position, View view) {
        if (listener != null) {
            listener.onItemLongPress(position);
        }
        return true;
    }

    /**
     * Bound to the play button of 103/4103 video rows. It opens the image viewer with the
     * message's image field, which openImageViewer skips in selection mode.
     */
    private void onImageClick(PrivateChatMessage privateChatMessage, View view) {
        openImageViewer(privateChatMessage.getImageMessage());
    }

    /**
     * Bound to the play button of 203/4203 video rows. Its behavior matches onImageClick.
     */
    private void onOtherImageClick(PrivateChatMessage privateChatMessage, View view) {
        openImageViewer(privateChatMessage.getImageMessage());
    }

    /**
     * Hides the download button at once, so it cannot be tapped twice. A later rebind shows it
     * again unless FileDownloader finds the downloaded file by then.
     */
    private void onVideoDownloadClick(PrivateChatMessage privateChatMessage, RecyclerView.ViewHolder holder, View view) {
        downloadVideo(privateChatMessage.getVideoMessage());
        ((MessageViewHolder) holder).downloadVideoButton.setVisibility(View.GONE);
    }

    /**
     * Bound to 104 sticker bubbles. It goes straight to openStickerDetail, which has no
     * selection-mode check.
     */
    private void onStickerClick(PrivateChatMessage privateChatMessage, View view) {
        openStickerDetail(privateChatMessage.getStickerMessage());
    }

    /**
     * Bound to 204 sticker bubbles. Its behavior matches onStickerClick.
     */
    private void onOtherStickerClick(PrivateChatMessage privateChatMessage, View view) {
        openStickerDetail(privateChatMessage.getStickerMessage());
    }

    /**
     * Bound to the post container of 107 rows. The selection-mode check happens inside
     * openPostDetail.
     */
    private void onPostClick(PrivateChatMessage privateChatMessage, View view) {
        openPostDetail(privateChatMessage.getPostId());
    }

    /**
     * Bound to the post container of 207 rows. Its behavior matches onPostClick.
     */
    private void onOtherPostClick(PrivateChatMessage privateChatMessage, View view) {
        openPostDetail(privateChatMessage.getPostId());
    }

    /**
     * The Uri was looked up when the row was bound, so a file downloaded after binding counts as
     * missing until the row is rebound. A played time of zero or less starts playback from the
     * file; a positive value asks the host to toggle play and pause. A null Uri only shows a
     * toast.
     */
    private void onVoiceClick(Uri uri, PrivateChatMessage privateChatMessage, int position, View view) {
        if (uri != null) {
            if (privateChatMessage.getVoiceMessagePlayedTime() <= 0) {
                listener.onVoicePlay(position, uri.toString());
            } else {
                listener.onVoicePlayPause(position);
            }
        } else {
            CustomToast2.makeToast(context, context.getString(R.string.voice_message_not_available), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Bound to 208 voice rows. Its logic is the same as onVoiceClick.
     */
    private void onOtherVoiceClick(Uri uri, PrivateChatMessage privateChatMessage, int position, View view) {
        if (uri != null) {
            if (privateChatMessage.getVoiceMessagePlayedTime() <= 0) {
                listener.onVoicePlay(position, uri.toString());
            } else {
                listener.onVoicePlayPause(position);
            }
        } else {
            CustomToast2.makeToast(context, context.getString(R.string.voice_message_not_available), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Default listener on the chat bubble. Unlike the text and media taps, it reports onItemTap
     * whether or not selection mode is on.
     */
    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemTap(position);
        }
    }

    /**
     * Opens the story player on the single-entry list built by parseStoryData, then sets the
     * slide-up transition. overridePendingTransition must come right after startActivity to apply
     * to that launch, and it needs context to be an Activity.
     */
    private void onStoryImageClick(ArrayList storyList, View view) {
        context.startActivity(StoryPlayerActivity.createIntent(context, storyList, true, 0, 0));
        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Bound to the story display name; it opens the player the same way onStoryImageClick does.
     */
    private void onStoryNameClick(ArrayList storyList, View view) {
        context.startActivity(StoryPlayerActivity.createIntent(context, storyList, true, 0, 0));
        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Bound to the story view-button card.
     */
    private void onStoryViewClick(ArrayList storyList, View view) {
        context.startActivity(StoryPlayerActivity.createIntent(context, storyList, true, 0, 0));
        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Bound to the story author's display picture.
     */
    private void onStoryDisplayPictureClick(ArrayList storyList, View view) {
        context.startActivity(StoryPlayerActivity.createIntent(context, storyList, true, 0, 0));
        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Bound to the story picture. Together with the other four story handlers, this makes every
     * part of the story row open the same player.
     */
    private void onStoryPictureClick(ArrayList storyList, View view) {
        context.startActivity(StoryPlayerActivity.createIntent(context, storyList, true, 0, 0));
        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Checks the activity's static isSelectionMode, not this adapter's selectionMode field, so the
     * host has to keep both flags in step.
     */
    private void onFileClick(PrivateChatMessage privateChatMessage, View view) {
        if (!ChatRoomActivityPrivate.isSelectionMode) {
            listener.onReplyMessage(privateChatMessage.getImageMessage(), privateChatMessage.getTextMessage().replace("\n", "<br>"), privateChatMessage.getVideoMessage());
        }
    }

    /**
     * Returns true for the same reason as onMediaLongClick.
     */
    private boolean onSelfItemLongClick(int position, View view) {
        if (listener != null) {
            listener.onItemLongPress(position);
        }
        return true;
    }

    /**
     * Outside selection mode a text tap does nothing here. In selection mode it reports onItemTap
     * so the host can toggle that row.
     */
    private void onTextClick(int position, View view) {
        if (selectionMode) {
            if (listener != null) {
                listener.onItemTap(position);
            }
        }
    }

    /**
     * Returns true for the same reason as onMediaLongClick.
     */
    private boolean onTextLongClick(int position, View view) {
        if (listener != null) {
            listener.onItemLongPress(position);
        }
        return true;
    }

    /**
     * Bound to the image of 102/4102 rows. In selection mode it reports a tap; otherwise it opens
     * the image viewer.
     */
    private void onOtherMediaClick(int position, PrivateChatMessage privateChatMessage, View view) {
        if (selectionMode) {
            if (listener != null) {
                listener.onItemTap(position);
            }
        } else {
            openImageViewer(privateChatMessage.getImageMessage());
        }
    }

    /**
     * Returns true for the same reason as onMediaLongClick.
     */
    private boolean onOtherMediaLongClick(int position, View view) {
        if (listener != null) {
            listener.onItemLongPress(position);
        }
        return true;
    }

    /**
     * Bound to the download button of 202/4202 rows. As with video, the button is hidden right
     * away and reappears only on a rebind that finds no downloaded file.
     */
    private void onDownloadImageClick(PrivateChatMessage privateChatMessage, RecyclerView.ViewHolder holder, View view) {
        downloadImage(privateChatMessage.getImageMessage());
        ((MessageViewHolder) holder).downloadImageButton.setVisibility(View.GONE);
    }

    /**
     * Bound to the image of 202/4202 rows. Its body matches onOtherMediaClick.
     */
    private void onMediaClick(int position, PrivateChatMessage privateChatMessage, View view) {
        if (selectionMode) {
            if (listener != null) {
                listener.onItemTap(position);
            }
        } else {
            openImageViewer(privateChatMessage.getImageMessage());
        }
    }

    /**
     * Compared with getRepliedMessageType in 105/205 rows. 1001 shows text only, and 1002 shows an
     * image preview without the video badge. Any other value takes the path that shows both the
     * image preview and the video badge.
     */
    final int replyTypeText = 1001;
    final int replyTypeImage = 1002;
    final int replyTypeVideo = 1003;
    /**
     * Compared with getPostType in 107/207 rows, and 101 is also stored as the StoryData type in
     * parseStoryData. They are separate from the message type codes, which the bind code compares
     * as literal numbers.
     */
    final int carouselTypeNone = 101;
    final int carouselTypeSingle = 102;
    final int carouselTypeMulti = 103;

    // get the item count
    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count changes as soon as the host edits the list.
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the message type code, so onCreateViewHolder and onBindViewHolder
        // branch on the same numbers.
        return messages.get(position).getMessageType();
    }

    /**
     * The lambdas below capture the bind-time position. If rows move without a rebind, the
     * callbacks report stale indices, so the host must notify after every insert or removal.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            PrivateChatMessage privateChatMessage = messages.get(position);

            // Width of the default display in pixels. A quarter of it is the square size for every
            // resized thumbnail below; for a 1080-pixel-wide display, previews load at 270 by 270.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            int width = size.x;
            int thumbnailSize = width / 4;
            int customWidth = thumbnailSize;
            int customHeight = customWidth;

            // These are the types whose layouts get a read or delivered label. A message that is
            // read gets the read text in blue; otherwise it gets the delivered text in the theme's
            // secondary color.
            if (privateChatMessage.getMessageType() == 101 || privateChatMessage.getMessageType() == 4101 || privateChatMessage.getMessageType() == 4102 || privateChatMessage.getMessageType() == 4103 || privateChatMessage.getMessageType() == 102 || privateChatMessage.getMessageType() == 103 || privateChatMessage.getMessageType() == 104 || privateChatMessage.getMessageType() == 105 || privateChatMessage.getMessageType() == 107 || privateChatMessage.getMessageType() == 108 || privateChatMessage.getMessageType() == 109 || privateChatMessage.getMessageType() == 1010) {
                if (privateChatMessage.getReadStatus()) {
                    ((MessageViewHolder) holder).readByText.setText(context.getString(R.string.message_read));
                    ((MessageViewHolder) holder).readByText.setTextColor(context.getResources().getColor(R.color.primary_blue));
                } else {
                    ((MessageViewHolder) holder).readByText.setText(context.getString(R.string.message_delivered));
                    ((MessageViewHolder) holder).readByText.setTextColor(context.getResources().getColor(lightTheme ? R.color.font_secondary_light : R.color.font_secondary_dark));
                }
            }

            // The value is set on each bind because recycled holders keep the previous row's check
            // state. Outside selection mode it is forced to unchecked.
            if (((MessageViewHolder) holder).checkButton != null) {
                // tampilkan checkbox hanya jika selectionMode aktif
                if (selectionMode) {
                    // set nilai isChecked juga
                    ((MessageViewHolder) holder).checkButton.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).checkButton.setChecked(privateChatMessage.isSelected);
                } else {
                    ((MessageViewHolder) holder).checkButton.setVisibility(View.GONE);
                    ((MessageViewHolder) holder).checkButton.setChecked(false);
                }
                ((MessageViewHolder) holder).checkButton.setOnClickListener(view -> onCheckChanged(holder, position, view));
            }

            // shouldShowStatus hides the reply button for stickers, deleted messages, posts, voice
            // messages and date rows.
            if (((MessageViewHolder) holder).replyButton != null) {
                ((MessageViewHolder) holder).replyButton.setVisibility(shouldShowStatus(privateChatMessage.getMessageType()) ? View.VISIBLE : View.GONE);
                ((MessageViewHolder) holder).replyButton.setOnClickListener(view -> onOptionsClick(position, view));
            }

            // Default tap and long-press listeners for the bubble. The sticker and story branches
            // below call setOnClickListener again, which replaces this tap listener for those
            // rows.
            if (((MessageViewHolder) holder).chatBubble != null) {
                ((MessageViewHolder) holder).chatBubble.setOnClickListener(view -> onItemClick(position, view));
                ((MessageViewHolder) holder).chatBubble.setOnLongClickListener(view -> onSelfItemLongClick(position, view));
            }

            // The null check on the text skips this whole block, listeners included, for messages
            // without text.
            if (((MessageViewHolder) holder).messageText != null && privateChatMessage.getTextMessage() != null) {
                // An empty text hides the view so it takes no space.
                if (privateChatMessage.getTextMessage().replace("\n", "<br>").replace("\n", "<br>").length() > 0) {
                    ((MessageViewHolder) holder).messageText.setVisibility(View.VISIBLE);
                    // The literal ping!!! in any letter case is shown as the placeholder string in
                    // red instead of the message text.
                    if (privateChatMessage.getTextMessage().replace("\n", "<br>").replace("\n", "<br>").equalsIgnoreCase("ping!!!")) {
                        ((MessageViewHolder) holder).messageText.setText(context.getString(R.string.ping_place_holder));
                        ((MessageViewHolder) holder).messageText.setTextColor(context.getResources().getColor(R.color.absoluteRed));
                    } else {
                        ((MessageViewHolder) holder).messageText.setText(LinkifyHelper.linkify(context, privateChatMessage.getTextMessage(), true));
                        ((MessageViewHolder) holder).messageText.setMovementMethod(LinkMovementMethod.getInstance());
                        ((MessageViewHolder) holder).messageText.setTextColor(context.getResources().getColor(lightTheme ? R.color.font_primary_light : R.color.font_primary_dark));
                    }
                } else {
                    ((MessageViewHolder) holder).messageText.setVisibility(View.GONE);
                }
                ((MessageViewHolder) holder).messageText.setOnClickListener(view -> onTextClick(position, view));
                ((MessageViewHolder) holder).messageText.setOnLongClickListener(view -> onTextLongClick(position, view));
            }

            // A missing timestamp leaves the text from the holder's previous binding in place.
            if (((MessageViewHolder) holder).timeStampText != null && privateChatMessage.getTimeStamp() != null) {
                ((MessageViewHolder) holder).timeStampText.setText(formatDate(privateChatMessage.getTimeStamp()));
            }

            // Dispatch by type: 102/4102 take the outermost else, 202/4202 the next else, then
            // 103/4103 and 203/4203. Every other type reaches the inner if-else chain.
            if (privateChatMessage.getMessageType() != 102 && privateChatMessage.getMessageType() != 4102) {
                if (privateChatMessage.getMessageType() != 202 && privateChatMessage.getMessageType() != 4202) {
                    if (privateChatMessage.getMessageType() != 103 && privateChatMessage.getMessageType() != 4103) {
                        if (privateChatMessage.getMessageType() != 203 && privateChatMessage.getMessageType() != 4203) {
                            if (privateChatMessage.getMessageType() == 104) {
                                // The sticker field is appended to a fixed storage path. The
                                // bubble tap then opens the sticker detail in place of the default
                                // item tap.
                                ImageLoader.with(context).setUrl("https://storage.example/app-main/stickers/" + privateChatMessage.getStickerMessage()).into(((MessageViewHolder) holder).stickerMessage);
                                ((MessageViewHolder) holder).chatBubble.setOnClickListener(view -> onStickerClick(privateChatMessage, view));
                            } else if (privateChatMessage.getMessageType() == 204) {
                                ImageLoader.with(context).setUrl("https://storage.example/app-main/stickers/" + privateChatMessage.getStickerMessage()).into(((MessageViewHolder) holder).stickerMessage);
                                ((MessageViewHolder) holder).chatBubble.setOnClickListener(view -> onOtherStickerClick(privateChatMessage, view));
                            } else if (privateChatMessage.getMessageType() == 105) {
                                // The reply preview has three shapes: text only, image only, or
                                // image with the video badge. In each shape the quoted text view
                                // is hidden when the quoted text is empty.
                                if (privateChatMessage.getRepliedMessageType() == replyTypeText) {
                                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.GONE);
                                    if (privateChatMessage.getRepliedTextMessage().length() == 0) {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);
                                    } else {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                                        ((MessageViewHolder) holder).repliedMessageText.setText(privateChatMessage.getRepliedTextMessage());
                                    }
                                } else if (privateChatMessage.getRepliedMessageType() == replyTypeImage) {
                                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.VISIBLE);
                                    ((MessageViewHolder) holder).mediaVideoPreview.setVisibility(View.GONE);
                                    // The quoted image loads at the quarter-width square size and
                                    // cross-fades in.
                                    ImageLoader.with(context).setUrl("https://storage.example/app-main/content-file/" + privateChatMessage.getRepliedMessageImage()).resize(customWidth, customHeight).crossFade().into(((MessageViewHolder) holder).mediaPreviewImage);
                                    if (privateChatMessage.getRepliedTextMessage().length() == 0) {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);
                                    } else {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                                        ((MessageViewHolder) holder).repliedMessageText.setText(privateChatMessage.getRepliedTextMessage());
                                    }
                                } else {
                                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.VISIBLE);
                                    ((MessageViewHolder) holder).mediaVideoPreview.setVisibility(View.VISIBLE);
                                    ImageLoader.with(context).setUrl("https://storage.example/app-main/content-file/" + privateChatMessage.getRepliedMessageImage()).resize(customWidth, customHeight).crossFade().into(((MessageViewHolder) holder).mediaPreviewImage);
                                    if (privateChatMessage.getRepliedTextMessage().length() == 0) {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);
                                    } else {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                                        ((MessageViewHolder) holder).repliedMessageText.setText(privateChatMessage.getRepliedTextMessage());
                                    }
                                }
                                ((MessageViewHolder) holder).repliedMessageOwner.setText(privateChatMessage.getRepliedMessageOwner());
                            } else if (privateChatMessage.getMessageType() == 205) {
                                // Same logic as the 105 branch, applied to the other side's reply
                                // layout.
                                if (privateChatMessage.getRepliedMessageType() == replyTypeText) {
                                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.GONE);
                                    if (privateChatMessage.getRepliedTextMessage().length() == 0) {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);
                                    } else {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                                        ((MessageViewHolder) holder).repliedMessageText.setText(privateChatMessage.getRepliedTextMessage());
                                    }
                                } else if (privateChatMessage.getRepliedMessageType() == replyTypeImage) {
                                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.VISIBLE);
                                    ((MessageViewHolder) holder).mediaVideoPreview.setVisibility(View.GONE);
                                    ImageLoader.with(context).setUrl("https://storage.example/app-main/content-file/" + privateChatMessage.getRepliedMessageImage()).resize(customWidth, customHeight).crossFade().into(((MessageViewHolder) holder).mediaPreviewImage);
                                    if (privateChatMessage.getRepliedTextMessage().length() == 0) {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);
                                    } else {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                                        ((MessageViewHolder) holder).repliedMessageText.setText(privateChatMessage.getRepliedTextMessage());
                                    }
                                } else {
                                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.VISIBLE);
                                    ((MessageViewHolder) holder).mediaVideoPreview.setVisibility(View.VISIBLE);
                                    ImageLoader.with(context).setUrl("https://storage.example/app-main/content-file/" + privateChatMessage.getRepliedMessageImage()).resize(customWidth, customHeight).crossFade().into(((MessageViewHolder) holder).mediaPreviewImage);
                                    if (privateChatMessage.getRepliedTextMessage().length() == 0) {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);
                                    } else {
                                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                                        ((MessageViewHolder) holder).repliedMessageText.setText(privateChatMessage.getRepliedTextMessage());
                                    }
                                }
                                ((MessageViewHolder) holder).repliedMessageOwner.setText(privateChatMessage.getRepliedMessageOwner());
                            } else if (privateChatMessage.getMessageType() == 107) {
                                ((MessageViewHolder) holder).postDisplayName.setText(privateChatMessage.getPostDisplayName());
                                // An empty display-picture name falls back to the default profile
                                // drawable instead of loading a path with no file name.
                                if (privateChatMessage.getPostDisplayPicture().length() > 0) {
                                    ImageLoader.with(context).setUrl("https://storage.example/app-main/compressed-display-picture/" + privateChatMessage.getPostDisplayPicture()).setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).postDisplayPicture);
                                } else {
                                    ((MessageViewHolder) holder).postDisplayPicture.setImageResource(R.drawable.default_profile);
                                }
                                // The post picture loads at the thumbnail size, with the loading
                                // placeholder shown until it arrives.
                                ImageLoader.with(context).setUrl("https://storage.example/app-main/compressed-image/" + privateChatMessage.getPostPicture()).resize(customWidth, customHeight).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).postPicture);
                                // 101 hides the badge, 102 shows the badge with the layout's own
                                // icon, and 103 shows it with the carousel icon. Unknown values
                                // hide it.
                                if (privateChatMessage.getPostType() == carouselTypeNone) {
                                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.GONE);
                                } else if (privateChatMessage.getPostType() == carouselTypeSingle) {
                                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.VISIBLE);
                                } else if (privateChatMessage.getPostType() == carouselTypeMulti) {
                                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.VISIBLE);
                                    ((MessageViewHolder) holder).postVideoIcon.setImageResource(R.drawable.carousel_icon_light);
                                } else {
                                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.GONE);
                                }
                                ((MessageViewHolder) holder).postContainer.setOnClickListener(view -> onPostClick(privateChatMessage, view));
                            } else if (privateChatMessage.getMessageType() == 207) {
                                ((MessageViewHolder) holder).postDisplayName.setText(privateChatMessage.getPostDisplayName());
                                // Same as the 107 branch, but its tap goes through
                                // onOtherPostClick.
                                if (privateChatMessage.getPostDisplayPicture().length() > 0) {
                                    ImageLoader.with(context).setUrl("https://storage.example/app-main/compressed-display-picture/" + privateChatMessage.getPostDisplayPicture()).setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).postDisplayPicture);
                                } else {
                                    ((MessageViewHolder) holder).postDisplayPicture.setImageResource(R.drawable.default_profile);
                                }
                                ImageLoader.with(context).setUrl("https://storage.example/app-main/compressed-image/" + privateChatMessage.getPostPicture()).resize(customWidth, customHeight).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).postPicture);
                                if (privateChatMessage.getPostType() == carouselTypeNone) {
                                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.GONE);
                                } else if (privateChatMessage.getPostType() == carouselTypeSingle) {
                                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.VISIBLE);
                                } else if (privateChatMessage.getPostType() == carouselTypeMulti) {
                                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.VISIBLE);
                                    ((MessageViewHolder) holder).postVideoIcon.setImageResource(R.drawable.carousel_icon_light);
                                } else {
                                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.GONE);
                                }
                                ((MessageViewHolder) holder).postContainer.setOnClickListener(view -> onOtherPostClick(privateChatMessage, view));
                            } else if (privateChatMessage.getMessageType() == 108) {
                                // While nothing has played, the white play icon and the total
                                // duration are shown; after playback starts, the pause icon and
                                // the elapsed time are shown. For example, a duration of 65000
                                // shows 1:05.
                                if (privateChatMessage.getVoiceMessagePlayedTime() <= 0) {
                                    ((MessageViewHolder) holder).voiceMessageButton.setImageResource(R.drawable.play_voice_white);
                                    ((MessageViewHolder) holder).voiceMessageTimer.setText(formatDuration(privateChatMessage.getVoiceMessageDuration()));
                                } else {
                                    ((MessageViewHolder) holder).voiceMessageButton.setImageResource(R.drawable.pause_voice_white);
                                    ((MessageViewHolder) holder).voiceMessageTimer.setText(formatDuration(privateChatMessage.getVoiceMessagePlayedTime()));
                                }
                                // The local file is looked up now and captured by the click
                                // listener. A null result makes the tap show a toast.
                                Uri uri = FileDownloader.getDownloadedUri(context, privateChatMessage.getVoiceMessage());
                                ((MessageViewHolder) holder).voiceMessageButton.setOnClickListener(view -> onVoiceClick(uri, privateChatMessage, position, view));
                            } else if (privateChatMessage.getMessageType() == 208) {
                                // Same logic as the 108 branch, with black icons.
                                if (privateChatMessage.getVoiceMessagePlayedTime() <= 0) {
                                    ((MessageViewHolder) holder).voiceMessageButton.setImageResource(R.drawable.play_voice_black);
                                    ((MessageViewHolder) holder).voiceMessageTimer.setText(formatDuration(privateChatMessage.getVoiceMessageDuration()));
                                } else {
                                    ((MessageViewHolder) holder).voiceMessageButton.setImageResource(R.drawable.pause_voice_black);
                                    ((MessageViewHolder) holder).voiceMessageTimer.setText(formatDuration(privateChatMessage.getVoiceMessagePlayedTime()));
                                }
                                Uri uri = FileDownloader.getDownloadedUri(context, privateChatMessage.getVoiceMessage());
                                ((MessageViewHolder) holder).voiceMessageButton.setOnClickListener(view -> onOtherVoiceClick(uri, privateChatMessage, position, view));
                            } else if (privateChatMessage.getMessageType() == 1010 || privateChatMessage.getMessageType() == 2010) {
                                // For story rows, the post picture field holds the story's JSON
                                // text, not a file name. While it is empty, a spinner is shown and
                                // the host is asked to fetch it.
                                if (privateChatMessage.getPostPicture() == null || privateChatMessage.getPostPicture().length() == 0) {
                                    ((MessageViewHolder) holder).storyProgressBar.setVisibility(View.VISIBLE);
                                    ((MessageViewHolder) holder).storyPicture.setVisibility(View.GONE);
                                    listener.onRetryMessage(position);
                                } else {
                                    ((MessageViewHolder) holder).storyProgressBar.setVisibility(View.GONE);
                                    try {
                                        // Any missing key below throws JSONException, which the
                                        // catch turns into a hidden story picture.
                                        JSONObject storyResponse = new JSONObject(privateChatMessage.getPostPicture());
                                        // Only a result of 1 fills the row. Any other value hides
                                        // the picture and leaves the other story views as they
                                        // are.
                                        if (storyResponse.getInt("result") == 1) {
                                            if (storyResponse.getString("display_picture").length() > 0) {
                                                ImageLoader.with(context).setUrl("https://storage.example/app-main/compressed-display-picture/" + storyResponse.getString("display_picture")).setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).storyDisplayPicture);
                                            } else {
                                                ((MessageViewHolder) holder).storyDisplayPicture.setImageResource(R.drawable.default_profile);
                                            }
                                            ((MessageViewHolder) holder).storyDisplayName.setText(storyResponse.getString("display_name"));
                                            ((MessageViewHolder) holder).storyPicture.setVisibility(View.VISIBLE);
                                            ImageLoader.with(context).setUrl("https://storage.example/app-main/content-file/" + storyResponse.getString("story_image")).setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).storyPicture);
                                            // Built once per bind and shared by all five story
                                            // click listeners, so every tap target opens the same
                                            // list.
                                            ArrayList storyList = parseStoryData(storyResponse);
                                            ((MessageViewHolder) holder).chatBubble.setOnClickListener(view -> onStoryImageClick(storyList, view));
                                            ((MessageViewHolder) holder).storyDisplayName.setOnClickListener(view -> onStoryNameClick(storyList, view));
                                            ((MessageViewHolder) holder).storyViewButtonCard.setOnClickListener(view -> onStoryViewClick(storyList, view));
                                            ((MessageViewHolder) holder).storyDisplayPicture.setOnClickListener(view -> onStoryDisplayPictureClick(storyList, view));
                                            ((MessageViewHolder) holder).storyPicture.setOnClickListener(view -> onStoryPictureClick(storyList, view));
                                        } else {
                                            ((MessageViewHolder) holder).storyPicture.setVisibility(View.GONE);
                                        }
                                    } catch (JSONException e) {
                                        // Views already filled before the failure keep their new
                                        // values; only the picture is hidden.
                                        e.printStackTrace();
                                        ((MessageViewHolder) holder).storyPicture.setVisibility(View.GONE);
                                    }
                                }
                            } else if (privateChatMessage.getMessageType() == 109 || privateChatMessage.getMessageType() == 209) {
                                ((MessageViewHolder) holder).fileNameText.setText(privateChatMessage.getTextMessage().replace("\n", "<br>"));
                                ((MessageViewHolder) holder).fileSizeText.setText(privateChatMessage.getVideoMessage());
                                ((MessageViewHolder) holder).fileContainer.setOnClickListener(view -> onFileClick(privateChatMessage, view));
                            } else if (privateChatMessage.getMessageType() == 303) {
                                // Date-separator rows carry only a date preview, which is
                                // formatted relative to now.
                                String formattedDate = formatRelativeDate(privateChatMessage.getDatePreview());
                                ((MessageViewHolder) holder).displayDateText.setText(formattedDate);
                            }
                        } else {
                            // 203/4203 video rows: the image field is loaded as the preview
                            // picture.
                            ImageLoader.with(context).setUrl("https://storage.example/app-main/content-file/" + privateChatMessage.getImageMessage()).resize(customWidth, customHeight).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).imageMessage);
                            ((MessageViewHolder) holder).videoPlayButton.setOnClickListener(view -> onOtherImageClick(privateChatMessage, view));
                            // The download button appears only while FileDownloader has no local
                            // copy of the video field.
                            if (FileDownloader.getDownloadedUri(context, privateChatMessage.getVideoMessage()) != null) {
                                ((MessageViewHolder) holder).downloadVideoButton.setVisibility(View.GONE);
                            } else {
                                ((MessageViewHolder) holder).downloadVideoButton.setVisibility(View.VISIBLE);
                                ((MessageViewHolder) holder).downloadVideoButton.setOnClickListener(view -> onVideoDownloadClick(privateChatMessage, holder, view));
                            }
                        }
                    } else {
                        // 103/4103 video rows load the remote preview with no download button.
                        ImageLoader.with(context).setUrl("https://storage.example/app-main/content-file/" + privateChatMessage.getImageMessage()).resize(customWidth, customHeight).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).imageMessage);
                        ((MessageViewHolder) holder).videoPlayButton.setOnClickListener(view -> onImageClick(privateChatMessage, view));
                    }
                } else {
                    // 202/4202 image rows prefer the local copy. The download button is shown only
                    // when no local copy exists.
                    Uri uri = FileDownloader.getDownloadedUri(context, privateChatMessage.getImageMessage());
                    if (uri != null) {
                        ImageLoader.with(context).setUrl(uri.toString()).resize(customWidth, customHeight).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).imageMessage);
                        ((MessageViewHolder) holder).downloadImageButton.setVisibility(View.GONE);
                    } else {
                        ImageLoader.with(context).setUrl("https://storage.example/app-main/content-file/" + privateChatMessage.getImageMessage()).resize(customWidth, customHeight).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).imageMessage);
                        ((MessageViewHolder) holder).downloadImageButton.setVisibility(View.VISIBLE);
                        ((MessageViewHolder) holder).downloadImageButton.setOnClickListener(view -> onDownloadImageClick(privateChatMessage, holder, view));
                    }
                    ((MessageViewHolder) holder).imageMessage.setOnClickListener(view -> onMediaClick(position, privateChatMessage, view));
                    ((MessageViewHolder) holder).imageMessage.setOnLongClickListener(view -> onMediaLongClick(position, view));
                }
            } else {
                // 102/4102 image rows load the local copy if there is one, otherwise the remote
                // file, and never show a download button.
                Uri uri = FileDownloader.getDownloadedUri(context, privateChatMessage.getImageMessage());
                if (uri != null) {
                    ImageLoader.with(context).setUrl(uri.toString()).resize(customWidth, customHeight).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).imageMessage);
                } else {
                    ImageLoader.with(context).setUrl("https://storage.example/app-main/content-file/" + privateChatMessage.getImageMessage()).resize(customWidth, customHeight).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).imageMessage);
                }
                ((MessageViewHolder) holder).imageMessage.setOnClickListener(view -> onOtherMediaClick(position, privateChatMessage, view));
                ((MessageViewHolder) holder).imageMessage.setOnLongClickListener(view -> onOtherMediaLongClick(position, view));
            }

            int viewType = privateChatMessage.getMessageType();

            // The background here follows the activity's static selection flag. Only bubble types
            // are painted, and only those with a parentLayout in the non-selection case.
            if (ChatRoomActivityPrivate.isSelectionMode) {
                if (isBubbleType(viewType)) {
                    if (privateChatMessage.isSelected()) {
                        ((MessageViewHolder) holder).parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentBlue));
                    } else {
                        ((MessageViewHolder) holder).parentLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            } else if (isBubbleType(viewType) && ((MessageViewHolder) holder).parentLayout != null) {
                ((MessageViewHolder) holder).parentLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            // This block runs last and sets parentLayout's background in every case, so its color
            // is the one that stays. Rows matching selectedPosition or marked selected get the
            // dark or light highlight.
            if (position == selectedPosition || privateChatMessage.isSelected) {
                if (themeHelper.isDarkMode()) {
                    ((MessageViewHolder) holder).parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_message_dark));
                } else {
                    ((MessageViewHolder) holder).parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_message_light));
                }
            } else {
                ((MessageViewHolder) holder).parentLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }

        } catch (Exception e) {
            // Any exception in binding is only printed. The rest of the bind is skipped, and the
            // recycled views keep whatever the failed step had not yet overwritten.
            e.printStackTrace();
        }
    }

    /**
     * Wraps one story into the nested shape the player takes: a list with one StoryData that holds
     * one StoryList. Any missing key throws JSONException to the caller.
     */
    private ArrayList<StoryData> parseStoryData(JSONObject response) throws JSONException {
        ArrayList<StoryList> stories = new ArrayList<>();
        StoryList storyList = new StoryList();
        storyList.setStoryId(response.getString("story_id"));
        storyList.setStoryImage(response.getString("story_image"));
        storyList.setStoryVideo(response.getString("story_video"));
        storyList.setStoryType(response.getString("story_type"));
        storyList.setStoryTime(response.getString("story_time"));
        storyList.setCurrentTime(response.getString("current_time"));
        // story_view must be a JSON array; each entry becomes a StoryView.
        storyList.addStoryViews(parseStoryViews(response.getJSONArray("story_view")));
        stories.add(storyList);
        StoryData storyData = new StoryData();
        storyData.setUserId(response.getString("user_id"));
        storyData.setDisplayName(response.getString("display_name"));
        storyData.setDisplayPicture(response.getString("display_picture"));
        // Only the exact string 1 counts as verified; any other value, 0 included, gives false.
        storyData.setVerified(response.getString("verified").equals("1"));
        storyData.setStoryList(stories);
        storyData.setPictureFrame(response.getString("picture_frame"));
        // Stores 101, the carouselTypeNone value, as the story type.
        storyData.setType(carouselTypeNone);
        ArrayList<StoryData> storyDataArrayList = new ArrayList<>();
        storyDataArrayList.add(storyData);
        return storyDataArrayList;
    }

    /**
     * Copies user_id, display_name and display_picture from each array entry. An empty array gives
     * an empty list.
     */
    private ArrayList<StoryView> parseStoryViews(JSONArray storyViews) throws JSONException {
        ArrayList<StoryView> storyViewArrayList = new ArrayList<>();
        for (int i = 0; i < storyViews.length(); i++) {
            JSONObject storyView = storyViews.getJSONObject(i);
            StoryView currentStoryView = new StoryView();
            currentStoryView.setUserId(storyView.getString("user_id"));
            currentStoryView.setDisplayName(storyView.getString("display_name"));
            currentStoryView.setDisplayPicture(storyView.getString("display_picture"));
            storyViewArrayList.add(currentStoryView);
        }
        return storyViewArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // 101 to 1010 use the private_chat_self layouts, 201 to 2010 the private_chat_other
        // layouts, and 4101 to 4203 the forward layouts. 303 uses the date item. Inflating with
        // the parent but attachToRoot false applies the parent's layout params without adding the
        // view twice.
        if (viewType == 101) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_text_message, parent, false);
        } else if (viewType == 102) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_image_message, parent, false);
        } else if (viewType == 103) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_video_message, parent, false);
        } else if (viewType == 104) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_sticker_message, parent, false);
        } else if (viewType == 105) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_reply_message, parent, false);
        } else if (viewType == 106) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_message_delete, parent, false);
        } else if (viewType == 107) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_post_message, parent, false);
        } else if (viewType == 108) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_voice_message, parent, false);
        } else if (viewType == 109) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_file_message, parent, false);
        } else if (viewType == 1010) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_self_story_message, parent, false);
        } else if (viewType == 201) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_text_message, parent, false);
        } else if (viewType == 202) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_image_message, parent, false);
        } else if (viewType == 203) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_video_message, parent, false);
        } else if (viewType == 204) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_sticker_message, parent, false);
        } else if (viewType == 205) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_reply_message, parent, false);
        } else if (viewType == 206) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_message_delete, parent, false);
        } else if (viewType == 207) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_post_message, parent, false);
        } else if (viewType == 208) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_voice_message, parent, false);
        } else if (viewType == 209) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_file_message, parent, false);
        } else if (viewType == 2010) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_other_story_message, parent, false);
        } else if (viewType == 4101) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_forward_self_text_message, parent, false);
        } else if (viewType == 4102) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_forward_self_image_message, parent, false);
        } else if (viewType == 4103) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_forward_self_video_message, parent, false);
        } else if (viewType == 4201) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_forward_other_text_message, parent, false);
        } else if (viewType == 4202) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_forward_other_image_message, parent, false);
        } else if (viewType == 4203) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_forward_other_video_message, parent, false);
        } else if (viewType == 303) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_display_date_item, parent, false);
        } else {
            // Jika viewType lain (Default)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        }

        // Membuat dan mengembalikan ViewHolder
        return new MessageViewHolder(view);
    }

    /**
     * Rebinds every row so each checkbox picks up the new visibility.
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the new position. The host must also refresh the previously highlighted row,
     * for example through clearSelection, or that row keeps its highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyItemChanged(position);
    }

    /**
     * Resets the highlight to none and rebinds only the given position, so the caller should pass
     * the row that was highlighted.
     */
    public void clearSelection(int position) {
        selectedPosition = -1;
        notifyItemChanged(position);
    }

    /**
     * Returns false for nine types: 104 and 204 stickers, 106 and 206, 107 and 207 posts, 108 and
     * 208 voice, and the 303 date row. The bind code uses the result only for replyButton
     * visibility.
     */
    private boolean shouldShowStatus(int type) {
        return type != 204 &&
                type != 104 &&
                type != 106 &&
                type != 206 &&
                type != 107 &&
                type != 207 &&
                type != 108 &&
                type != 208 &&
                type != 303;
    }

    /**
     * Excludes thirteen types: the nine that shouldShowStatus excludes, plus 109 and 209 files and
     * 1010 and 2010 stories. Only the excluded types skip the selection-background step.
     */
    private boolean isBubbleType(int type) {
        return type != 106 &&
                type != 104 &&
                type != 206 &&
                type != 204 &&
                type != 107 &&
                type != 207 &&
                type != 108 &&
                type != 208 &&
                type != 303 &&
                type != 109 &&
                type != 209 &&
                type != 1010 &&
                type != 2010;
    }

    /**
     * The post id is passed unchanged to the detail screen. In selection mode nothing opens.
     */
    private void openPostDetail(String postIdString) {
        if (!selectionMode) {
            context.startActivity(PostDetailActivity.createIntentForPostId(context, postIdString));
        }
    }

    /**
     * Takes two-character slices at offsets 8 and 10 and joins them with a dot. For example, a
     * 14-character stamp whose characters 8 to 11 are 0930 gives 09.30.
     */
    private String formatDate(String alldate) {
        if (alldate == null) {
            return "";
        }
        // Strings shorter than 12 characters throw StringIndexOutOfBoundsException here, which the
        // catch in onBindViewHolder swallows.
        String date = alldate.substring(8, 10);
        String time = alldate.substring(10, 12);
        return date + "." + time;
    }

    /**
     * CHAT_TYPE 0 together with the room id and name gives the viewer what it needs, and IMAGE_URL
     * carries the image field unchanged.
     */
    private void openImageViewer(String imagePath) {
        if (!selectionMode) {
            Intent intent = new Intent(context, ShowImageActivity.class);
            intent.putExtra("CHAT_TYPE", 0);
            intent.putExtra("CHAT_ROOM_ID", chatRoomId);
            intent.putExtra("IMAGE_URL", imagePath);
            intent.putExtra("CHAT_ROOM_NAME", chatRoomName);
            context.startActivity(intent);
        }
    }

    // Fetches the coin count first, then the sticker data, and opens the sticker detail screen
    private void openStickerDetail(String stickerIdString) {
        // The first request sends the stored purchase key. If it fails, or its body lacks
        // coin_count, the second request is never sent and no screen opens.
        JsonRequestBuilder.create(context)
                .setUrl("https://api.example/apis/global/shop/shop_init.php")
                .addParam("purchase_key", new PurchasePrefs(context).getPurchaseKey())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject coinRequestJsonRoot = new JSONObject(response);
                            // Stored in the static field, so the second callback reads it after
                            // this request has finished.
                            coinCount = coinRequestJsonRoot.getInt("coin_count");
                            // The outer context is named explicitly because the callback's own
                            // context parameter shadows the field.
                            JsonRequestBuilder.create(PrivateChatAdapter.this.context)
                                    .setUrl("https://api.example/apis/global/shop/get_sticker_data_by_name.php")
                                    .addParam("sticker_name_url", stickerIdString)
                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                try {
                                                    // The intent is built with the context handed to
                                                    // this callback, not the adapter's field.
                                                    Intent intent = new Intent(context, SestycStickerDetailActivity.class);
                                                    // Ownership comes from sticker_owned being exactly
                                                    // 1. A missing key throws, and the catch below
                                                    // prints the error without starting the screen.
                                                    boolean stickerOwned = jsonObject.getInt("sticker_owned") == 1;

                                                    intent.putExtra("sticker_id", jsonObject.getString("sticker_id"));
                                                    intent.putExtra("sticker_thumbnail", jsonObject.getString("sticker_thumbnail"));
                                                    intent.putExtra("sticker_name", jsonObject.getString("sticker_name"));
                                                    intent.putExtra("sticker_creator", jsonObject.getString("sticker_creator"));
                                                    intent.putExtra("sticker_price", jsonObject.getInt("sticker_price"));
                                                    // The coin count from the first response travels
                                                    // with the sticker data.
                                                    intent.putExtra("current_coin", coinCount);
                                                    intent.putExtra("sticker_owned", stickerOwned);

                                                    context.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Context context, VolleyError error) {
                                            // A failed sticker lookup is only printed; the user
                                            // sees no message.
                                            error.printStackTrace();
                                        }
                                    }).send();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A failed coin request is only printed, and the sticker lookup is never
                        // started.
                        error.printStackTrace();
                    }
                }).send();
    }

    /**
     * Converts milliseconds to minutes and seconds with a zero-padded second field. For example,
     * 65000 becomes 65 seconds, which gives 1:05, and 600000 gives 10:00.
     */
    private String formatDuration(int duration) {
        int durationSeconds = duration / 1000;
        int minutes = durationSeconds / 60;
        int seconds = durationSeconds % 60;
        // Seconds under 10 get a leading zero, so 5 seconds shows as :05 instead of :5.
        return minutes + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
