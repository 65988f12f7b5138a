/*
 * Shows a five-star rating dialog and passes the result to a ReviewCallback. Each star tap calls
 * setRating, which fills the stars up to the rating and refreshes the submit button. The submit
 * button does nothing until a rating above zero is chosen. On submit a rating of 4 or 5 calls
 * onSkip and 1 to 3 calls onClose, then the dialog closes. Skip and close dismiss without calling
 * the callback.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.UserPrefs;

import com.daltetec.sestyc.R;

import app.dialogs.ReviewCallback;

public class RatingDialog extends Dialog {

    /**
     * 0 means no choice yet. The star handlers only ever set 1 to 5.
     */
    private int rating = 0;
    /**
     * Created in onCreate, so updateSubmitButton must not run before onCreate.
     */
    UserPrefs session;
    final ReviewCallback listener;
    final Context context;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;
    private RelativeLayout submitButton;

    public RatingDialog(Context context, ReviewCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    // Submitting is only possible once a rating has been chosen
    private void updateSubmitButton() {
        // Any chosen rating gives the solid blue look and connects the real submit handler.
        if (rating > 0) {
            submitButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_blue_radius_50dp));
            submitButton.setOnClickListener(this::onSubmitClick);
        } else {
            // Before a rating, the look depends on the theme. A do-nothing listener replaces any
            // earlier one, so taps have no effect.
            if (session.isDarkMode()) {
                submitButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_gray_hard_radius_20dp));
                submitButton.setOnClickListener(RatingDialog::onNoOpClick);
            } else {
                submitButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_soft_blue_radius_20dp));
                submitButton.setOnClickListener(RatingDialog::onNoOpClick);
            }
        }
    }

    private String wrapInColorTag(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    private static void onNoOpClick(View view) {

    }

    private void onSubmitClick(View view) {
        // A high rating goes on to the Play Store sheet, a low one to the feedback sheet.
        if ( rating >= 4) {
            // Example: 4 or 5 stars call onSkip and 1 to 3 call onClose. A rating of 0 never gets
            // here because the button is inert.
            listener.onSkip();
        } else {
            listener.onClose();
        }

        // Dismisses only after the callback, so the callback runs while the dialog is still
        // showing.
        dismiss();
    }

    private void onSkipClick(View view) {
        dismiss();
    }

    private void onFirstStarClick(View view) {
        setRating(1);
    }

    private void onSecondStarClick(View view) {
        setRating(2);
    }

    private void onThirdStarClick(View view) {
        setRating(3);
    }

    private void onFourthStarClick(View view) {
        setRating(4);
    }

    private void onFifthStarClick(View view) {
        setRating(5);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Star i is filled exactly when rating >= i. Example: rating 3 fills stars 1 to 3 and empties
     * 4 and 5, so picking a lower rating clears the higher stars.
     */
    private void setRating(int rating) {
        this.rating = rating;

        if (rating >= 1) {
            starOne.setImageResource(R.drawable.star);
        } else {
            starOne.setImageResource(R.drawable.star_empty);
        }

        if (rating >= 2) {
            starTwo.setImageResource(R.drawable.star);
        } else {
            starTwo.setImageResource(R.drawable.star_empty);
        }

        if (rating >= 3) {
            starThree.setImageResource(R.drawable.star);
        } else {
            starThree.setImageResource(R.drawable.star_empty);
        }

        if (rating >= 4) {
            starFour.setImageResource(R.drawable.star);
        } else {
            starFour.setImageResource(R.drawable.star_empty);
        }

        if (rating >= 5) {
            starFive.setImageResource(R.drawable.star);
        } else {
            starFive.setImageResource(R.drawable.star_empty);
        }

        updateSubmitButton();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.request_review_dialog_v2);
        // Must come before updateSubmitButton below, which reads the dark-mode setting from
        // session.
        session = new UserPrefs(context);

        submitButton =  findViewById(R.id.buttonSubmit);
        RelativeLayout skipButton = findViewById(R.id.buttonSkip);
        RelativeLayout closeButton = findViewById(R.id.closeButton);
        TextView titleText = findViewById(com.applovin.sdk.R.id.title);
        starOne = findViewById(R.id.star1);
        starTwo = findViewById(R.id.star2);
        starThree = findViewById(R.id.star3);
        starFour = findViewById(R.id.star4);
        starFive = findViewById(R.id.star5);

        String greetColor = session.isDarkMode() ? "#ffffff": "#363636";
        String userColor = "#2E80EB";
        String greet = wrapInColorTag(context.getString(R.string.request_review_title), greetColor);
        String user = wrapInColorTag(session.getDisplayName(), userColor);
        // The title is the review greeting, the user's name in blue, then " !", with the greeting
        // color chosen by theme.
        String titleHTML = greet + " " + user + " !";

        titleText.setText(Html.fromHtml(titleHTML));
        skipButton.setOnClickListener(this::onSkipClick);
        // Starts in the inert state because rating is still 0.
        updateSubmitButton();
        starOne.setOnClickListener(this::onFirstStarClick);
        starTwo.setOnClickListener(this::onSecondStarClick);
        starThree.setOnClickListener(this::onThirdStarClick);
        starFour.setOnClickListener(this::onFourthStarClick);
        starFive.setOnClickListener(this::onFifthStarClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }
}
