/*
 * Bottom sheet that asks the server whether the user may upload, then shows either three upload
 * choices (text, photo, video) or a not-available panel. setupDialog inflates the layout, binds
 * views and click handlers, then calls loadUploadAvailability, which shows a loading panel while
 * the request runs. When can_upload is 1, the server's per-language strings fill the titles. Any
 * other value, a JSON error or a request error switches to the not-available panel, hides the
 * close button and makes the dialog non-cancelable, leaving the OK button as the way out. Choosing
 * an option calls the matching UploadListener method and dismisses the sheet.
 */
package app.upload;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.HttpRequest;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBottomSheet extends BottomSheetDialogFragment {

    /**
     * Set only by the two-argument constructor; it stays null when the framework re-creates the
     * fragment through the no-argument constructor, and setupDialog then dismisses the sheet.
     */
    private Context context;

    /**
     * Receives the chosen upload type; set only by the two-argument constructor.
     */
    private UploadListener listener;

    /**
     * Shown only when the server allows uploads; hidden while loading and in every failure path.
     */
    private LinearLayout mainContainer;
    private RelativeLayout loadingContainer;

    private TextView titleTextView;
    private TextView titlePhotoView;
    private TextView titleVideoView;

    private TextView titleView;
    private TextView messageView;

    /**
     * sliderCard is hidden when uploads are allowed and shown together with the not-available
     * panel.
     */
    private MaterialCardView sliderCard;
    private MaterialCardView closeButton;
    /**
     * closeButtonLayout is hidden in every failure path, so the not-available panel cannot be
     * closed through it.
     */
    private LinearLayout closeButtonLayout;

    private ConstraintLayout notAvailableContainer;
    private MaterialCardView notAvailableOkButton;
    private TextView notAvailableMessage;

    /**
     * Each callback is fired just before the sheet dismisses itself, one for each upload choice.
     */
    public interface UploadListener {

        public void onTextSelected();
        public void onPhotoSelected();
        public void onVideoSelected();

    }

    /**
     * Needed for re-creation by the framework; it leaves context and listener null.
     */
    public UploadBottomSheet() {
    }

    /**
     * Must run after setupDialog has bound every view field, because both the callbacks and the
     * error path write to those fields.
     */
    private void loadUploadAvailability() {

        // The loading panel stays up until one of the callbacks hides it.
        loadingContainer.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);

        try {

            HttpRequest.create(context)
                    .setUrl("https://app-host.example/app/apis/android/moments/check_upload_availability.php")
                    .setListener(new HttpRequest.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {

                            // Hidden first, so it goes away whatever the response contains.
                            loadingContainer.setVisibility(View.GONE);

                            try {

                                JSONObject responseJson = new JSONObject(response);

                                // getInt throws JSONException when can_upload is missing or not
                                // numeric; that lands in the catch block below and shows the
                                // not-available panel.
                                if (responseJson.getInt("can_upload") == 1) {

                                    mainContainer.setVisibility(View.VISIBLE);
                                    sliderCard.setVisibility(View.GONE);

                                    // Each text is an object keyed by language code, read with the
                                    // app's lang string. If lang resolves to en, the title comes
                                    // from title.en. A missing key throws, and the catch hides
                                    // mainContainer again.
                                    titleView.setText(
                                            responseJson.getJSONObject("title").getString(context.getString(R.string.lang)));

                                    messageView.setText(
                                            responseJson.getJSONObject("message").getString(context.getString(R.string.lang)));

                                    titleTextView.setText(
                                            responseJson.getJSONObject("title_text").getString(context.getString(R.string.lang)));

                                    titlePhotoView.setText(
                                            responseJson.getJSONObject("title_photo").getString(context.getString(R.string.lang)));

                                    titleVideoView.setText(
                                            responseJson.getJSONObject("title_video").getString(context.getString(R.string.lang)));

                                } else {

                                    sliderCard.setVisibility(View.VISIBLE);
                                    mainContainer.setVisibility(View.GONE);
                                    closeButtonLayout.setVisibility(View.GONE);

                                    // Turns off back-press and outside-tap dismissal; getDialog is
                                    // checked because it may return null.
                                    if (getDialog() != null) getDialog().setCancelable(false);

                                    notAvailableContainer.setVisibility(View.VISIBLE);
                                    notAvailableMessage.setText(context.getString(R.string.upload_dialog_not_available));

                                }

                            } catch (JSONException e) {

                                // A malformed or incomplete response is handled exactly like a
                                // refusal.
                                e.printStackTrace();

                                sliderCard.setVisibility(View.VISIBLE);
                                mainContainer.setVisibility(View.GONE);
                                closeButtonLayout.setVisibility(View.GONE);

                                if (getDialog() != null) getDialog().setCancelable(false);

                                notAvailableContainer.setVisibility(View.VISIBLE);
                                notAvailableMessage.setText(context.getString(R.string.upload_dialog_not_available));

                            }

                        }

                        @Override
                        public void onError(Context context, VolleyError error) {

                            // Network and server errors also end in the not-available panel.
                            loadingContainer.setVisibility(View.GONE);

                            sliderCard.setVisibility(View.VISIBLE);
                            mainContainer.setVisibility(View.GONE);
                            closeButtonLayout.setVisibility(View.GONE);

                            if (getDialog() != null) getDialog().setCancelable(false);

                            notAvailableContainer.setVisibility(View.VISIBLE);
                            notAvailableMessage.setText(context.getString(R.string.upload_dialog_not_available));

                        }
                    })
                    .send();


        } catch (OutOfMemoryError error) {

            // Reached when building or sending the request throws OutOfMemoryError; this path
            // shows the panel but leaves the dialog's cancelable setting unchanged.
            error.printStackTrace();

            loadingContainer.setVisibility(View.GONE);

            sliderCard.setVisibility(View.VISIBLE);
            closeButtonLayout.setVisibility(View.GONE);

            notAvailableContainer.setVisibility(View.VISIBLE);
            notAvailableMessage.setText(context.getString(R.string.upload_dialog_not_available));

        }

    }

    /**
     * dismiss can throw IllegalStateException, for example after the fragment's state has been
     * saved; catching it keeps a late tap from crashing.
     */
    private void onNotAvailableOkClicked(View view) {
        try {
            dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void onCloseClicked(View view) {
        try {
            dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is told first and the sheet closes afterwards; this dismiss has no try block
     * like the close handlers.
     */
    private void onUploadTextClicked(View view) {
        listener.onTextSelected();
        dismiss();
    }

    private void onUploadPhotoClicked(View view) {
        listener.onPhotoSelected();
        dismiss();
    }

    private void onUploadVideoClicked(View view) {
        listener.onVideoSelected();
        dismiss();
    }

    /**
     * Usual entry point: stores the context used for strings and the request, and the listener for
     * the three choices.
     */
    public UploadBottomSheet(Context context, UploadListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * RestrictedApi is suppressed because setupDialog is a restricted dialog-fragment method; the
     * content is built here rather than in onCreateView.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {

        View contentView = View.inflate(getContext(), R.layout.bs_upload, null);
        // The parent of the content view gets a transparent background, so only the layout's own
        // background shows.
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Checked after setContentView, so a re-created sheet with no context closes before the
        // request and string lookups below.
        if (context == null) {
            dismiss();
            return;
        }

        sliderCard = contentView.findViewById(R.id.bs_slider);

        notAvailableOkButton = contentView.findViewById(R.id.notAvailable_ok_button);
        notAvailableOkButton.setOnClickListener(this::onNotAvailableOkClicked);

        closeButton = contentView.findViewById(R.id.closeButton);
        closeButtonLayout = contentView.findViewById(R.id.closeButtonLayout);
        closeButton.setOnClickListener(this::onCloseClicked);

        MaterialCardView uploadTextButton = contentView.findViewById(R.id.containerUploadText);
        MaterialCardView uploadPhotoButton = contentView.findViewById(R.id.containerUploadPhoto);
        MaterialCardView uploadVideoButton = contentView.findViewById(R.id.containerUploadVideo);

        mainContainer = contentView.findViewById(R.id.mainContainer);
        loadingContainer = contentView.findViewById(R.id.loadingContainer);

        notAvailableContainer = contentView.findViewById(R.id.notAvailableContainer);
        notAvailableMessage = contentView.findViewById(R.id.notAvailableMessage);

        // These two ids come from another library's R class, not the app's own R.
        titleView = contentView.findViewById(com.applovin.sdk.R.id.title);
        messageView = contentView.findViewById(com.applovin.sdk.R.id.message);

        titleTextView = contentView.findViewById(R.id.titleText);
        titlePhotoView = contentView.findViewById(R.id.titlePhoto);
        titleVideoView = contentView.findViewById(R.id.titleVideo);

        uploadTextButton.setOnClickListener(this::onUploadTextClicked);
        uploadPhotoButton.setOnClickListener(this::onUploadPhotoClicked);
        uploadVideoButton.setOnClickListener(this::onUploadVideoClicked);

        // Called last, after every view field it touches has been assigned.
        loadUploadAvailability();

    }

}
