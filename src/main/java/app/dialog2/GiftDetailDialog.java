/*
 * Shows a received gift: the sender's name after a heading string, the timestamp, the attached
 * message, and the gift image, which Glide loads from a media path with the gift file name
 * appended. Reply starts the gift-sending activity with the sender's id, name and picture as
 * extras. Close only dismisses.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Activities.SestycShop.SestycGiftActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

@SuppressLint("SetTextI18n")
public class GiftDetailDialog extends Dialog {
    private final Context context;
    /**
     * Each value is shown or forwarded as given; message must not be null because onCreate reads
     * its length.
     */
    private final String senderId, displayName, displayPicture, giftImage, message, timestamp;

    public GiftDetailDialog(Context context, String userId, String displayName, String displayPicture, String giftPicture, String message, String timestamp) {
        super(context);
        this.context = context;
        this.senderId = userId;
        this.displayName = displayName;
        this.displayPicture = displayPicture;
        this.giftImage = giftPicture;
        this.message = message;
        this.timestamp = timestamp;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Starts the gift activity with FRIEND_SELECTED set to true and the sender's id, name and
     * picture under USER_ID, DISPLAY_NAME and DISPLAY_PICTURE; this handler does not dismiss the
     * dialog.
     */
    private void onReplyClicked(View v) {
        Intent i = new Intent(context, SestycGiftActivity.class);
        i.putExtra("FRIEND_SELECTED", true);
        i.putExtra("USER_ID", senderId);
        i.putExtra("DISPLAY_NAME", displayName);
        i.putExtra("DISPLAY_PICTURE", displayPicture);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sestyc_gift_detail_dialog);

        TextView displayNameView = findViewById(R.id.display_name);
        TextView timestampView = findViewById(R.id.time_stamp);
        TextView titleView = findViewById(R.id.gift_title);
        TextView messageView = findViewById(R.id.gift_message);
        MaterialCardView replyButton = findViewById(R.id.reply_button);
        MaterialCardView closeButton = findViewById(R.id.close_button);
        ImageView giftPictureView = findViewById(R.id.gift_display);

        displayNameView.setText(context.getString(R.string.sestyc_gift_detail_title) + " " + displayName);
        timestampView.setText(timestamp);

        // An empty message hides the message heading and shows a stock no-message text instead, so
        // the message area never stays blank.
        if (message.length() > 0) {
            messageView.setText(message);
        } else {
            titleView.setVisibility(View.GONE);
            messageView.setText(context.getString(R.string.sestyc_gift_detail_no_message));
        }

        // giftImage is appended exactly as given, so it is expected to be a file name relative to
        // this gift path.
        Glide.with(context)
                .load("https://media.example/main/gift/" + giftImage)
                .into(giftPictureView);

        closeButton.setOnClickListener(this::onCloseClicked);
        replyButton.setOnClickListener(this::onReplyClicked);
    }
}
