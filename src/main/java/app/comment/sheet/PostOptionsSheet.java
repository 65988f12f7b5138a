/*
 * Shows a bottom sheet of actions for one post and hands each chosen action to a
 * PostOptionListener. setupDialog inflates the layout and binds its views. It then compares the
 * stored user id with the post owner's id to choose between the own-post menu and the other-post
 * menu. The other-post menu first hides the card and shows a spinner while a server request
 * decides what the repost slot in row 2 does. Every action either calls the listener or copies a
 * share link to the clipboard, and then dismisses the sheet.
 */
package app.comment.sheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.dialogs.AlreadyRepostDialog;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.TokenCodec;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;

import org.json.JSONObject;

public class PostOptionsSheet extends BottomSheetDialogFragment {

    /**
     * context, moment and listener are set only by the three-argument constructor and are not
     * written to any Bundle, so a sheet rebuilt through the no-argument constructor has all three
     * null.
     */
    private Context context;
    private JalrerixContent moment;
    private PostOptionListener listener;

    /**
     * The card and this container stay hidden while the repost check runs and are shown again on
     * every outcome of that check.
     */
    private LinearLayout personalContainer;
    private LinearLayout buttonRow1;
    private LinearLayout buttonRow2;
    private LinearLayout buttonRow3;
    private LinearLayout buttonRow4;
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;

    private TextView buttonLabel1;
    private TextView buttonLabel2;
    private TextView buttonLabel3;
    private TextView buttonLabel4;
    private TextView verticalLabel1;
    private TextView verticalLabel2;
    private TextView verticalLabel3;
    private TextView verticalLabel4;
    private TextView verticalLabel5;

    private ProgressBar loadingBar;
    MaterialCardView card;

    /**
     * Fragments need a public no-argument constructor. It leaves moment null, so setupDialog
     * dismisses the sheet before touching any view.
     */
    public PostOptionsSheet() {}

