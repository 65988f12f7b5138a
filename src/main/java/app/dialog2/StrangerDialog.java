/*
 * Tells the user that they and another person must follow each other before sending a private
 * message or gift. It shows both display pictures and text chosen by type. The signed-in user's
 * picture comes from UserPrefs and the other's from the constructor, and each loads with a
 * placeholder only when its id is non-empty. The action button calls the listener and closes,
 * while the close card only closes.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import java.util.Objects;

public class StrangerDialog extends Dialog {
    final Context context;
    final UserPrefs session;

    final ActionListener listener;

    /**
     * type selects the text. Only "message" and "gift" are handled; any other value, including
     * null, leaves the illustration, title and description as the layout defines them.
     */
    final String otherPicture, name, type;

    public StrangerDialog(Context context, String picture, String name, String type, ActionListener listener) {
        super(context);
        this.context = context;
        this.otherPicture = picture;
        this.name = name;
        this.type = type;
        this.listener = listener;
        this.session = new UserPrefs(context);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onActionClicked(View v) {
        // The callback runs before dismiss, so the listener acts while the dialog is still
        // showing.
        listener.onAction();
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog);

        MaterialCardView closeButton = findViewById(R.id.priv_msg_close_button);
        ImageView picture1 = findViewById(R.id.picture1);
        ImageView picture2 = findViewById(R.id.picture2);
        ImageView privMessageIllustration = findViewById(R.id.priv_msg_illustration);
        TextView privMessageTitle = findViewById(R.id.priv_msg_title);
        TextView privMessageDesc = findViewById(R.id.priv_msg_desc);
        MaterialCardView actionButton = findViewById(R.id.priv_msg_follow_btn);
        closeButton.setOnClickListener(this::onCloseClicked);

        // An empty stored picture skips the load, leaving picture1 as the layout sets it.
        if (session.getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://media.example/main/display-picture/" + session.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(picture1);
        }

        if (otherPicture.length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://media.example/main/display-picture/" + otherPicture)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(picture2);
        }

        // Objects.equals keeps a null type from throwing; a null type simply matches neither
        // branch.
        if (Objects.equals(type, "message")) {
            privMessageIllustration.setImageResource(R.drawable.woilo_message_strangers_illustration);
            privMessageTitle.setText(context.getString(R.string.private_message_title));
            // Joins the intro text, the you-and text, the name and the must-follow text with
            // single spaces.
            privMessageDesc.setText(context.getString(R.string.private_message_intro) + " " + context.getString(R.string.you_and) + " " + name + " " + context.getString(R.string.must_follow_each_other));
        } else if (Objects.equals(type, "gift")) {
            privMessageIllustration.setImageResource(R.drawable.woilo_gift_strangers_illustration);
            privMessageTitle.setText(context.getString(R.string.private_gift_title));
            // The name appears twice: once after the gift intro, then after a comma and the
            // you-and text.
            privMessageDesc.setText(context.getString(R.string.private_gift_intro) + " " + name + "" +
                    ", " + context.getString(R.string.you_and) + " " + name + " " + context.getString(R.string.must_follow_each_other));
        }
        actionButton.setOnClickListener(this::onActionClicked);
    }

    public interface ActionListener {
        void onAction();
    }
}
