/*
 * Shows a dialog whose title greets the current user by display name, with the greeting colored by
 * theme. The done and close buttons both just dismiss it, and no caller is told which one was
 * used.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.UserPrefs;

import com.daltetec.sestyc.R;

public class SubmittedRatingDialog extends Dialog {

    final Context context;

    public SubmittedRatingDialog(Context context) {
        super(context);
        this.context = context;
    }

    private String wrapInColorTag(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onDoneClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.submited_request_review_dialog_v2);
        // Read only to pick the theme color and get the display name for the title.
        UserPrefs session = new UserPrefs(context);

        // The done button uses the layout's buttonSubmit id.
        RelativeLayout doneButton =  findViewById(R.id.buttonSubmit);
        TextView titleText = findViewById(com.applovin.sdk.R.id.title);
        RelativeLayout closeButton = findViewById(R.id.closeButton);

        String greetColor = session.isDarkMode() ? "#ffffff": "#363636";
        String userColor = "#2E80EB";
        String greet = wrapInColorTag(context.getString(R.string.finish_request_review_title), greetColor);
        String user = wrapInColorTag(session.getDisplayName(), userColor);
        // Example title form: "<finish greeting> <name> !", with the name in blue and parsed as
        // HTML below.
        String titleHTML = greet + " " + user + " !";

        titleText.setText(Html.fromHtml(titleHTML));
        closeButton.setOnClickListener(this::onCloseClick);
        doneButton.setOnClickListener(this::onDoneClick);
    }
}
