/*
 * A RecyclerView adapter that draws a group chat from a shared list of GroupChatMessage objects,
 * using each message's numeric type both as the view type and as the key for choosing a layout.
 * onCreateViewHolder inflates one layout per type code and wraps it in a single MessageViewHolder
 * that looks up every possible child view, so views absent from a given layout are null.
 * onBindViewHolder fills those views according to the type and attaches click handlers that either
 * start other activities directly or report back through ChatActionListener, which the host
 * context must implement. Row behaviour depends on shared state: the adapter's selectionMode and
 * highlightPosition fields and the static selection flag on the chat room activity. Sticker taps
 * run two chained network requests, passing a coin count between them through a static field.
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
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.ShowImageActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.Activities.Story.StoryPlayerActivity;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up here once a
     * notify call runs; every position passed around the adapter indexes into it.
     */
    private final ArrayList<GroupChatMessage> messages;
    private final Context context;
    /**
     * Taken from the constructor's context by a cast, so a context that does not implement
     * ChatActionListener makes the constructor throw ClassCastException before any row is drawn.
     */
    final ChatActionListener listener;
    /**
     * Both savers are replaced with a fresh instance on every download request, in downloadVideo
     * and downloadImage respectively.
     */
    ImageSaver videoSaver;
    ImageSaver imageSaver;
    final String chatRoomId;
    private final boolean lightTheme;
    /**
     * Static, so all adapter instances share it; openStickerDetail writes it from the shop
     * response and getStickerData reads it while building the sticker detail intent, so it must be
     * set before the second request completes.
     */
    private static int COIN_COUNT;
    /**
     * Compared with a reply message's replied type to pick the preview; any replied type that is
     * neither the text nor the image value takes the branch that shows the video overlay.
     */
    final int replyTypeText = 1001;
    final int replyTypeImage = 1002;
    int replyTypeVideo = 1003;

    /**
     * The named codes cover only some of the types; the rest appear as literals, where per
     * onCreateViewHolder 1xx codes use self layouts, 2xx other-user layouts, 41xx and 42xx
     * forwarded layouts, and 302 a note item.
     */
    final int selfTextType = 101;
    final int selfImageType = 102;
    final int selfVideoType = 103;
    final int dateType = 301;

    /**
     * -1 means no row is highlighted; setHighlightPosition sets it and clearHighlight resets it,
     * and onBindViewHolder compares each row's position against it.
     */
    private int highlightPosition = -1;

    /**
     * Toggled only through setSelectionMode, which rebinds every row; while true, image opening,
     * post opening and downloads return early, and image taps select the row instead.
     */
    private boolean selectionMode = false;

    /**
     * Read during each bind to pick the dark or light highlight colour for selected or highlighted
     * rows.
     */
    UserPrefs chatSettings;


    /**
     * Callbacks the host activity supplies; positions passed through them are the adapter
     * positions captured when the row was last bound, not recomputed at click time.
     */
    public interface ChatActionListener {
        void onImageDownload(String imageUrl);
        void onVoicePlay(int position);
        void onVoiceFileReady(int position, String uriString);

        void onFileOpen(String filePath, String displayName, String fileSize);

        void onRowSelected(int position, RelativeLayout v);

        void onItemCheckChanged(boolean isChecked, int position);

        void onItemLongPress(int position);

        void onReplyRequested(int position);

        void onVideoDownload(String videoUrl);

        void onStoryLoadRequested(int position);

        void onShowReadBy(ArrayList<String> all);
    }


    /**
     * The context serves three roles: it inflates and loads resources, it is cast to the listener,
     * and story taps later cast it to Activity for transition animations.
     */
    public GroupChatAdapter(Context context, ArrayList<GroupChatMessage> messages, String chatRoomId, boolean lightTheme) {
        this.messages = messages;
        this.context = context;
        this.listener = (ChatActionListener) context;
        this.chatRoomId = chatRoomId;
        this.lightTheme = lightTheme;
        // Created once per adapter, so dark-mode checks during binding reuse the same preferences
        // object.
        chatSettings = new UserPrefs(context);
    }


    /**
     * Takes the characters at indices 8–9 and 10–11 and joins them with a dot; a timestamp whose
     * ninth to twelfth characters are "1430" shows as "14.30". A string shorter than 12 characters
     * throws StringIndexOutOfBoundsException, which the catch in onBindViewHolder absorbs,
     * skipping the rest of that row's binding.
     */
    private String formatTimestamp(String timestamp) {
        return timestamp.substring(8,10) + "." + timestamp.substring(10,12);
    }


    /**
     * Builds a new DateFormatter on every call, so each date row formats its raw value
     * independently of the others.
     */
    private String formatDate(String rawDate) {
        DateFormatter formatter = new DateFormatter(context);
        return formatter.formatRelativeDate(rawDate);
    }


    /**
     * In selection mode nothing is downloaded and the listener is not called.
     */
    private void downloadImage(String imageUrl) {
        if (selectionMode) return;

        imageSaver = new ImageSaver(context);
        listener.onImageDownload(imageUrl);
    }


    /**
     * Same guard as downloadImage: the listener hears about the video only when selection mode is
     * off.
     */
    private void downloadVideo(String videoUrl) {
        if (selectionMode) return;

        videoSaver = new ImageSaver(context);
        listener.onVideoDownload(videoUrl);
    }


    /**
     * Wraps a single story JSON object into a one-element list of StoryData holding a one-element
     * StoryList, the shape the story player is started with. Every key is read with getString or
     * getJSONArray, so any missing key throws JSONException to the caller, which then shows the
     * blank-story message. "verified" is true only for the exact string "1".
     */
    private ArrayList<StoryData> parseStoryData(JSONObject data) throws JSONException {
        ArrayList<StoryList> newStoryList = new ArrayList<>();
        StoryList newStory = new StoryList();
        newStory.setStoryId(data.getString("story_id"));
        newStory.setStoryImage(data.getString("story_image"));
        newStory.setStoryVideo(data.getString("story_video"));
        newStory.setStoryType(data.getString("story_type"));
        newStory.setStoryTime(data.getString("story_time"));
        newStory.setCurrentTime(data.getString("current_time"));
        newStory.addStoryViews(parseStoryViews(data.getJSONArray("story_view")));
        newStoryList.add(newStory);
        StoryData newData = new StoryData();
        newData.setUserId(data.getString("user_id"));
        newData.setDisplayName(data.getString("display_name"));
        newData.setDisplayPicture(data.getString("display_picture"));
        newData.setVerified(data.getString("verified").equals("1"));
        newData.setStoryList(newStoryList);
        newData.setPictureFrame(data.getString("picture_frame"));
        newData.setType(101);
        ArrayList<StoryData> storyData = new ArrayList<>();
        storyData.add(newData);
        return storyData;
    }


    /**
     * Converts each viewer entry into a StoryView in array order; an empty array yields an empty
     * list, and any entry missing one of the three keys aborts the whole parse.
     */
    private ArrayList<StoryView> parseStoryViews(JSONArray views) throws JSONException {
        ArrayList<StoryView> storyViews = new ArrayList<>();
        for (int x=0; x<views.length(); x++) {
            JSONObject data = views.getJSONObject(x);
            StoryView newStoryView = new StoryView();
            newStoryView.setUserId(data.getString("user_id"));
            newStoryView.setDisplayName(data.getString("display_name"));
            newStoryView.setDisplayPicture(data.getString("display_picture"));
            storyViews.add(newStoryView);
        }
        return storyViews;
    }


    /**
     * One holder class for every layout: each field is looked up by id, and findViewById returns
     * null where a layout lacks that id. onBindViewHolder null-checks some fields and for
     * type-specific branches relies on the message type guaranteeing the view exists.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView label, timeStamp, messageText, readBy;
        final ImageView displayPicture, imageMessage, videoPlayButton, downloadImageButton, downloadVideoButton,
                mediaPreviewImage, mediaVideoPreview, replyButton, stickerMessage, postDisplayPicture, postPicture,
                postVideoIcon, voiceMessageButton, voiceMessageAnim;
        final RelativeLayout mediaPreview, parent;
        final TextView repliedMessageOwner, repliedMessageText, postDisplayName, postViewButton, voiceMessageTimer,
                displayDate, fileName, fileSize;
        final LinearLayout fileContainer, chatBubble;
        final LinearLayout postContainer;
        CheckBox checkButton;
        ProgressBar storyProgressBar;
        TextView storyDisplayName, storyBlankMessage, storyViewButton;

        ImageView storyDisplayPicture, storyPicture;

        public MessageViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            displayPicture = itemView.findViewById(R.id.display_picture);
            timeStamp = itemView.findViewById(R.id.time_stamp);
            readBy = itemView.findViewById(R.id.read_by);
            messageText = itemView.findViewById(com.applovin.sdk.R.id.message);
            imageMessage = itemView.findViewById(R.id.imageMessage);
            videoPlayButton = itemView.findViewById(R.id.videoPlayButton);
            stickerMessage = itemView.findViewById(R.id.stickerMessage);
            downloadImageButton = itemView.findViewById(R.id.downloadImageButton);
            downloadVideoButton = itemView.findViewById(R.id.downloadVideoButton);
            mediaPreview = itemView.findViewById(R.id.mediaPreview);
            mediaPreviewImage = itemView.findViewById(R.id.mediaPreviewImage);
            mediaVideoPreview = itemView.findViewById(R.id.mediaVideoPreview);
            repliedMessageOwner = itemView.findViewById(R.id.repliedMessageOwner);
            repliedMessageText = itemView.findViewById(R.id.repliedMessageText);
            replyButton = itemView.findViewById(R.id.replyButton);
            postDisplayName = itemView.findViewById(R.id.postDisplayName);
            postDisplayPicture = itemView.findViewById(R.id.postDisplayPicture);
            postPicture = itemView.findViewById(R.id.postPicture);
            postVideoIcon = itemView.findViewById(R.id.postVideoIcon);
            postViewButton = itemView.findViewById(R.id.postViewButton);
            voiceMessageButton = itemView.findViewById(R.id.voice_message_button);
            voiceMessageAnim = itemView.findViewById(R.id.voice_message_anim);
            voiceMessageTimer = itemView.findViewById(R.id.voice_message_timer);
            parent = itemView.findViewById(R.id.parent);
            postContainer = itemView.findViewById(R.id.post_container);
            displayDate = itemView.findViewById(R.id.display_date);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
            fileContainer = itemView.findViewById(R.id.file_container);
            storyDisplayPicture = itemView.findViewById(R.id.storyDisplayPicture);
            storyPicture = itemView.findViewById(R.id.storyPicture);
            storyDisplayName = itemView.findViewById(R.id.storyDisplayName);
            storyBlankMessage = itemView.findViewById(R.id.storyBlankMessage);
            storyViewButton = itemView.findViewById(R.id.storyViewButton);
            storyProgressBar = itemView.findViewById(R.id.storyProgressBar);
            chatBubble = itemView.findViewById(R.id.chatBubble);
            checkButton = itemView.findViewById(R.id.checkButton);
        }
    }


    /**
     * Avatars for consecutive messages from one sender are set INVISIBLE rather than GONE, so the
     * view keeps its space in the layout and the bubbles keep the same indent. An empty picture
     * name falls back to the default drawable, and any runtime failure hides the avatar instead of
     * breaking the row.
     */
    private void bindAvatar(ImageView avatarView, int position) {
        try {
            boolean hideAvatar = isSameSender(position);
            if (hideAvatar) {
                avatarView.setVisibility(View.INVISIBLE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
                GroupChatMessage currentMessage = messages.get(position);
                if (currentMessage.getSenderPicture().length() > 0) {
                    ImageLoader.with(context).setUrl("https://storage.example/media/compressed-display-picture/" + currentMessage.getSenderPicture()).setPlaceholder(R.drawable.loading_image).into(avatarView);
                } else {
                    avatarView.setImageResource(R.drawable.default_profile);
                }
                // onBindViewHolder replaces this listener right after calling bindAvatar; both
                // paths end in openSenderProfile, so the tap opens the same profile either way.
                avatarView.setOnClickListener(view -> onSenderClick(currentMessage, view));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            avatarView.setVisibility(View.INVISIBLE);
        }
    }


    // true when the previous message was sent by the same user, so the avatar is hidden
    private boolean isSameSender(int position) {
        // Position 0 is never a repeat; otherwise the row immediately above is compared whatever
        // its type, ids compare case-insensitively, and if either id is null the messages count as
        // different senders.
        boolean isSameSender = false;
        if (position > 0) {
            try {
                GroupChatMessage currentMessage = messages.get(position);
                GroupChatMessage previousMessage = messages.get(position-1);
                if (currentMessage.getSenderId() != null && previousMessage.getSenderId() != null) {
                    if (currentMessage.getSenderId().equalsIgnoreCase(previousMessage.getSenderId())) {
                        isSameSender = true;
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return isSameSender;
    }


    private void onSenderClick(GroupChatMessage message, View view) {
        openSenderProfile(message);
    }


    /**
     * The field is reset no matter which position is passed, and only the given row is redrawn, so
     * the caller must pass the row that was highlighted for its background to clear.
     */
    public void clearHighlight(int position) {
        highlightPosition = -1;
        notifyItemChanged(position);
    }


    /**
     * Hands the message's reader list to the listener, which decides how to show it.
     */
    private void onReadByClick(GroupChatMessage message, View view) {
        listener.onShowReadBy(message.getReadBy());
    }


    /**
     * Runs on click, after the CheckBox has already toggled itself, so isChecked reports the new
     * state; the position is the one captured at bind time.
     */
    private void onCheckChanged(RecyclerView.ViewHolder holder, int position, View view) {
        if (listener != null) listener.onItemCheckChanged(((MessageViewHolder) holder).checkButton.isChecked(), position);
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }


    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getMessageType();
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Everything below sits in one try; an exception at any step is printed and the remaining
        // steps for this row are skipped, leaving whatever a recycled holder last showed.
        try {
            GroupChatMessage currentMessage = messages.get(position);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point windowSize = new Point();
            display.getSize(windowSize);

            // group reader
            if (currentMessage.getMessageType() == 101 || currentMessage.getMessageType() == 102 || currentMessage.getMessageType() == 103 ||
                    currentMessage.getMessageType() == 104 || currentMessage.getMessageType() == 105 || currentMessage.getMessageType() == 107 ||
                    currentMessage.getMessageType() == 108 || currentMessage.getMessageType() == 109 || currentMessage.getMessageType() == 4101 ||
                    currentMessage.getMessageType() == 4102 || currentMessage.getMessageType() == 4103) {

                // Only outgoing types reach here. With readers present the label shows the count,
                // for example three readers give "3 " followed by the read string, in the accent
                // colour, and becomes clickable; otherwise it shows the delivered string in the
                // theme's secondary colour.
                if (currentMessage.getReadBy() != null && currentMessage.getReadBy().size() != 0) {

                    ((MessageViewHolder) holder).readBy.setTextColor(context.getResources().getColor(R.color.primary_blue));
                    ((MessageViewHolder) holder).readBy.setText(currentMessage.getReadBy().size() + " " + context.getString(R.string.group_message_read));
                    ((MessageViewHolder) holder).readBy.setOnClickListener(view -> onReadByClick(currentMessage, view));

                } else {
                    ((MessageViewHolder) holder).readBy.setText(context.getString(R.string.message_delivered));
                    ((MessageViewHolder) holder).readBy.setTextColor(context.getResources().getColor(lightTheme ? R.color.font_secondary_light : R.color.font_secondary_dark));
                }
            }


            // Both branches set the checked state, so a recycled row never keeps a tick from the
            // message it showed before.
            if (((MessageViewHolder) holder).checkButton != null) {
                if (selectionMode) {
                    ((MessageViewHolder) holder).checkButton.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).checkButton.setChecked(currentMessage.isSelected);
                } else {
                    ((MessageViewHolder) holder).checkButton.setVisibility(View.GONE);
                    ((MessageViewHolder) holder).checkButton.setChecked(false);
                }

                ((MessageViewHolder) holder).checkButton.setOnClickListener(view -> onCheckChanged(holder, position, view));
            }

            // The bubble tap reports a row selection whatever the selection mode; sticker rows
            // later replace this click listener, so that assignment must stay after this one.
            if (((MessageViewHolder) holder).chatBubble != null) {
                ((MessageViewHolder) holder).chatBubble.setOnClickListener(view -> onRowClick(position, holder, view));
                ((MessageViewHolder) holder).chatBubble.setOnLongClickListener(view -> onBubbleLongClick(position, view));
            }

            // Layouts without a reply button skip this; the button is hidden for types that
            // isReplyable rejects, and a tap forwards the bound position to the listener.
            if (((MessageViewHolder) holder).replyButton != null) {

                boolean isReplyable = isReplyable(currentMessage.getMessageType());

                ((MessageViewHolder) holder).replyButton.setVisibility(isReplyable ? View.VISIBLE : View.GONE);

                ((MessageViewHolder) holder).replyButton.setOnClickListener(view -> onReplyButtonClick(position, view));
            }

            if (((MessageViewHolder) holder).label != null) ((MessageViewHolder) holder).label.setText(currentMessage.getSenderName());


            // A null sender picture skips both the avatar binding and its click handler for this
            // row.
            if (currentMessage.getSenderPicture() != null && ((MessageViewHolder) holder).displayPicture != null) {
                bindAvatar(((MessageViewHolder) holder).displayPicture, position);
                ((MessageViewHolder) holder).displayPicture.setOnClickListener(view -> onReplyAvatarClick(currentMessage, view));
            }

            if (((MessageViewHolder) holder).timeStamp != null && currentMessage.getTimeStamp() != null) ((MessageViewHolder) holder).timeStamp.setText(formatTimestamp(currentMessage.getTimeStamp()));
            if (((MessageViewHolder) holder).messageText != null && currentMessage.getTextMessage() != null) {
                // Type 302 rows show the text as-is, without link detection, theme colour or a
                // long-press handler.
                if (currentMessage.getMessageType() == 302) {
                    ((MessageViewHolder) holder).messageText.setText(currentMessage.getTextMessage());
                } else {
                    // Replacing each newline with a four-character tag can only lengthen the
                    // string, so this passes exactly when the original text is non-empty; a
                    // message of only newlines still counts as text.
                    if (currentMessage.getTextMessage().replace("\n", "<br>").length() > 0) {

                        ((MessageViewHolder) holder).messageText.setVisibility(View.VISIBLE);

                        ((MessageViewHolder) holder).messageText.setText(LinkifyHelper.linkify(context, currentMessage.getTextMessage(), true));

                        ((MessageViewHolder) holder).messageText.setMovementMethod(LinkMovementMethod.getInstance());
                        ((MessageViewHolder) holder).messageText.setTextColor(context.getResources().getColor(lightTheme ? R.color.font_primary_light : R.color.font_primary_dark));

                    } else {
                        ((MessageViewHolder) holder).messageText.setVisibility(View.GONE);
                    }

                    ((MessageViewHolder) holder).messageText.setOnLongClickListener(view -> onTextLongClick(position, view));
                }
            }



            // Outgoing images first look for a copy already on the device and load that; only
            // without one does the remote file load. A tap selects the row in selection mode and
            // otherwise opens the viewer.
            if (currentMessage.getMessageType() == 102 || currentMessage.getMessageType() == 4102) {

                Uri fileUri = FileDownloader.getDownloadedUri(context, currentMessage.getImageMessage());

                if (fileUri != null) {
                    ImageLoader.with(context).setUrl(fileUri.toString()).setPlaceholder(R.drawable.loading_image).crossFade().into(((MessageViewHolder) holder).imageMessage);

                } else {
                    ImageLoader.with(context).setUrl("https://storage.example/media/content-file/" + currentMessage.getImageMessage()).setPlaceholder(R.drawable.loading_image).crossFade().into(((MessageViewHolder) holder).imageMessage);
                }

                ((MessageViewHolder) holder).imageMessage.setOnClickListener(view -> onSelfMediaClick(position, holder, currentMessage, view));

                ((MessageViewHolder) holder).imageMessage.setOnLongClickListener(view -> onSelfMediaLongClick(position, view));



            } else if (currentMessage.getMessageType() == 202 || currentMessage.getMessageType() == 4202) {

                // For incoming images the download button shows only when no local copy exists, so
                // it disappears once a download is found on a later bind.
                Uri fileUri = FileDownloader.getDownloadedUri(context, currentMessage.getImageMessage());

                if (fileUri != null) {
                    ImageLoader.with(context).setUrl(fileUri.toString()).setPlaceholder(R.drawable.loading_image).crossFade().into(((MessageViewHolder) holder).imageMessage);
                    ((MessageViewHolder) holder).downloadImageButton.setVisibility(View.GONE);

                } else {
                    ImageLoader.with(context).setUrl("https://storage.example/media/content-file/" + currentMessage.getImageMessage()).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).imageMessage);
                    ((MessageViewHolder) holder).downloadImageButton.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).downloadImageButton.setOnClickListener(view -> onDownloadPreviewClick(currentMessage, holder, view));
                }

                ((MessageViewHolder) holder).imageMessage.setOnClickListener(view -> onItemClick(position, holder, currentMessage, view));

                ((MessageViewHolder) holder).imageMessage.setOnLongClickListener(view -> onItemLongClick(position, view));

            } else if (currentMessage.getMessageType() == 103 || currentMessage.getMessageType() == 4103) {
                // The video's thumbnail comes from the image field, and the play button opens that
                // same image name in the image viewer.
                ImageLoader.with(context).setUrl("https://storage.example/media/content-file/" + currentMessage.getImageMessage()).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).imageMessage);

                ((MessageViewHolder) holder).videoPlayButton.setOnClickListener(view -> onImageClick(currentMessage, view));


            } else if (currentMessage.getMessageType() == 203 || currentMessage.getMessageType() == 4203) {
                // The thumbnail and play button work as for outgoing video, but the download
                // button depends on whether the video file itself, not the thumbnail, is already
                // on the device.
                ImageLoader.with(context).setUrl("https://storage.example/media/content-file/" + currentMessage.getImageMessage()).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).imageMessage);

                ((MessageViewHolder) holder).videoPlayButton.setOnClickListener(view -> onImagePreviewClick(currentMessage, view));


                // A non-null URI means the video was already saved locally, so the download button
                // stays hidden.
                Uri fileUri = FileDownloader.getDownloadedUri(context, currentMessage.getVideoMessage());

                if (fileUri != null) {
                    ((MessageViewHolder) holder).downloadVideoButton.setVisibility(View.GONE);

                } else {
                    ((MessageViewHolder) holder).downloadVideoButton.setVisibility(View.VISIBLE);

                    ((MessageViewHolder) holder).downloadVideoButton.setOnClickListener(view -> onDownloadVideoClick(currentMessage, holder, view));
                }

            } else if (currentMessage.getMessageType() == 104) {
                // The sticker row replaces the bubble's row-selection click set earlier with one
                // that opens the sticker's shop detail.
                ImageLoader.with(context).setUrl("https://storage.example/media/stickers/" + currentMessage.getStickerMessage()).into(((MessageViewHolder) holder).stickerMessage);

                ((MessageViewHolder) holder).chatBubble.setOnClickListener(view -> onStickerClick(currentMessage, view));
            } else if (currentMessage.getMessageType() == 204) {
                ImageLoader.with(context).setUrl("https://storage.example/media/stickers/" + currentMessage.getStickerMessage()).into(((MessageViewHolder) holder).stickerMessage);

                ((MessageViewHolder) holder).chatBubble.setOnClickListener(view -> onStickerPreviewClick(currentMessage, view));
            } else if (currentMessage.getMessageType() == 105) {

                // Text replies hide the media preview; image replies show it without the video
                // overlay; every other replied type shows it with the overlay. In each case the
                // quoted text view is hidden when the quoted text is empty.
                if (currentMessage.getRepliedMessageType() == replyTypeText) {
                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.GONE);

                    // A null quoted text throws here, which the outer catch absorbs, leaving the
                    // rest of the row unbound.
                    if (currentMessage.getRepliedTextMessage().length() == 0) {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);

                    } else {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                        ((MessageViewHolder) holder).repliedMessageText.setText(currentMessage.getRepliedTextMessage());
                    }

                } else if (currentMessage.getRepliedMessageType() == replyTypeImage) {
                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).mediaVideoPreview.setVisibility(View.GONE);
                    ImageLoader.with(context).setUrl("https://storage.example/media/content-file/" + currentMessage.getRepliedMessageImage()).crossFade().into(((MessageViewHolder) holder).mediaPreviewImage);

                    if (currentMessage.getRepliedTextMessage().length() == 0) {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);

                    } else {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                        ((MessageViewHolder) holder).repliedMessageText.setText(currentMessage.getRepliedTextMessage());
                    }

                } else {
                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).mediaVideoPreview.setVisibility(View.VISIBLE);
                    ImageLoader.with(context).setUrl("https://storage.example/media/content-file/" + currentMessage.getRepliedMessageImage()).crossFade().into(((MessageViewHolder) holder).mediaPreviewImage);

                    if (currentMessage.getRepliedTextMessage().length() == 0) {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);

                    } else {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                        ((MessageViewHolder) holder).repliedMessageText.setText(currentMessage.getRepliedTextMessage());
                    }
                }

                ((MessageViewHolder) holder).repliedMessageOwner.setText(currentMessage.getRepliedMessageOwner());

            } else if (currentMessage.getMessageType() == 205) {

                // Same three-way reply preview as the outgoing reply row above, using the incoming
                // reply layout.
                if (currentMessage.getRepliedMessageType() == replyTypeText) {
                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.GONE);

                    if (currentMessage.getRepliedTextMessage().length() == 0) {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);

                    } else {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                        ((MessageViewHolder) holder).repliedMessageText.setText(currentMessage.getRepliedTextMessage());
                    }

                } else if (currentMessage.getRepliedMessageType() == replyTypeImage) {
                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).mediaVideoPreview.setVisibility(View.GONE);
                    ImageLoader.with(context).setUrl("https://storage.example/media/content-file/" + currentMessage.getRepliedMessageImage()).crossFade().into(((MessageViewHolder) holder).mediaPreviewImage);

                    if (currentMessage.getRepliedTextMessage().length() == 0) {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);

                    } else {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                        ((MessageViewHolder) holder).repliedMessageText.setText(currentMessage.getRepliedTextMessage());
                    }

                } else {
                    ((MessageViewHolder) holder).mediaPreview.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).mediaVideoPreview.setVisibility(View.VISIBLE);
                    ImageLoader.with(context).setUrl("https://storage.example/media/content-file/" + currentMessage.getRepliedMessageImage()).crossFade().into(((MessageViewHolder) holder).mediaPreviewImage);

                    if (currentMessage.getRepliedTextMessage().length() == 0) {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.GONE);

                    } else {
                        ((MessageViewHolder) holder).repliedMessageText.setVisibility(View.VISIBLE);
                        ((MessageViewHolder) holder).repliedMessageText.setText(currentMessage.getRepliedTextMessage());
                    }
                }

                ((MessageViewHolder) holder).repliedMessageOwner.setText(currentMessage.getRepliedMessageOwner());

            } else if (currentMessage.getMessageType() == 107) {

                ((MessageViewHolder) holder).postDisplayName.setText(currentMessage.getPostDisplayName());

                // An empty picture name shows the default profile drawable instead of a remote
                // load.
                if (currentMessage.getPostDisplayPicture().length() > 0) {
                    ImageLoader.with(context).setUrl("https://storage.example/media/compressed-display-picture/" + currentMessage.getPostDisplayPicture()).setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).postDisplayPicture);
                } else {
                    ((MessageViewHolder) holder).postDisplayPicture.setImageResource(R.drawable.default_profile);
                }

                ImageLoader.with(context).setUrl("https://storage.example/media/compressed-image/" + currentMessage.getPostPicture()).setPlaceholder(R.drawable.loading_image).crossFade().into(((MessageViewHolder) holder).postPicture);

                // Post type 101 hides the overlay icon, 102 shows it with whatever image the
                // layout defines, 103 shows it switched to the carousel icon, and any other value
                // hides it.
                if (currentMessage.getPostType() == 101) {
                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.GONE);
                } else if (currentMessage.getPostType() == 102) {
                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.VISIBLE);
                } else if (currentMessage.getPostType() == 103) {
                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).postVideoIcon.setImageResource(R.drawable.carousel_icon_light);
                } else {
                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.GONE);
                }

                ((MessageViewHolder) holder).postContainer.setOnClickListener(view -> onPostClick(currentMessage, view));

            } else if (currentMessage.messageType == 207) {

                ((MessageViewHolder) holder).postDisplayName.setText(currentMessage.getPostDisplayName());

                if (currentMessage.getPostDisplayPicture().length() > 0) {
                    ImageLoader.with(context).setUrl("https://storage.example/media/compressed-display-picture/" + currentMessage.getPostDisplayPicture()).setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).postDisplayPicture);
                } else {
                    ((MessageViewHolder) holder).postDisplayPicture.setImageResource(R.drawable.default_profile);
                }

                ImageLoader.with(context).setUrl("https://storage.example/media/compressed-image/" + currentMessage.getPostPicture()).crossFade().setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).postPicture);

                if (currentMessage.getPostType() == 101) {
                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.GONE);
                } else if (currentMessage.getPostType() == 102) {
                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.VISIBLE);
                } else if (currentMessage.getPostType() == 103) {
                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).postVideoIcon.setImageResource(R.drawable.carousel_icon_light);
                } else {
                    ((MessageViewHolder) holder).postVideoIcon.setVisibility(View.GONE);
                }

                ((MessageViewHolder) holder).postContainer.setOnClickListener(view -> onPostPreviewClick(currentMessage, view));

            } else if (currentMessage.getMessageType() == 108) {



                // Playback state comes only from the message's played time: zero or less shows the
                // play icon and the total length, anything positive shows the pause icon and the
                // elapsed time, both through formatDuration.
                if (currentMessage.getVoiceMessagePlayedTime() <= 0) {
                    ((MessageViewHolder) holder).voiceMessageButton.setImageResource(R.drawable.play_voice_white);
                    ((MessageViewHolder) holder).voiceMessageTimer.setText(formatDuration(currentMessage.getVoiceMessageDuration()));
                } else {
                    ((MessageViewHolder) holder).voiceMessageButton.setImageResource(R.drawable.pause_voice_white);
                    ((MessageViewHolder) holder).voiceMessageTimer.setText(formatDuration(currentMessage.getVoiceMessagePlayedTime()));
                }


                // Null when the voice file has not been saved locally; the click handler then
                // shows a toast instead of playing.
                Uri voiceUri = FileDownloader.getDownloadedUri(context, currentMessage.getVoiceMessage());

                ((MessageViewHolder) holder).voiceMessageButton.setOnClickListener(view -> onSelfVoiceClick(voiceUri, currentMessage, position, view));

            } else if (currentMessage.getMessageType() == 208) {

                // Same playback display as the outgoing voice row, with the dark icon variants
                // used by the incoming layout.
                if (currentMessage.getVoiceMessagePlayedTime() <= 0) {
                    ((MessageViewHolder) holder).voiceMessageButton.setImageResource(R.drawable.play_voice_black);
                    ((MessageViewHolder) holder).voiceMessageTimer.setText(formatDuration(currentMessage.getVoiceMessageDuration()));
                } else {
                    ((MessageViewHolder) holder).voiceMessageButton.setImageResource(R.drawable.pause_voice_black);
                    ((MessageViewHolder) holder).voiceMessageTimer.setText(formatDuration(currentMessage.getVoiceMessagePlayedTime()));
                }

                Uri voiceUri = FileDownloader.getDownloadedUri(context, currentMessage.getVoiceMessage());

                ((MessageViewHolder) holder).voiceMessageButton.setOnClickListener(view -> onOtherVoiceClick(voiceUri, currentMessage, position, view));

            } else if (currentMessage.getMessageType() == dateType) {
                // Date rows need only this one text; formatDate turns the raw date preview into a
                // relative label.
                String formattedDate = formatDate(currentMessage.getDatePreview());
                ((MessageViewHolder) holder).displayDate.setText(formattedDate);

            } else if (currentMessage.getMessageType() == 109) {

                ((MessageViewHolder) holder).fileName.setText(currentMessage.getTextMessage().replace("\n", "<br>"));

                ((MessageViewHolder) holder).fileSize.setText(currentMessage.getVideoMessage());

                ((MessageViewHolder) holder).fileContainer.setOnClickListener(view -> onSelfFileClick(currentMessage, view));

            } else if (currentMessage.getMessageType() == 209) {

                ((MessageViewHolder) holder).fileName.setText(currentMessage.getTextMessage().replace("\n", "<br>"));

                ((MessageViewHolder) holder).fileSize.setText(currentMessage.getVideoMessage());

                ((MessageViewHolder) holder).fileContainer.setOnClickListener(view -> onOtherFileClick(currentMessage, view));

            } else if (currentMessage.getMessageType() == 1010 || currentMessage.getMessageType() == 2010) {

                // The post picture field holds the story's JSON response. Until it is filled, the
                // row shows a spinner and asks the listener to load the story for this position;
                // once filled, the JSON decides between the story preview and the blank message.
                if (currentMessage.getPostPicture() != null && currentMessage.getPostPicture().length() != 0) {

                    ((MessageViewHolder) holder).storyProgressBar.setVisibility(View.GONE);
                    try {
                        JSONObject result = new JSONObject(currentMessage.getPostPicture());
                        // Only a result value of 1 shows the story; any other value shows the
                        // blank message. A missing "result" key throws and is caught below with
                        // the same outcome.
                        if (result.getInt("result") == 1) {

                            ((MessageViewHolder) holder).storyBlankMessage.setVisibility(View.GONE);

                            ((MessageViewHolder) holder).storyDisplayName.setText(result.getString("display_name"));

                            if (result.getString("display_picture").length() > 0) {
                                ImageLoader.with(context).setUrl("https://storage.example/media/compressed-display-picture/" + result.getString("display_picture")).setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).storyDisplayPicture);
                            } else {
                                ((MessageViewHolder) holder).storyDisplayPicture.setImageResource(R.drawable.default_profile);
                            }

                            ImageLoader.with(context).setUrl("https://storage.example/media/compressed-story/" + result.getString("story_image")).setPlaceholder(R.drawable.loading_image).into(((MessageViewHolder) holder).storyPicture);

                            // Parsed before any listener is attached, so if parsing fails the row
                            // shows the blank message and no story view becomes clickable.
                            final ArrayList<StoryData> finalStories = parseStoryData(result);

                            ((MessageViewHolder) holder).storyDisplayName.setOnClickListener(view -> onStoryHeaderClick(finalStories, view));

                            ((MessageViewHolder) holder).storyDisplayPicture.setOnClickListener(view -> onStoryAvatarClick(finalStories, view));

                            ((MessageViewHolder) holder).storyPicture.setOnClickListener(view -> onStoryImageClick(finalStories, view));

                            ((MessageViewHolder) holder).storyViewButton.setOnClickListener(view -> onStoryViewClick(finalStories, view));

                            ((MessageViewHolder) holder).storyBlankMessage.setVisibility(View.GONE);

                        } else {
                            ((MessageViewHolder) holder).storyBlankMessage.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MessageViewHolder) holder).storyBlankMessage.setVisibility(View.VISIBLE);
                    }

                } else {
                    ((MessageViewHolder) holder).storyProgressBar.setVisibility(View.VISIBLE);
                    ((MessageViewHolder) holder).storyBlankMessage.setVisibility(View.GONE);
                    // The position is the one being bound; the listener is expected to fill the
                    // message so a later bind takes the branch above.
                    listener.onStoryLoadRequested(position);
                }
            }


            // Read once here for the background checks that follow.
            int messageType = currentMessage.getMessageType();

            // ChatRoomActivityGroup.selectionMode is a static flag on the activity. It is read
            // separately from this adapter's own selectionMode field, so the two can differ, and
            // each click handler checks only one of them.
            if (ChatRoomActivityGroup.selectionMode) {
                // Only highlightable types get the selection tint from the activity's static flag;
                // the others keep whatever background they had.
                if (isHighlightable(messageType)) {
                    if (currentMessage.isSelected()) {
                        ((MessageViewHolder) holder).parent.setBackgroundColor(ContextCompat.getColor(context, R.color.transparentBlue));
                    } else {
                        ((MessageViewHolder) holder).parent.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            } else {
                if (isHighlightable(messageType)) ((MessageViewHolder) holder).parent.setBackgroundColor(Color.TRANSPARENT);
            }



            // This runs after the block above and sets parent's background for every row type, so
            // its choice is the one that shows: the bound position matching highlightPosition or a
            // selected message gets the dark or light highlight, and all other rows become
            // transparent.
            if (position == highlightPosition || currentMessage.isSelected) {
                if (chatSettings.isDarkMode()) ((MessageViewHolder) holder).parent.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_message_dark));
                else ((MessageViewHolder) holder).parent.setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_message_light));
            } else {
                ((MessageViewHolder) holder).parent.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stickers, deleted messages, posts, voice messages and date rows cannot be replied to;
     * everything else can, for example 105 gives true and 208 gives false.
     */
    private boolean isReplyable(int itemViewType) {
        return itemViewType != 204 && itemViewType != 104
                && itemViewType != 106 && itemViewType != 206
                && itemViewType != 107 && itemViewType != 207
                && itemViewType != 108 && itemViewType != 208
                && itemViewType != dateType;
    }


    /**
     * Excludes the same types as isReplyable, plus file rows and story rows, from the selection
     * tint.
     */
    private boolean isHighlightable(int itemViewType) {
        return itemViewType != 106 && itemViewType != 104 && itemViewType != 206 && itemViewType != 204
                && itemViewType != 107 && itemViewType != 207 && itemViewType != 108
                && itemViewType != 208 && itemViewType != dateType && itemViewType != 209
                && itemViewType != 109 && itemViewType != 1010 && itemViewType != 2010;
    }


    /**
     * Checks the adapter's own selection flag: in selection mode the tap selects the row through
     * the listener, otherwise it opens the image, which checks the same flag again.
     */
    private void onItemClick(int position, RecyclerView.ViewHolder holder, GroupChatMessage currentMessage, View view) {
        if (selectionMode) {

            if (listener != null) {
                listener.onRowSelected(position, ((MessageViewHolder) holder).parent);
            }

        } else {
            openImage(currentMessage.getImageMessage());
        }
    }


    /**
     * Always reports the long press to the listener, in or out of selection mode.
     */
    private boolean onItemLongClick(int position, View view) {

        if (listener != null) {
            listener.onItemLongPress(position);
        }
        // Returning true consumes the long press, so the view's click listener does not also fire
        // when the finger lifts.
        return true;
    }


    /**
     * Used by outgoing video rows; the opened name is the thumbnail in the image field, not the
     * video file.
     */
    private void onImageClick(GroupChatMessage currentMessage, View view) {
        openImage(currentMessage.getImageMessage());
    }


    /**
     * The incoming video counterpart of onImageClick, opening the same thumbnail name.
     */
    private void onImagePreviewClick(GroupChatMessage currentMessage, View view) {
        openImage(currentMessage.getImageMessage());
    }


    /**
     * The button is hidden as soon as the tap happens, before the listener reports any result.
     */
    private void onDownloadVideoClick(GroupChatMessage currentMessage, RecyclerView.ViewHolder holder, View view) {
        downloadVideo(currentMessage.getVideoMessage());
        ((MessageViewHolder) holder).downloadVideoButton.setVisibility(View.GONE);
    }


    /**
     * Both sticker handlers start the two-request lookup in openStickerDetail with the sticker's
     * name.
     */
    private void onStickerClick(GroupChatMessage currentMessage, View view) {
        openStickerDetail(currentMessage.getStickerMessage());
    }


    private void onStickerPreviewClick(GroupChatMessage currentMessage, View view) {
        openStickerDetail(currentMessage.getStickerMessage());
    }


    /**
     * Both post handlers pass the post id to openPostDetail, which ignores the tap in selection
     * mode.
     */
    private void onPostClick(GroupChatMessage currentMessage, View view) {
        openPostDetail(currentMessage.getPostId());
    }


    private void onPostPreviewClick(GroupChatMessage currentMessage, View view) {
        openPostDetail(currentMessage.getPostId());
    }


    /**
     * With a local file, a message not yet played hands the listener the file URI to prepare; one
     * with a positive played time only asks the listener to toggle playback. Without a local file
     * a long toast reports that the voice message is unavailable.
     */
    private void onSelfVoiceClick(Uri voiceUri, GroupChatMessage currentMessage, int position, View view) {
        if (voiceUri != null) {

            if (currentMessage.getVoiceMessagePlayedTime() <= 0) {

                listener.onVoiceFileReady(position, voiceUri.toString());

            } else {
                listener.onVoicePlay(position);
            }

        } else {
            CustomToast2.makeToast(context, context.getString(R.string.voice_message_not_available), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Reports the bubble's parent layout with the position so the listener can change its look
     * directly.
     */
    private void onRowClick(int position, RecyclerView.ViewHolder holder, View view) {
        if (listener != null) {
            listener.onRowSelected(position, ((MessageViewHolder) holder).parent);
        }
    }


    /**
     * Same decision as onSelfVoiceClick, for incoming voice rows.
     */
    private void onOtherVoiceClick(Uri voiceUri, GroupChatMessage currentMessage, int position, View view) {
        if (voiceUri != null) {

            if (currentMessage.getVoiceMessagePlayedTime() <= 0) {

                listener.onVoiceFileReady(position, voiceUri.toString());

            } else {
                listener.onVoicePlay(position);
            }

        } else {
            CustomToast2.makeToast(context, context.getString(R.string.voice_message_not_available), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Input is in milliseconds, truncated to whole seconds. 5000 gives "0:05", 42000 gives "0:42",
     * and 75000 gives 75 seconds, so one minute and 15 seconds, "1:15"; 61000 pads the seconds to
     * "1:01".
     */
    private String formatDuration(int duration) {
        int minutes, seconds;
        seconds = duration / 1000;
        if (seconds < 10) {
            return "0:0" + seconds;
        } else if (seconds < 60) {
            return "0:" + seconds;
        } else {
            minutes = seconds / 60;
            seconds = seconds % 60;
            return minutes + ":" + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
        }
    }


    /**
     * Checks the activity's static selection flag, not the adapter's field, before passing path,
     * display name and size text to the listener.
     */
    private void onSelfFileClick(GroupChatMessage currentMessage, View view) {

        if (!ChatRoomActivityGroup.selectionMode) listener.onFileOpen(currentMessage.getImageMessage(), currentMessage.getTextMessage().replace("\n", "<br>"), currentMessage.getVideoMessage());
    }


    /**
     * Same as onSelfFileClick, for incoming file rows.
     */
    private void onOtherFileClick(GroupChatMessage currentMessage, View view) {

        if (!ChatRoomActivityGroup.selectionMode) listener.onFileOpen(currentMessage.getImageMessage(), currentMessage.getTextMessage().replace("\n", "<br>"), currentMessage.getVideoMessage());
    }


    /**
     * All four story handlers start the player with the same one-element story list and then set a
     * slide-up transition, which needs the context to be an Activity or the cast throws.
     */
    private void onStoryHeaderClick(ArrayList storyList, View view) {
        context.startActivity(StoryPlayerActivity.createIntent(context, storyList, true, 0, 0));

        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }


    private void onStoryAvatarClick(ArrayList storyList, View view) {
        context.startActivity(StoryPlayerActivity.createIntent(context, storyList, true, 0, 0));

        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }


    private void onStoryImageClick(ArrayList storyList, View view) {
        context.startActivity(StoryPlayerActivity.createIntent(context, storyList, true, 0, 0));

        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }


    private void onStoryViewClick(ArrayList storyList, View view) {
        context.startActivity(StoryPlayerActivity.createIntent(context, storyList, true, 0, 0));

        ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }


    /**
     * Returning true consumes the long press, so the bubble's click does not also fire when the
     * finger lifts.
     */
    private boolean onBubbleLongClick(int position, View view) {
        if (listener != null) {
            listener.onItemLongPress(position);
        }
        return true;
    }


    /**
     * Layouts without a reply button never reach here, since the listener is attached only when
     * the button exists.
     */
    private void onReplyButtonClick(int position, View view) {
        if (listener != null) {
            listener.onReplyRequested(position);
        }
    }



    /**
     * Ignores selection mode: a tap on the avatar opens the profile either way.
     */
    private void onReplyAvatarClick(GroupChatMessage currentMessage, View view) {
        openSenderProfile(currentMessage);
    }


    /**
     * Attached to the message text so a long press on linked text reaches the listener instead of
     * being taken by the text view.
     */
    private boolean onTextLongClick(int position, View view) {
        if (listener != null) {
            listener.onItemLongPress(position);
        }
        return true;
    }


    /**
     * Same behaviour as onItemClick, used by outgoing image rows.
     */
    private void onSelfMediaClick(int position, RecyclerView.ViewHolder holder, GroupChatMessage currentMessage, View view) {
        if (selectionMode) {

            if (listener != null) {
                listener.onRowSelected(position, ((MessageViewHolder) holder).parent);
            }

        } else {
            openImage(currentMessage.getImageMessage());
        }
    }


    private boolean onSelfMediaLongClick(int position, View view) {
        if (listener != null) {
            listener.onItemLongPress(position);
        }
        return true;
    }


    /**
     * Hides the download button right after requesting the download, even when downloadImage
     * returns early in selection mode.
     */
    private void onDownloadPreviewClick(GroupChatMessage currentMessage, RecyclerView.ViewHolder holder, View view) {
        downloadImage(currentMessage.getImageMessage());
        ((MessageViewHolder) holder).downloadImageButton.setVisibility(View.GONE);
    }


    /**
     * Ignores taps in selection mode so marking rows cannot also open a post.
     */
    private void openPostDetail(String postId) {
        if (selectionMode) return;

        context.startActivity(PostDetailActivity.createIntentForPostId(context, postId));
    }


    /**
     * Passes the sender's id, name and picture name as extras; the animation flag suppresses the
     * window transition for the profile screen.
     */
    private void openSenderProfile(GroupChatMessage currentMessage) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", currentMessage.getSenderId());
        intent.putExtra("display_name", currentMessage.getSenderName());
        intent.putExtra("display_picture", currentMessage.getSenderPicture());
        context.startActivity(intent);
    }


    /**
     * First request: fetches the shop state with the stored purchase key; on success it saves the
     * coin count in the static field and only then requests the sticker itself, so the second step
     * always sees a fresh count. A failure at either step is printed and nothing opens.
     */
    private void openStickerDetail(String stickerNameUrl) {
        JsonRequestBuilder.create(context)
                .setUrl("https://api.example/app/apis/global/shop/shop_init.php")
                .addParam("purchase_key", new PurchasePrefs(context).getPurchaseKey())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // A response without "coin_count" throws before getStickerData runs,
                            // so the sticker screen never opens in that case.
                            COIN_COUNT = result.getInt("coin_count");
                            getStickerData(stickerNameUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        error.printStackTrace();
                    }
                }).send();
    }


    /**
     * Second request: looks the sticker up by its name and opens the detail screen with its id,
     * thumbnail, name, creator, price, ownership and the coin count from the first request.
     */
    private void getStickerData(String stickerNameUrl) {
        JsonRequestBuilder.create(context)
                .setUrl("https://api.example/app/apis/global/shop/get_sticker_data_by_name.php")
                .addParam("sticker_name_url", stickerNameUrl)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            try {
                                // Uses the context handed to the response listener, which shadows
                                // the adapter's field inside this callback.
                                Intent intent = new Intent(context, SestycStickerDetailActivity.class);
                                // Ownership is true only when the response gives exactly 1.
                                boolean stickerOwned = result.getInt("sticker_owned") == 1;
                                intent.putExtra("sticker_id", result.getString("sticker_id"));
                                intent.putExtra("sticker_thumbnail", result.getString("sticker_thumbnail"));
                                intent.putExtra("sticker_name", result.getString("sticker_name"));
                                intent.putExtra("sticker_creator", result.getString("sticker_creator"));
                                intent.putExtra("sticker_price", result.getInt("sticker_price"));
                                intent.putExtra("current_coin", COIN_COUNT);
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
                        error.printStackTrace();
                    }
                }).send();
    }


    /**
     * Returns early in selection mode; otherwise the viewer receives the chat room id and the file
     * name, which it resolves itself.
     */
    private void openImage(String imageFileName) {
        if (selectionMode) return;

        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("CHAT_TYPE", 1);
        intent.putExtra("CHAT_ROOM_ID", chatRoomId);
        intent.putExtra("IMAGE_URL", imageFileName);
        context.startActivity(intent);
    }


    /**
     * Maps each type code to its layout; any code not listed, such as one the server adds later,
     * gets the empty layout, whose holder then has every field null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                      int viewType) {
        View mView;

        if (viewType == selfTextType) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_text_message, parent, false);
        } else if (viewType == selfImageType) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_image_message, parent, false);
        } else if (viewType == selfVideoType) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_video_message, parent, false);
        } else if (viewType == 104) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_sticker_message, parent, false);
        } else if (viewType == 105) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_reply_message, parent, false);
        } else if (viewType == 106) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_message_delete, parent, false);
        } else if (viewType == 107) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_post_message, parent, false);
        } else if (viewType == 108) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_voice_message, parent, false);
        } else if (viewType == 109) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_file_message, parent, false);
        } else if (viewType == 1010) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_self_story_message, parent, false);
        } else if (viewType == 201) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_text_message, parent, false);
        } else if (viewType == 202) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_image_message, parent, false);
        } else if (viewType == 203) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_video_message, parent, false);
        } else if (viewType == 204) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_sticker_message, parent, false);
        } else if (viewType == 205) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_reply_message, parent, false);
        } else if (viewType == 206) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_message_delete, parent, false);
        } else if (viewType == 207) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_post_message, parent, false);
        } else if (viewType == 208) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_voice_message, parent, false);
        } else if (viewType == 209) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_file_message, parent, false);
        } else if (viewType == 2010) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_other_story_message, parent, false);
        } else if (viewType == 4101) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_forward_self_text_message, parent, false);
        } else if (viewType == 4102) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_forward_self_image_message, parent, false);
        } else if (viewType == 4103) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_forward_self_video_message, parent, false);
        } else if (viewType == 4201) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_forward_other_text_message, parent, false);
        } else if (viewType == 4202) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_forward_other_image_message, parent, false);
        } else if (viewType == 4203) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_forward_other_video_message, parent, false);
        } else if (viewType == dateType) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_display_date_item, parent, false);
        } else if (viewType == 302) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_note_message_item, parent, false);
        } else {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        }

        // All layouts share MessageViewHolder, which is why onBindViewHolder casts the holder and
        // null-checks optional views.
        return new MessageViewHolder(mView);
    }


    /**
     * Rebinds every row, since checkbox visibility and click behaviour depend on this flag in each
     * holder.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }


    /**
     * Redraws only the new row; a previously highlighted row keeps its colour until clearHighlight
     * or another bind redraws it.
     */
    public void setHighlightPosition(int position) {
        this.highlightPosition = position;
        notifyItemChanged(position);
    }

}
