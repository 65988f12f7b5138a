/*
 * Asks the user to confirm a profile-visit action, showing a caller-supplied title and message, up
 * to three thumbnails from the picture list and a count of the rest. Confirm and cancel each
 * report to the listener and then close. Tapping the thumbnail row reports onConfirm but leaves
 * the dialog open. onCreate sets the layout and buttons first and then calls loadPictures, which
 * needs the inflated views.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ImageLoader;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ProfileVisitDialog2 extends Dialog {
    /**
     * Each entry is a picture id appended to the compressed-picture path, and an empty entry means
     * no picture; the list must not be null because its size is read.
     */
    ArrayList<String> pictures;
    ProfileVisitListener listener;
    Context context;
    String title, message;

    public interface ProfileVisitListener {
        void onConfirm();
        void onCancel();
    }

    public ProfileVisitDialog2(Context context, String title, String message, ArrayList<String> pictures, ProfileVisitListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.listener = listener;
        this.pictures = pictures;
    }

    @SuppressLint("SetTextI18n")
    private void loadPictures() {
        // The whole row is clickable, not each image separately, so a tap anywhere on it confirms.
        LinearLayout container = findViewById(R.id.displayPictureContainer);
        container.setOnClickListener(this::onPictureContainerClicked);
        ImageView picture1 = findViewById(R.id.displayPicture1);
        ImageView picture2 = findViewById(R.id.displayPicture2);
        ImageView picture3 = findViewById(R.id.displayPicture3);
        TextView picture4 = findViewById(R.id.displayPicture4);

        // A slot is made visible only when the list reaches its position, so with a shorter list
        // the later slots stay as the layout defines them.
        if (pictures.size() > 0) {
            picture1.setVisibility(View.VISIBLE);
            if (pictures.get(0).length() > 0) {
                ImageLoader.with(context)
                        .setUrl("https://media.example/main/compressed-display-picture/" + pictures.get(0))
                        .into(picture1);
            } else {
                // An empty id gets the default drawable instead of a network load.
                picture1.setImageResource(R.drawable.default_profile);
            }
        }

        if (pictures.size() > 1) {
            picture2.setVisibility(View.VISIBLE);
            if (pictures.get(1).length() > 0) {
                ImageLoader.with(context)
                        .setUrl("https://media.example/main/compressed-display-picture/" + pictures.get(1))
                        .into(picture2);
            } else {
                picture2.setImageResource(R.drawable.default_profile);
            }
        }

        if (pictures.size() > 2) {
            picture3.setVisibility(View.VISIBLE);
            if (pictures.get(2).length() > 0) {
                ImageLoader.with(context)
                        .setUrl("https://media.example/main/compressed-display-picture/" + pictures.get(2))
                        .into(picture3);
            } else {
                picture3.setImageResource(R.drawable.default_profile);
            }
        }

        if (pictures.size() > 3) {
            // Only the first three pictures are drawn, and the fourth slot is text. With five
            // pictures, diff is 5 - 3 = 2 and the slot reads "2+".
            int diff = pictures.size() - 3;
            picture4.setVisibility(View.VISIBLE);
            picture4.setText(diff + "+");
        }
    }

    /**
     * Unlike onConfirmClicked, this does not dismiss, so the dialog stays on screen after the
     * listener runs.
     */
    private void onPictureContainerClicked(View v) {
        listener.onConfirm();
    }

    private void onConfirmClicked(View v) {
        listener.onConfirm();
        dismiss();
    }

    private void onCancelClicked(View v) {
        listener.onCancel();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_profile_visit);
        TextView titleView = findViewById(com.applovin.sdk.R.id.title);
        TextView messageView = findViewById(com.applovin.sdk.R.id.message);
        TextView confirmButton = findViewById(R.id.confirm);
        TextView cancelButton = findViewById(R.id.cancel);

        titleView.setText(title);
        messageView.setText(message);

        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);

        // Runs last because it looks up views that exist only after setContentView.
        loadPictures();
    }
}