    public PostOptionsSheet(Context context, JalrerixContent moment, PostOptionListener listener) {
        this.context = context;
        this.moment = moment;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Dismisses early when moment is null. Everything below, including the owner comparison,
        // reads moment's fields.
        if (moment == null) { dismiss(); return; }
        View contentView = View.inflate(getContext(), R.layout.bs_menu_post, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Views must be bound before either menu method runs, because both methods write to these
        // fields.
        bindViews(contentView);

        UserPrefs userPrefs = new UserPrefs(context);
        // An equal owner id selects the own-post menu. Any other value, including a different id
        // for the same person, selects the other-post menu.
        if(userPrefs.getUserId().equals(moment.getUserId())) {
            showOwnPostMenu();
        } else {
            showOtherPostMenu();
        }
    }

    /**
     * Looks up every widget once and keeps it in a field. The two menu methods reuse the same four
     * horizontal buttons and five vertical labels with different meanings.
     */
    private void bindViews(View view) {
        card = view.findViewById(R.id.postOptionSlider);
        personalContainer = view.findViewById(R.id.personal_container);
        buttonRow1 = view.findViewById(R.id.button_horizontal_1);
        buttonRow2 = view.findViewById(R.id.button_horizontal_2);
        buttonRow3 = view.findViewById(R.id.button_horizontal_3);
        buttonRow4 = view.findViewById(R.id.button_horizontal_4);

        icon1 = view.findViewById(R.id.image_button_horizontal_1);
        icon2 = view.findViewById(R.id.image_button_horizontal_2);
        icon3 = view.findViewById(R.id.image_button_horizontal_3);
        icon4 = view.findViewById(R.id.image_button_horizontal_4);

        buttonLabel1 = view.findViewById(R.id.text_button_horizontal_1);
        buttonLabel2 = view.findViewById(R.id.text_button_horizontal_2);
        buttonLabel3 = view.findViewById(R.id.text_button_horizontal_3);
        buttonLabel4 = view.findViewById(R.id.text_button_horizontal_4);

        verticalLabel1 = view.findViewById(R.id.text_vertical_1);
        verticalLabel2 = view.findViewById(R.id.text_vertical_2);
        verticalLabel3 = view.findViewById(R.id.text_vertical_3);
        verticalLabel4 = view.findViewById(R.id.text_vertical_4);
        verticalLabel5 = view.findViewById(R.id.text_vertical_5);

        loadingBar = view.findViewById(R.id.menuPostOptionLoading);
    }

    /**
     * Row 2 is left blank here and filled only by the request callbacks. The other rows are set up
     * right after send(). Layout: row 1 copy link, row 3 report, row 4 send. Vertical labels: 1
     * clean view, 2 save to collection, 3 block, 4 download. Label 5 is hidden.
     */
    private void showOtherPostMenu() {
        loadingBar.setVisibility(View.VISIBLE);
        card.setVisibility(View.GONE);
        personalContainer.setVisibility(View.GONE);

        // Sends the post id to the repost-init endpoint. The reply's integer "result" decides
        // whether row 2 offers a repost, shows an already-reposted notice, or disappears.
        JsonRequestBuilder.create(context).setUrl("https://api.example/app/apis/android/moments/repost_moment_init.php").addParam("post_id", moment.getPostId()).setResponseListener(new JsonRequestBuilder.ResponseListener() {
            @Override
            public void onSuccess(Context context, String response) {
                // Checks the fragment's own context field, not the callback's parameter. If the
                // field is null, the sheet falls back to the same layout as an unknown result,
                // with row 2 hidden.
                if(PostOptionsSheet.this.context != null) {
                    try {
                        JSONObject res = new JSONObject(response);
                        // A result of 0 means a repost is allowed. Tapping the icon forwards
                        // onRepostRequested and closes the sheet.
                        if(res.getInt("result") == 0) {
                            loadingBar.setVisibility(View.GONE);
                            card.setVisibility(View.VISIBLE);
                            personalContainer.setVisibility(View.VISIBLE);
                            icon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_repost));
                            buttonLabel2.setText(getString(R.string.repost));
                            icon2.setOnClickListener(view -> {
                                listener.onRepostRequested();
                                dismiss();
                            });
                        } else if(res.getInt("result") == 2) {
                            loadingBar.setVisibility(View.GONE);
                            card.setVisibility(View.VISIBLE);
                            personalContainer.setVisibility(View.VISIBLE);
                            icon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_repost));
                            buttonLabel2.setText(getString(R.string.repost));
                            icon2.setOnClickListener(view -> {
                                AlreadyRepostDialog.create(context).showDialog(getParentFragmentManager());
                                dismiss();
                            });
                        } else {
                            loadingBar.setVisibility(View.GONE);
                            card.setVisibility(View.VISIBLE);
                            personalContainer.setVisibility(View.VISIBLE);
                            buttonRow2.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingBar.setVisibility(View.GONE);
                        card.setVisibility(View.VISIBLE);
                        personalContainer.setVisibility(View.VISIBLE);
                        buttonRow2.setVisibility(View.GONE);
                    }
                } else {
                    loadingBar.setVisibility(View.GONE);
                    card.setVisibility(View.VISIBLE);
                    personalContainer.setVisibility(View.VISIBLE);
                    buttonRow2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Context context, VolleyError error) {
                error.printStackTrace();
                loadingBar.setVisibility(View.GONE);
                card.setVisibility(View.VISIBLE);
                personalContainer.setVisibility(View.VISIBLE);
                buttonRow2.setVisibility(View.GONE);
            }
        }).send();

