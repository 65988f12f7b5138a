/*
 * Shows a full-screen birthday dialog in one of two modes, fixed when it is built. In chat mode it
 * congratulates another user, set through setChatUser, and its button opens a private chat with
 * that user. Otherwise it greets the current user, shows the gift set through setGiftInfo, and its
 * button swaps the greeting layout for the gift layout. onCreate reads the fields those setters
 * fill, so the right setter must be called before the dialog is shown. When the Lottie animation
 * ends, the main layout appears.
 */
package app.dialog2;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.LocaleUtils;
import app.util.UserPrefs;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthdayDialog extends Dialog {

    /**
     * A date string in yyyyMMdd form, read only outside chat mode.
     */
    private String date;
    private String imageUrl;
    private String indonesianMessage;
    private String englishMessage;
    /**
     * Set once from a primitive boolean, so it is never null when unboxed.
     */
    private final Boolean chatMode;
    private String displayName;
    private String displayPicture;
    private String userId;
    private final Context context;
    private SimpleDateFormat inputDateFormat;
    private SimpleDateFormat outputDateFormat;
    private final UserPrefs session;

    public BirthdayDialog(Context context, boolean chatMode) {
        super(context, R.style.DialogFullscreen);
        this.chatMode = chatMode;
        this.context = context;
        session = new UserPrefs(context);
    }

    /**
     * The text goes in without escaping, so any markup in a display name is read as HTML by
     * Html.fromHtml. Example: text "Hi" and color "#2E80EB" give <font color=#2E80EB>Hi</font>.
     */
    private String wrapInColorTag(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * layout1 is the greeting-buttons layout and layout2 the gift layout, both passed in from the
     * click lambda in onCreate.
     */
    private void onOpenGiftClick(LinearLayout layout1, LinearLayout layout2, View view) {
        if (chatMode) {
            Intent intent = new Intent(context, ChatRoomActivityPrivate.class);
            intent.putExtra("display_name", displayName);
            intent.putExtra("display_picture", displayPicture);
            intent.putExtra("user_id", userId);
            // An empty SHARED_TEXT extra is sent with the display name, picture and id of the chat
            // partner.
            intent.putExtra("SHARED_TEXT", "");
            context.startActivity(intent);

            dismiss();
        } else {
            layout1.setVisibility(View.GONE);
            // The greeting layout is hidden at once, and the gift layout appears 250 ms later
            // through ShowLayoutRunnable. The dialog stays open.
            new Handler().postDelayed(new ShowLayoutRunnable(this, layout2), 250);
        }
    }



    /**
     * Returns this so it can be chained with show(). Only chat mode reads these values, though
     * displayName also goes into the unused non-chat message.
     */
    public BirthdayDialog setChatUser(String displayName, String displayPicture, String userId) {
        this.displayName = displayName;
        this.displayPicture = displayPicture;
        this.userId = userId;

        return this;
    }

    /**
     * Returns this for chaining. Only the non-chat mode reads these fields.
     */
    public BirthdayDialog setGiftInfo(String date, String imageUrl, String indonesianMessage, String englishMessage) {
        this.imageUrl = imageUrl;
        this.date = date;
        this.englishMessage = englishMessage;
        this.indonesianMessage = indonesianMessage;

        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.birthday_animation_dialog);

        RelativeLayout closeButton = findViewById(R.id.closeButton);
        TextView title = findViewById(com.applovin.sdk.R.id.title);
        TextView contentText = findViewById(com.applovin.sdk.R.id.message);
        TextView openGiftText =  findViewById(R.id.openGift);
        TextView giftMessage = findViewById(R.id.giftMessage);
        ImageView giftPicture = findViewById(R.id.giftPicture);
        TextView giftDate = findViewById(R.id.giftDate);
        RelativeLayout openGiftButton = findViewById(R.id.buttonOpenGift);
        LottieAnimationView lottieAnimationView = findViewById(R.id.lottieAnimationView);
        LinearLayout mainLayout = findViewById(R.id.greetingMainLayout);
        LinearLayout buttonGreetingsLayout = findViewById(R.id.greetingsLayout);
        LinearLayout buttonGiftLayout = findViewById(R.id.giftLayout);

        // The yyyyMMdd input is shown as a day, a full month name and a year, formatted in the
        // device's default locale.
        inputDateFormat = new SimpleDateFormat("yyyyMMdd");
        outputDateFormat = new java.text.SimpleDateFormat("dd MMMM yyyy");

        // Date, message and picture share one try block, so an unparseable date also skips the
        // message and the picture.
        if (!chatMode) {
            try {
                Date date = inputDateFormat.parse(this.date);
                if (date != null) {
                    giftDate.setText(outputDateFormat.format(date));
                }

                // The Indonesian or English message is picked from the device locale through
                // LocaleUtils.isIndonesian.
                giftMessage.setText(LocaleUtils.isIndonesian(context)? indonesianMessage: englishMessage);
                Glide
                        .with(context)
                        .load(imageUrl)
                        .into(giftPicture);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // Only the end event matters: it hides the animation and shows the main layout. The other
        // callbacks are left empty.
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                lottieAnimationView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The greeting text is white in dark mode and dark gray otherwise. The name is always
        // blue.
        String greetColor = session.isDarkMode() ? "#ffffff": "#363636";
        String userColor = "#2E80EB";
        // Chat mode gives "<name> <birthday>!". Otherwise it is "<happy_birthday>, <own name> !",
        // with the greeting first, as set by titleHTML below.
        String greet = wrapInColorTag(chatMode ? context.getString(R.string.birthday) + "!":context.getString(R.string.happy_birthday) + ",", greetColor);
        String user = wrapInColorTag(chatMode ? displayName:session.getDisplayName() + " !", userColor);
        String titleHTML;

        titleHTML = chatMode ? user + " " + greet: greet + " " + user;
        title.setText(Html.fromHtml(titleHTML));

        // The invite text is built in both modes but shown only in chat mode. Its language follows
        // the same locale check as the gift message.
        String message = LocaleUtils.isIndonesian(context) ?"Yuk ucapin selamat & kasih kado untuk " + displayName + "~":"Let's wish " + displayName + " well and give them a gift~";
        contentText.setText(chatMode ? message: context.getString(R.string.birthday_message));
        openGiftText.setText(chatMode ? context.getString(R.string.send_wishes):context.getString(R.string.open_gift));

        closeButton.setOnClickListener(this::onCloseClick);
        // The lambda passes both button layouts so the click handler can swap them without keeping
        // them in fields.
        openGiftButton.setOnClickListener(view -> onOpenGiftClick(buttonGreetingsLayout, buttonGiftLayout, view));
    }
}
