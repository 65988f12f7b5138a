/*
 * Shows a titleless dialog from a fixed layout with two buttons. One dismisses the dialog, and the
 * other starts FriendRecommendationActivity using the context passed to the constructor. All view
 * lookups and click listeners are set up in onCreate.
 */
package app.nearby;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.daltetec.sestyc.Activities.FriendRecommendation.FriendRecommendationActivity;
import com.daltetec.sestyc.R;

public class EmptyNearbyPeopleDialog extends Dialog {
    final Context context;

    private RelativeLayout closeButton;
    private RelativeLayout buttonDialog;

    public EmptyNearbyPeopleDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void onCloseClick(View v) {
        this.dismiss();
    }

    /**
     * The dialog is not dismissed here, so it stays open behind the started activity; only the
     * close button dismisses it.
     */
    private void onFindFriendsClick(View v) {
        final Intent intent = new Intent(this.context, FriendRecommendationActivity.class);

        this.context.startActivity(intent);
    }

    private void setupButton() {
        buttonDialog.setOnClickListener(this::onFindFriendsClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.empty_nearby_people_dialog);

        // Assigning main views on the dialog
        this.closeButton = findViewById(R.id.closeButton);

        // Assigning views for button dialog
        buttonDialog = findViewById(R.id.buttonDialog);

        // Needs buttonDialog assigned just above, or the listener call would fail on a null view.
        setupButton();

        closeButton.setOnClickListener(this::onCloseClick);
    }
}