        icon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_copy_link));
        icon3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_report));
        icon4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_send));

        buttonLabel1.setText(getString(R.string.moment_option_copy_link));
        buttonLabel3.setText(getString(R.string.other_profile_option_report));
        buttonLabel4.setText(getString(R.string.send_from_gallery));

        verticalLabel1.setText(getString(R.string.menu_post_clean_view));
        verticalLabel4.setText(getString(R.string.menu_post_download));
        verticalLabel2.setText(getString(R.string.menu_post_save_to_collection));
        verticalLabel3.setText(getString(R.string.other_profile_option_block));

        // Block is drawn in red to set it apart from the other vertical actions.
        verticalLabel3.setTextColor(ContextCompat.getColor(context, R.color.absoluteRed));
        verticalLabel5.setVisibility(View.GONE);

        icon1.setOnClickListener(view -> onCopyLinkClick(view));
        icon3.setOnClickListener(view -> onReportClick(view));
        icon4.setOnClickListener(view -> onSendClick(view));

        verticalLabel1.setOnClickListener(view -> onCleanViewClick(view));
        verticalLabel4.setOnClickListener(view -> onDownloadClick(view));
        verticalLabel2.setOnClickListener(view -> onSaveToCollectionClick(view));
        verticalLabel3.setOnClickListener(view -> onBlockClick(view));
    }

    /**
     * Needs no server call, so the card is shown at once and the spinner hidden. Row 4 is hidden,
     * and row 2 becomes edit in place of repost. Vertical labels: 1 clean view, 2 archive, 3
     * delete in red, 4 download. Label 5 is hidden.
     */
    private void showOwnPostMenu() {
        loadingBar.setVisibility(View.GONE);
        card.setVisibility(View.VISIBLE);
        personalContainer.setVisibility(View.VISIBLE);
        buttonRow4.setVisibility(View.GONE);

        icon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_copy_link));
        icon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_edit));
        icon3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_post_send));

        buttonLabel1.setText(getString(R.string.moment_option_copy_link));
        buttonLabel2.setText(getString(R.string.edit_text));
        buttonLabel3.setText(getString(R.string.send_from_gallery));

        verticalLabel1.setText(getString(R.string.menu_post_clean_view));
        verticalLabel4.setText(getString(R.string.menu_post_download));
        verticalLabel2.setText(getString(R.string.menu_post_archive));
        verticalLabel3.setText(getString(R.string.delete));
        verticalLabel5.setVisibility(View.GONE);

        verticalLabel3.setTextColor(ContextCompat.getColor(context, R.color.absoluteRed));

        icon1.setOnClickListener(view -> onCopyLinkOwnClick(view));
        icon2.setOnClickListener(view -> onEditClick(view));
        icon3.setOnClickListener(view -> onSendOwnClick(view));

        verticalLabel1.setOnClickListener(view -> onCleanViewOwnClick(view));
        verticalLabel4.setOnClickListener(view -> onDownloadOwnClick(view));
        verticalLabel2.setOnClickListener(view -> onArchiveClick(view));
        verticalLabel3.setOnClickListener(view -> onDeleteClick(view));
    }

    // LISTENER FOR OTHER POST
    private void onCleanViewClick(View view) {
        if(listener != null) {
            listener.onCleanViewRequested();
        }
        dismiss();
    }
    private void onDownloadClick(View view) {
        if(listener != null) {
            listener.onDownloadRequested();
        }
        dismiss();
    }
    private void onSaveToCollectionClick(View view) {
        if(listener != null) {
            listener.onSaveToCollectionRequested();
        }
        dismiss();
    }
    private void onBlockClick(View view) {
        if(listener != null) {
            listener.onBlockRequested();
        }
        dismiss();
    }

    /**
     * Builds the share link from the post id passed through TokenCodec.encode, puts it on the
     * clipboard as plain text labelled "Post link", and shows a confirmation toast.
     */
    private void onCopyLinkClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Post link", "https://share.example/post/" + TokenCodec.encode(moment.getPostId()));
        clipboard.setPrimaryClip(clip);
        CustomToast2.makeToast(getContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show();
        dismiss();
    }
    private void onReportClick(View view) {
        if(listener != null) {
            listener.onReportRequested();
        }
        dismiss();
    }
    private void onSendClick(View view) {
        if(listener != null) {
            listener.onSendRequested();
        }
        dismiss();
    }

    // LISTENER FOR OWN POST
    private void onCopyLinkOwnClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Post link", "https://share.example/post/" + TokenCodec.encode(moment.getPostId()));
        clipboard.setPrimaryClip(clip);
        CustomToast2.makeToast(context, getString(R.string.link_copied), Toast.LENGTH_LONG).show();
        dismiss();
    }
    /**
     * Calls the listener with no null check, unlike the other handlers.
     */
    private void onEditClick(View view) {
        listener.onEditRequested();
        dismiss();
    }
    private void onSendOwnClick(View view) {
        if(listener != null) {
            listener.onSendRequested();
        }
        dismiss();
    }
    private void onCleanViewOwnClick(View view) {
        if(listener != null) {
            listener.onCleanViewRequested();
        }
        dismiss();
    }
    private void onDownloadOwnClick(View view) {
        if(listener != null) {
            listener.onDownloadRequested();
        }
        dismiss();
    }
    private void onArchiveClick(View view) {
        if(listener != null) {
            listener.onArchiveRequested();
        }
        dismiss();
    }
    private void onDeleteClick(View view) {
        if(listener != null) {
            listener.onDeleteRequested();
        }
        dismiss();
    }

    /**
     * Callbacks for each action the sheet can hand off. Which of them can fire depends on the menu
     * shown: only the other-post menu reaches block, report, repost and save to collection, and
     * only the own-post menu reaches edit, archive and delete.
     */
    public interface PostOptionListener {
        void onDeleteRequested();
        void onBlockRequested();
        void onReportRequested();
        void onRepostRequested();
        void onEditRequested();
        void onDownloadRequested();
        void onCleanViewRequested();
        void onSaveToCollectionRequested();
        void onArchiveRequested();
        void onSendRequested();
    }
}
