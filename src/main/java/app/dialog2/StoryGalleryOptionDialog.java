/*
 * Lets the user choose between picking an image or a video from the gallery, reports the choice to
 * the hosting context and then closes. Back presses and outside touches cannot close the dialog,
 * so the close card and the two options are the only ways out. The option cards' stroke color is
 * one of two values chosen by darkMode.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public class StoryGalleryOptionDialog extends Dialog {

    public interface GalleryOptionListener {
        void onImageGallery();
        void onVideoGallery();
    }

    /**
     * Cast from the constructor's context, so the host must implement GalleryOptionListener or the
     * constructor throws ClassCastException.
     */
    public final GalleryOptionListener listener;

    boolean darkMode;

    public StoryGalleryOptionDialog(Context context, boolean darkMode) {
        super(context);
        listener = (GalleryOptionListener) context;
        this.darkMode = darkMode;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onImageGalleryClicked(View v) {
        listener.onImageGallery();
        dismiss();
    }

    private void onVideoGalleryClicked(View v) {
        listener.onVideoGallery();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_gallery_option_dialog);
        CardView closeButton = findViewById(R.id.close_dialog_media);
        LinearLayout imageGallery = findViewById(R.id.imageGallery);
        LinearLayout videoGallery = findViewById(R.id.videoGallery);
        MaterialCardView imageButton = findViewById(R.id.image_button_media);
        MaterialCardView videoButton = findViewById(R.id.video_button_media);

        // With cancel disabled, back presses and outside touches do nothing, so every close goes
        // through one of the click handlers here.
        setCancelable(false);
        // Replaces the default window background with a transparent one, so only the layout's own
        // views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only the stroke colors change with darkMode; the click targets are the imageGallery and
        // videoGallery rows, not these cards.
        if (!darkMode) {
            imageButton.setStrokeColor(Color.parseColor("#F2F2F2"));
            videoButton.setStrokeColor(Color.parseColor("#F2F2F2"));
        } else {
            imageButton.setStrokeColor(Color.parseColor("#3A3B3D"));
            videoButton.setStrokeColor(Color.parseColor("#3A3B3D"));
        }

        closeButton.setOnClickListener(this::onCloseClicked);
        imageGallery.setOnClickListener(this::onImageGalleryClicked);
        videoGallery.setOnClickListener(this::onVideoGalleryClicked);
    }
}
