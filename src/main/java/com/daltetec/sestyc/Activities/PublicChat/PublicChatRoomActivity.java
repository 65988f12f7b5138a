/*
 * Runs one public chat room: it loads the room's message history and ban state from the server,
 * shows messages in a list, and sends text, reply and sticker messages. Each outgoing message is
 * added to the shared messages list and drawn before the server answers; the success response then
 * writes the server id onto the first of this user's messages that has no id. onCreate builds
 * views, the incoming-message receiver, the listeners and the sticker panel before calling init,
 * and onPause and onResume unregister and re-register that receiver. When the activity resumes
 * after a pause, it reloads the history and the sticker tabs. A sticker chosen in the panel comes
 * back through onStickerSelected, and StickerListCallback fills the panel's tabs and pager through
 * the package-private sticker fields.
 */
package com.daltetec.sestyc.Activities.PublicChat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.PublicMessageAdapter;
import app.push.AnalyticsEvents;
import app.dialogs.ChatReportSheet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dialog3.PublicMessageDialog;
import app.adapter.StringPagerAdapter;
import app.sticker.StickerListFragment;
import app.util.Base64Utils;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.PublicChat.Models.ChatRoom;
import com.daltetec.sestyc.Activities.PublicChat.Models.PublicMessage;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicChatRoomActivity extends AppCompatActivity implements StickerListFragment.StickerSelectListener {

    /**
     * Room read from the launching Intent in onCreate; its id goes on every server request and
     * filters incoming broadcasts.
     */
    private ChatRoom chatRoom;
    private RecyclerView messageList;
    /**
     * Backing list handed to PublicMessageAdapter, so every add or clear here must be followed by
     * the matching notify call at the same index.
     */
    private ArrayList<PublicMessage> messages = new ArrayList<>();

    private EditText messageInput;
    private ImageView stickerButton;
    private RelativeLayout stickerInputContainer;
    /**
     * Package-private so StickerListCallback and the pager and tab listeners can reach these
     * sticker views directly.
     */
    RelativeLayout stickerStatusContainer;
    ViewPager stickerViewPager;
    TabLayout stickerTabLayout;
    /**
     * The list object given to StringPagerAdapter; StickerListCallback appends one id per
     * purchased sticker, so page i and tab i refer to the same sticker.
     */
    ArrayList<String> stickerIds = new ArrayList<>();
    StringPagerAdapter stickerPagerAdapter;
    private ImageView sendButton;

    private UserPrefs userSession;
    private PublicMessageAdapter messageAdapter;

    /**
     * Built once in createIncomingReceiver, then registered in each onResume and unregistered in
     * each onPause.
     */
    private BroadcastReceiver incomingMessageReceiver;

    /**
     * Stays false through the first onResume, because onCreate has already loaded the data; only a
     * resume that follows a pause reloads it.
     */
    private boolean wasPaused = false;

    private LinearLayout messageInputContainer;
    private LinearLayout bannedContainer;
    private LinearLayout blankContainer;
    private LottieAnimationView emptyAnimationView;

    private CardView replyPreviewContainer;
    private TextView repliedOwnerText;
    private TextView repliedText;
    private ImageView replyCancelButton;
    /**
     * Message the next send will quote; null means the next send is a plain text message. It is
     * set and cleared only through setReplyTarget.
     */
    private PublicMessage replyingTo;

    /**
     * Callbacks from the adapter's rows: replying, jumping to a quoted message, and opening the
     * long-press action dialog.
     */
    private PublicMessageAdapter.MessageClickListener messageActionListener = new PublicMessageAdapter.MessageClickListener() {
        @Override
        public void onReply(PublicMessage message) {
            setReplyTarget(message);
        }

        @Override
        public void scrollToReplied(PublicMessage message) {
            // Searches from the newest message backwards, so if an id appears more than once the
            // latest copy is the scroll target.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getMessageId() != null && messages.get(i).getMessageId().equals(message.getPublicReplyMessage().getRepliedMessageId())) {
                    // Scrolls only when a layout manager is attached and the list has rows; once a
                    // match is found the loop stops either way.
                    if (messageList.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
                        messageList.getLayoutManager().smoothScrollToPosition(messageList, null, i);
                    }
                    break;
                }
            }
        }

        @Override
        public void showMessageActions(PublicMessage message) {
            // The dialog's report and reply actions lead back into this activity; report opens a
            // bottom sheet and sends the reason to the server without a response listener.
            Dialog dialog = new PublicMessageDialog(PublicChatRoomActivity.this, message, new PublicMessageDialog.MessageActionListener() {
                @Override
                public void onReport(PublicMessage message) {
                    ChatReportSheet.create(PublicChatRoomActivity.this, message, new ChatReportSheet.ReportListener() {
                        @Override
                        public void onReport(PublicMessage message, String reportReason) {
                            // The toast shows right away and does not wait for the report request
                            // to finish.
                            CustomToast2.showToast(getApplicationContext(), message.getSenderUserName() + " " + getString(R.string.public_chat_user_reported));
                            JsonRequestBuilder.create(getApplicationContext())
                                    .setUrl("https://app.example/app/apis/global/public_chat/report_user.php")
                                    .addParam("reported_user_id", message.getSenderId())
                                    .addParam("report_reason", reportReason)
                                    .send();
                        }
                    }).show(getSupportFragmentManager());
                }

                @Override
                public void onCopy(PublicMessage message) {
                    String copyText = "";
                    // For types 101 and 201 the text is the message itself, and for 103 and 203 it
                    // is the reply object's own text. Any other type, such as a 102 sticker,
                    // leaves copyText empty, so an empty string is copied.
                    if (message.getMessageType() == 101 || message.getMessageType() == 201) {
                        copyText = message.getMessage();
                    } else if (message.getMessageType() == 103 || message.getMessageType() == 203) {
                        if (message.getPublicReplyMessage() != null) {
                            copyText = message.getPublicReplyMessage().getMessage();
                        }
                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Text Message", copyText);
                    clipboard.setPrimaryClip(clip);
                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.message_copied), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onReply(PublicMessage message) {
                    setReplyTarget(message);
                }
            });
            // The dialog is shown only when it has a window; the window's background is made
            // transparent first.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }
    };

    /**
     * Looks up the views and attaches an adapter over the shared messages list with a vertical
     * LinearLayoutManager. It has to run before setupListeners and init, which use these fields.
     */
    private void initViews() {
        messageList = findViewById(R.id.recyclerView);
        messageInput = findViewById(R.id.chatInputMessage);
        stickerButton = findViewById(R.id.chatInputSticker);
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);
        sendButton = findViewById(R.id.chatInputSend);
        stickerViewPager = findViewById(R.id.sticker_view_pager);
        messageInputContainer = findViewById(R.id.messageInputContainer);
        bannedContainer = findViewById(R.id.bannedContainer);
        blankContainer = findViewById(R.id.blankContainer);
        emptyAnimationView = findViewById(R.id.lottieAnimationView);
        replyPreviewContainer = findViewById(R.id.reply_preview_container);
        repliedOwnerText = findViewById(R.id.replied_owner);
        repliedText = findViewById(R.id.replied_text);
        replyCancelButton = findViewById(R.id.reply_cancel_button);
        messageAdapter = new PublicMessageAdapter(getApplicationContext(), messages, messageActionListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        messageList.setLayoutManager(linearLayoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setAdapter(messageAdapter);
    }

    /**
     * Waits 100 ms before scrolling to the last message, so the scroll happens after the touch
     * that started it has been handled.
     */
    private void scrollToLatestDelayed() {
        new Handler().postDelayed(() -> scrollToBottom(), 100);
    }

    /**
     * Builds the launch Intent with the room under the "chat_room" key, which onCreate reads back
     * with getSerializableExtra. FLAG_ACTIVITY_NEW_TASK lets a caller start it from a non-Activity
     * context.
     */
    public static Intent newIntent(Context context, ChatRoom chatRoom) {
        Intent intent = new Intent(context, PublicChatRoomActivity.class);
        intent.putExtra("chat_room", chatRoom);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Shows the status area with its spinner and hides the pager, then asks the server for the
     * user's purchased stickers. StickerListCallback handles the answer.
     */
    private void loadStickers() {
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerViewPager.setVisibility(View.GONE);
        // Turns the spinner on here; StickerListCallback turns it off again when the response
        // arrives, because the same call toggles it.
        toggleStickerLoading();
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/app/apis/global/shop/get_purchased_sticker_script.php")
                .setListener(new StickerListCallback(this))
                .send();
    }

    /**
     * Any exception from the scroll is printed and swallowed, so a failed scroll does not stop the
     * caller.
     */
    private void scrollToBottom() {
        try {
            messageList.smoothScrollToPosition(messages.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Flips the sticker panel between VISIBLE and GONE. A panel that is INVISIBLE is treated as
     * shown and becomes GONE.
     */
    private void toggleStickerPanel() {
        if (stickerInputContainer.getVisibility() == View.GONE) {
            stickerInputContainer.setVisibility(View.VISIBLE);
        } else {
            stickerInputContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the soft keyboard if a view has focus, then toggles the sticker panel after 100 ms, so
     * the two do not change at the same moment.
     */
    private void onStickerButtonClicked(View v) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        new Handler().postDelayed(() -> toggleStickerPanel(), 100);
    }

    private void onSendClicked(View v) {
        String message = messageInput.getText().toString();
        // A message that is a single space is not sent
        if (message.length() == 1) {
            if (!String.valueOf(message.charAt(0)).equals(" ")) {
                sendTextMessage(message);
                messageInput.setText("");
            }
        } else {
            // Every other length goes through this branch, including an empty string and text of
            // several spaces.
            sendTextMessage(message);
            messageInput.setText("");
        }
    }

    /**
     * Touching the input closes the sticker panel and scrolls to the newest message after a short
     * delay.
     */
    private boolean onMessageInputTouched(View v, MotionEvent event) {
        hideStickerPanel();
        scrollToLatestDelayed();
        // Returning false leaves the touch unconsumed, so the EditText still gets focus and moves
        // its cursor.
        return false;
    }

    private void onShopClicked(View v) {
        Intent intent = new Intent(PublicChatRoomActivity.this, SestycShopActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the tab icon for one sticker: an ImageView of 80 by 80 pixels with center crop, whose
     * image ImageLoader loads from the given URL.
     */
    View createStickerView(String stickerUrl) {
        ImageView stickerView = new ImageView(this);
        stickerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(80, 80);
        stickerView.setLayoutParams(layoutParams);
        ImageLoader.with(this).setUrl(stickerUrl).into(stickerView);
        return stickerView;
    }

    /**
     * Flips the sticker spinner between shown and hidden and always hides the empty-state title.
     * Calls must come in pairs, one before a load and one after it.
     */
    void toggleStickerLoading() {
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        TextView emptyText = findViewById(R.id.sticker_empty);
        emptyText.setVisibility(View.GONE);
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner and flips the empty title and message together. A second call with nothing
     * in between hides them again.
     */
    void showStickerEmpty() {
        TextView emptyText = findViewById(R.id.sticker_empty);
        TextView emptyTextMessage = findViewById(R.id.sticker_empty_message);
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        progressBar.setVisibility(View.GONE);
        if (emptyText.getVisibility() != View.VISIBLE) {
            emptyText.setVisibility(View.VISIBLE);
            emptyTextMessage.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            emptyTextMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the blank-room animation when no messages are left and stops it once there is at least
     * one. The isAnimating checks keep it from restarting or cancelling twice.
     */
    private void updateEmptyState() {
        if (messages.size() == 0) {
            blankContainer.setVisibility(View.VISIBLE);
            if (!emptyAnimationView.isAnimating()) {
                emptyAnimationView.playAnimation();
            }
        } else {
            blankContainer.setVisibility(View.GONE);
            if (emptyAnimationView.isAnimating()) {
                emptyAnimationView.cancelAnimation();
            }
        }
    }

    /**
     * Removes the old tabs and ids before loading again; otherwise each reload would add the
     * stickers a second time.
     */
    private void resetStickers() {
        stickerTabLayout.removeAllTabs();
        stickerIds.clear();
        loadStickers();
    }

    /**
     * Receives only local broadcasts with the "publicChatIncomingMessage" action; the receiver
     * then checks the room id.
     */
    private void registerIncomingReceiver() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(incomingMessageReceiver, new IntentFilter("publicChatIncomingMessage"));
    }

    /**
     * Adds the message to the list and scrolls to it first, then posts it to the server. The body
     * differs by reply state: without a reply target, the Base64 of the text is sent with type
     * 101; with one, a JSON object describing the quote is Base64-encoded and sent with type 103.
     */
    private void sendTextMessage(String message) {
        if (replyingTo == null) {
            // Non-reply messages
            PublicMessage publicMessage = PublicMessage.create(Base64Utils.encodeBase64(message), 101, userSession.getUserId(), userSession.getUserName());
            // The new entry has no server id yet; the success callback fills it in.
            messages.add(publicMessage);
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateEmptyState();
            if (messageList.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
                messageList.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
            }

            AnalyticsEvents.logMessageSent(
                    this,
                    "public_chat_message"
            );

            // The server gets the Base64 form of the raw text under message_base_64, and the type
            // is sent as the string "101".
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://app.example/app/apis/global/public_chat/send_message.php")
                    .addParam("room_id", chatRoom.getRoomId())
                    .addParam("message_base_64", Base64Utils.encodeBase64(message))
                    .addParam("message_type", String.valueOf(101))
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only a result of 1 carries a message_id; any other result leaves
                                // the local message as it is.
                                if (jsonObject.getInt("result") == 1) {
                                    String messageId = jsonObject.getString("message_id");
                                    // Example: if this user sends A and then B before either
                                    // answer comes back, the first response's id goes to A and the
                                    // second to B. Ids are matched by list order, not by which
                                    // request produced the response.
                                    for (int i = 0; i < messages.size(); i++) {
                                        PublicMessage nMessage = messages.get(i);
                                        if (nMessage.getMessageId() == null || nMessage.getMessageId().length() == 0) {
                                            // The first pending message of this user gets the new id
                                            if (nMessage.getSenderId() != null && nMessage.getSenderId().equals(userSession.getUserId())) {
                                                messages.get(i).setMessageId(messageId);
                                                messageAdapter.notifyItemChanged(i);
                                                updateEmptyState();
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {

                        }
                    })
                    .send();
        } else {
            // The local copy keeps the plain text and a link to the quoted message, while the
            // server gets the JSON form built below.
            PublicMessage publicMessage = PublicMessage.createReply(message, replyingTo, userSession.getUserId(), userSession.getUserName());
            messages.add(publicMessage);
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateEmptyState();
            if (messageList.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
                messageList.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
            }
            // Fields of the reply: the new text, the quoted message's id, its sender's name and
            // the quoted text.
            JSONObject replyMessage = new JSONObject();
            try {
                replyMessage.put("message", message);
                replyMessage.put("replied_message_id", replyingTo.getMessageId());
                replyMessage.put("replied_message_owner", replyingTo.getSenderUserName());
                // When the quoted message is itself a reply, the text stored for it is its reply
                // object's text rather than its outer message.
                if (replyingTo.getMessageType() == 103 ||
                        replyingTo.getMessageType() == 203) {
                    replyMessage.put("replied_message", replyingTo.getPublicReplyMessage().getMessage());
                } else {
                    replyMessage.put("replied_message", replyingTo.getMessage());
                }

                AnalyticsEvents.logMessageSent(
                        this,
                        "public_chat_message"
                );

                // The whole reply JSON is sent as one Base64 string, with type "103".
                JsonRequestBuilder.create(getApplicationContext())
                        .setUrl("https://app.example/app/apis/global/public_chat/send_message.php")
                        .addParam("room_id", chatRoom.getRoomId())
                        .addParam("message_base_64", Base64Utils.encodeBase64(replyMessage.toString()))
                        .addParam("message_type", String.valueOf(103))
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @Override
                            public void onSuccess(Context context, String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getInt("result") == 1) {
                                        String messageId = jsonObject.getString("message_id");
                                        for (int i = 0; i < messages.size(); i++) {
                                            PublicMessage nMessage = messages.get(i);
                                            if (nMessage.getMessageId() == null || nMessage.getMessageId().length() == 0) {
                                                // The first pending message of this user gets the new id
                                                if (nMessage.getSenderId() != null && nMessage.getSenderId().equals(userSession.getUserId())) {
                                                    messages.get(i).setMessageId(messageId);
                                                    messageAdapter.notifyItemChanged(i);
                                                    updateEmptyState();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Context context, VolleyError error) {

                            }
                        })
                        .send();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after both branches, so the reply preview closes after every send, including one
        // that failed to build its JSON.
        setReplyTarget(null);
    }

    /**
     * Appends pushed messages for this room to the end of the list and jumps to them without
     * animation.
     */
    private void createIncomingReceiver() {
        incomingMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    // The broadcast must carry a "room_id" extra equal to this room's id; messages
                    // for other rooms are ignored.
                    if (intent.getAction().equals("publicChatIncomingMessage")
                            && intent.getStringExtra("room_id").equals(chatRoom.getRoomId())) {
                        PublicMessage message = PublicMessage.fromIntent(intent);
                        messages.add(message);
                        messageAdapter.notifyItemInserted(messages.size() - 1);
                        updateEmptyState();
                        if (messageList.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
                            messageList.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    }
                }
            }
        };
    }

    /**
     * Wires the sticker button, the send button, touches on the input, text changes that show or
     * hide the send button, and the button that cancels a reply.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        stickerButton.setOnClickListener(this::onStickerButtonClicked);
        sendButton.setOnClickListener(this::onSendClicked);

        messageInput.setOnTouchListener(this::onMessageInputTouched);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed text shows the send button and closes the sticker panel; clearing the
                // input hides the send button again.
                if (s.toString().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    hideStickerPanel();
                    s.toString();
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        replyCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReplyTarget(null);
            }
        });
    }

    /**
     * Sizes the sticker panel to half of what is left after 100 pixels are taken from the display
     * height. For example, a height of 1920 gives (1920 - 100) / 2 = 910 pixels. It then attaches
     * the pager adapter to stickerIds and starts the first load.
     */
    private void setupStickerPanel() {
        TextView shopButton = findViewById(R.id.shop_button);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        findViewById(R.id.stickerInputContainer).getLayoutParams().height = (height - 100) / 2;
        stickerTabLayout = findViewById(R.id.sticker_tab);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);
        stickerViewPager = findViewById(R.id.sticker_view_pager);
        // The adapter is created over stickerIds while the list is still empty;
        // StickerListCallback fills the list and then calls notifyDataSetChanged.
        stickerPagerAdapter = new StringPagerAdapter(getSupportFragmentManager(), stickerIds);
        stickerViewPager.setAdapter(stickerPagerAdapter);
        loadStickers();
        shopButton.setOnClickListener(this::onShopClicked);
    }

    /**
     * Only hides the panel, unlike toggleStickerPanel.
     */
    private void hideStickerPanel() {
        stickerInputContainer.setVisibility(View.GONE);
    }

    /**
     * Called by the sticker fragment with the chosen id. The flow matches a plain text send,
     * except that the type is 102 and the Base64 of the sticker id is both shown locally and sent.
     */
    @Override
    public void onStickerSelected(String stickerId) {
        // Send sticker
        stickerInputContainer.setVisibility(View.GONE);

        PublicMessage publicMessage = PublicMessage.create(Base64Utils.encodeBase64(stickerId), 102, userSession.getUserId(), userSession.getUserName());
        messages.add(publicMessage);
        messageAdapter.notifyItemInserted(messages.size() - 1);
        updateEmptyState();
        if (messageList.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageList.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        AnalyticsEvents.logMessageSent(
                this,
                "public_chat_message"
        );

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/app/apis/global/public_chat/send_message.php")
                .addParam("room_id", chatRoom.getRoomId())
                .addParam("message_base_64", Base64Utils.encodeBase64(stickerId))
                .addParam("message_type", String.valueOf(102))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("result") == 1) {
                                String messageId = jsonObject.getString("message_id");
                                for (int i = 0; i < messages.size(); i++) {
                                    PublicMessage nMessage = messages.get(i);
                                    if (nMessage.getMessageId() == null || nMessage.getMessageId().length() == 0) {
                                        // The first pending message of this user gets the new id
                                        if (nMessage.getSenderId() != null && nMessage.getSenderId().equals(userSession.getUserId())) {
                                            messages.get(i).setMessageId(messageId);
                                            messageAdapter.notifyItemChanged(i);
                                            updateEmptyState();
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                })
                .send();
    }

    /**
     * Sets or clears the reply target and keeps the preview bar in step with it. For a quoted
     * message of type 103 or 203, the preview shows the reply object's text; if that object is
     * null, the target is dropped and the bar hidden, so the next send goes out as a plain
     * message.
     */
    private void setReplyTarget(PublicMessage message) {
        replyingTo = message;
        if (replyingTo != null) {
            replyPreviewContainer.setVisibility(View.VISIBLE);
            repliedOwnerText.setText(replyingTo.getSenderUserName());
            if (replyingTo.getMessageType() == 103 ||
                    replyingTo.getMessageType() == 203) {
                if (replyingTo.getPublicReplyMessage() != null) {
                    repliedText.setText(replyingTo.getPublicReplyMessage().getMessage());
                } else {
                    replyingTo = null;
                    replyPreviewContainer.setVisibility(View.GONE);
                }
            } else {
                repliedText.setText(replyingTo.getMessage());
            }
        } else {
            replyPreviewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, which is needed for it to affect the views
        // that are created.
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_chat_room);

        ((ImageView)findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackClicked);

        userSession = new UserPrefs(getApplicationContext());
        // The extra must be present, because getRoomName and every later request use chatRoom.
        chatRoom = (ChatRoom) getIntent().getSerializableExtra("chat_room");

        ((TextView)findViewById(R.id.actionBarTitle)).setText(chatRoom.getRoomName());

        // initViews must come first, because the listener, receiver and sticker setup all use the
        // views it looks up.
        initViews();
        createIncomingReceiver();
        setupListeners();
        setupStickerPanel();
        init();
    }

    /**
     * Asks the server for the room's messages and the user's ban state. If the result is not 1,
     * the JSON cannot be parsed, or the network fails, the user sees a connection warning and the
     * activity finishes.
     */
    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/app/apis/global/public_chat/chat_room_init.php")
                .addParam("room_id", chatRoom.getRoomId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("result") == 1) {
                                // Clears the list first, so a reload after a pause replaces the
                                // history instead of adding it again.
                                messages.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("message_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject messageObject = jsonArray.getJSONObject(i);
                                    PublicMessage publicMessage = PublicMessage.fromJson(messageObject, userSession.getUserId());
                                    messages.add(publicMessage);
                                }
                                // A full refresh is needed because the whole list was replaced,
                                // not just a single row.
                                messageAdapter.notifyDataSetChanged();
                                updateEmptyState();
                                if (messageList.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
                                    messageList.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
                                }

                                // Check if the user is banned
                                int isBanned = jsonObject.getInt("is_banned");
                                // A value of 1 hides the input bar and shows the banned notice.
                                // INVISIBLE keeps the bar's space in the layout.
                                if (isBanned == 1) {
                                    // User is banned
                                    messageInputContainer.setVisibility(View.INVISIBLE);
                                    bannedContainer.setVisibility(View.VISIBLE);
                                } else {
                                    messageInputContainer.setVisibility(View.VISIBLE);
                                    bannedContainer.setVisibility(View.GONE);
                                }
                            } else {
                                CustomToast2.showConnectionWarning(context);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.showConnectionWarning(context);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showConnectionWarning(context);
                        finish();
                    }
                })
                .send();
    }

    /**
     * Tells the server the user left the room; no listener is attached, so the result is not
     * checked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/app/apis/global/public_chat/exit_chat_room.php")
                .addParam("room_id", chatRoom.getRoomId())
                .send();
    }

    /**
     * Stops receiving broadcasts while the activity is in the background and marks it for a reload
     * on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(incomingMessageReceiver);
        wasPaused = true;
    }

    /**
     * Registers the receiver again on every resume, including the first one; after a pause it also
     * reloads the history and the stickers.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerIncomingReceiver();
        if (wasPaused) {
            init();
            resetStickers();
        }
        wasPaused = false;
    }
}
