/*
 * Shows a titleless dialog for one user held in a LocationObjects, with the name, @username,
 * distance, profile picture and a verified badge. setData must be called before the dialog is
 * shown, because onCreate reads the location at once. The showChatButton flag picks the main
 * button's action: open a private chat or open the user's profile. In chat mode a hand button
 * toggles a card of five emojis, and tapping one opens the chat with that emoji as shared text.
 * Every intent carries the user id, display name and picture as extras.
 */
package app.nearby;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Activities.NearbyPeople.LocationObjects;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NearbyPeopleDialog extends Dialog {
    final Context context;

    private CircleImageView displayPicture;

    private ImageView verifiedBadge;

    private RelativeLayout closeButton;
    private LocationObjects location;

    private TextView displayName;
    private TextView displayUserName;
    private TextView displayDistance;

    private RelativeLayout buttonDialog;
    private TextView buttonText;
    private RelativeLayout handButton;

    // Emojis
    private TextView emoji1;
    private TextView emoji2;
    private TextView emoji3;
    private TextView emoji4;
    private TextView emoji5;
    private CardView emojiContainer;

    /**
     * Starts false; the first hand click sets it true and shows the card, and the next click hides
     * it again.
     */
    private boolean emojiExpanded = false; // Used to track if emoji container is open or close.

    /**
     * Set only through setData; setupButton reads it to choose between the chat and profile
     * actions.
     */
    private boolean showChatButton;


    public NearbyPeopleDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Binds the data of {@link #location} to the main views of the dialog.
     */
    private void bindLocation() {
        displayName.setText(location.getDisplayName());
        displayUserName.setText("@" + location.getUserName());

        // Divides by 1000 as a float and swaps the dot for a comma, so 1500 becomes "1.5" and then
        // "1,5".
        String distance = String.valueOf(location.getDistance() / 1000.0F);
        displayDistance.setText(distance.replace(".", ","));

        // An empty picture name falls back to the default drawable; otherwise the name is appended
        // to a fixed storage path and loaded with a loading placeholder.
        if (location.getDisplayPicture().length() > 0) {
            String URL = "https://storage.example/app-main/compressed-display-picture/" + location.getDisplayPicture();
            ImageLoader.with(this.context).setUrl(URL).setPlaceholder(R.drawable.loading_image).into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }
    }

    private void onCloseClick(View v) {
        this.dismiss();
    }

    private void toggleEmojis(View v) {
        emojiExpanded = !emojiExpanded;
        // Visibility always follows the flag, so the flag and the card stay in step as long as
        // only this method changes them.
        setViewVisible(emojiContainer, emojiExpanded);
    }

    private void openChat(View v) {
        // A fresh intent is built on each click from the current location, unlike the emoji
        // intent, which is built once.
        Intent in = new Intent(this.context, ChatRoomActivityPrivate.class);
        in.putExtra("display_name", this.location.getDisplayName());
        in.putExtra("display_picture", this.location.getDisplayPicture());
        in.putExtra("user_id", this.location.getUserId());

        this.context.startActivity(in);
    }

    private void openProfile(View v) {
        final Intent intent = new Intent(this.context, OtherProfileActivity.class);
        // setFlags replaces any flags already on the intent, here leaving only the no-animation
        // flag so the profile opens without a transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("user_id", this.location.getUserId());
        intent.putExtra("display_name", this.location.getDisplayName());
        intent.putExtra("display_picture", this.location.getDisplayPicture());

        this.context.startActivity(intent);
    }

    private void setupButton() {
        // Chat mode: the hand button is shown and toggles the emoji card, and the main button
        // opens the chat.
        if (showChatButton) {
            buttonText.setText(context.getString(R.string.nearby_button_chat_me));

            handButton.setVisibility(View.VISIBLE);
            // Set events
            handButton.setOnClickListener(this::toggleEmojis);

            buttonDialog.setOnClickListener(this::openChat);
        } else {
            // Profile mode: the hand is hidden and gets no listener, so the emoji card cannot be
            // toggled.
            handButton.setVisibility(View.GONE);
            buttonText.setText(context.getString(R.string.open_profile));
            buttonDialog.setOnClickListener(this::openProfile);
        }

    }

    /**
     * Each shareEmojiN puts its own view's text under "SHARED_TEXT" on the one shared intent and
     * starts it; each click overwrites the previous extra before starting.
     */
    private void shareEmoji1(Intent intent, View v) {
        intent.putExtra("SHARED_TEXT", emoji1.getText());
        this.context.startActivity(intent);
    }
    private void shareEmoji2(Intent intent, View v) {
        intent.putExtra("SHARED_TEXT", emoji2.getText());
        this.context.startActivity(intent);
    }
    private void shareEmoji3(Intent intent, View v) {
        intent.putExtra("SHARED_TEXT", emoji3.getText());
        this.context.startActivity(intent);
    }
    private void shareEmoji4(Intent intent, View v) {
        intent.putExtra("SHARED_TEXT", emoji4.getText());
        this.context.startActivity(intent);
    }

    private void shareEmoji5(Intent intent, View v) {
        intent.putExtra("SHARED_TEXT", emoji5.getText());
        this.context.startActivity(intent);
    }

    private void setupEmojis() {
        // The code points are above U+FFFF, so Character.toChars returns a two-char surrogate pair
        // and new String joins them into one character.
        emoji1.setText(new String(Character.toChars(0x1F60D)));
        emoji2.setText(new String(Character.toChars(0x1F602)));
        emoji3.setText(new String(Character.toChars(0x1F625)));
        emoji4.setText(new String(Character.toChars(0x1F44B)));
        emoji5.setText(new String(Character.toChars(0x1F499)));

        // Built once and captured by all five listeners, so its user extras reflect the location
        // at setup time; a later setData does not change them.
        Intent intent = new Intent(this.context, ChatRoomActivityPrivate.class);
        intent.putExtra("display_name", this.location.getDisplayName());
        intent.putExtra("display_picture", this.location.getDisplayPicture());
        intent.putExtra("user_id", this.location.getUserId());

        // Set events
        emoji1.setOnClickListener(v -> {
            shareEmoji1(intent, v);
        });
        emoji2.setOnClickListener(v -> {
            shareEmoji2(intent, v);
        });
        emoji3.setOnClickListener(v -> {
            shareEmoji3(intent, v);
        });
        emoji4.setOnClickListener(v -> {
            shareEmoji4(intent, v);
        });
        emoji5.setOnClickListener(v -> {
            shareEmoji5(intent, v);
        });
    }

    /**
     * Sets the location to show and whether the chat button is offered.
     */
    public NearbyPeopleDialog setData(LocationObjects location, boolean showChatButton) {
        this.location = location;
        this.showChatButton = showChatButton;
        return this;
    }

    /**
     * Shorthand for setting view visibility between {@link View#GONE} and {@link View#VISIBLE}
     *
     * @param view        View to hide or show depending on value set in isVisible.
     * @param isVisible   Depending on false/true, pass the signal to hide or show the view.
     */
    private void setViewVisible(CardView view, boolean isVisible) {
        if (isVisible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.nearby_people_dialog);

        // Assigning main views on the dialog
        this.displayPicture = findViewById(R.id.displayPicture);
        this.verifiedBadge = findViewById(R.id.verified_badge);

        this.closeButton = findViewById(R.id.closeButton);

        // Assigning views for content of dialog
        this.displayName = findViewById(R.id.displayName);
        this.displayUserName = findViewById(R.id.displayUserName);
        this.displayDistance = findViewById(R.id.displayDistance);

        // Reads location right away, so setData must have run before onCreate.
        if (location.isVerified()) {
            this.verifiedBadge.setVisibility(View.VISIBLE);
        } else {
            verifiedBadge.setVisibility(View.GONE);
        }

        // Runs after the name, username and distance views are found, since bindLocation writes
        // into them.
        bindLocation();

        // Assigning views for button dialog
        buttonDialog = findViewById(R.id.buttonDialog);
        buttonText = findViewById(R.id.textButtonDialog);
        handButton = findViewById(R.id.hand);
        emojiContainer = findViewById(R.id.emojiContainer);

        // setupButton uses buttonDialog, buttonText and handButton, so it must follow their
        // lookups.
        setupButton();

        // Assigning emojis
        emoji1 = findViewById(R.id.emoji1);
        emoji2 = findViewById(R.id.emoji2);
        emoji3 = findViewById(R.id.emoji3);
        emoji4 = findViewById(R.id.emoji4);
        emoji5 = findViewById(R.id.emoji5);

        // setupEmojis needs all five emoji views found just above and the location for the chat
        // extras.
        setupEmojis();

        closeButton.setOnClickListener(this::onCloseClick);
    }
}
