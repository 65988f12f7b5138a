/*
 * Shows a user's profile picture by loading a compressed and a full-size image for the same user
 * id into two separate image views. With an empty id it makes no request and shows the default
 * profile drawable instead.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import app.util.ImageLoader;

import com.daltetec.sestyc.R;

public class ProfilePictureDialog extends Dialog {
    Context context;
    private final String userId;

    public ProfilePictureDialog(Context context, String userId, boolean isCurrentUser) {
        super(context);
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests made after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_picture_dialog);
        ImageView compressedDp = findViewById(R.id.profilePictureLoad);
        ImageView uncompressedDp = findViewById(R.id.profilePicture);

        // An empty id means there is nothing to fetch, so only the full-size view is given the
        // default drawable and the compressed view keeps its layout state.
        if(userId.length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://media.example/main/compressed-display-picture/" + userId)
                    .into(compressedDp);
            ImageLoader.with(context)
                    .setUrl("https://media.example/main/display-picture/" + userId)
                    .into(uncompressedDp);
        } else {
            uncompressedDp.setImageResource(R.drawable.default_profile);
        }
    }
}
