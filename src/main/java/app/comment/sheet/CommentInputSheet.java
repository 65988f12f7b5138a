/*
 * A bottom-sheet dialog where the user writes a comment or reply as text, or picks from sticker
 * and GIF panels. The framework calls setupDialog, which finds the views and calls
 * setupInputListeners. That method wires the handlers, builds and starts loading both panels, then
 * picks the starting panel through setInputMode. setInputMode is the one switch between keyboard
 * (1), sticker (2), GIF (3) and idle (0); it also decides whether the reply banner shows. Sending
 * Base64-encodes the text, hands it to CommentActionListener as a comment, reply or nested reply,
 * then dismisses. Sticker results come back through StickerLoadCallback, which reaches into the
 * package-private sticker fields and the toggle methods.
 */
package app.comment.sheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.links.ApiLinks;

import app.util.Base64Utils;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import gif.GifPagerAdapter;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.Objects.GifData;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.adapter.StringPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentInputSheet extends BottomSheetDialogFragment {

    /**
     * Implemented by the host; each method receives Base64-encoded text, and the reply methods
     * also receive the id given to the reply constructor.
     */
    public interface CommentActionListener {
        void sendComment(String content);
        void sendReply(String content, int replyId);
        void sendNestedReply(String content, int replyId);
    }

    private View rootView;
    /**
     * Passed unchanged to sendReply or sendNestedReply; stays 0 when the sheet was not opened for
     * a reply.
     */
    private int replyCommentId = 0;
    /**
     * When both reply flags are set, onSendClick routes to sendReply.
     */
    boolean replying = false;
    boolean replyingNested = false;

    /**
     * Filled by loadGifs and given to the GIF adapter when it is built.
     */
    ArrayList<GifData> gifList = new ArrayList<>();
    GifPagerAdapter gifAdapter;
    StringPagerAdapter stickerAdapter;
    Activity activity;
    String replyToName;
    private Context context;
    private UserPrefs userPrefs;
    /**
     * Starting panel code 101, 102 or 103, read once by setupInputListeners; any other value
     * leaves no panel chosen.
     */
    private int inputMode;
    private CommentActionListener actionListener;
    /**
     * Purchased sticker ids, appended by StickerLoadCallback; the sticker pager adapter is built
     * over this list.
     */
    ArrayList<String> stickerIds;

    RelativeLayout replyingIndicator;
    ImageView replyingClose;
    TextView replyingTitle;
    EditText commentInput;
    ImageView sendButton, stickerButton, gifButton;
    RelativeLayout stickerContainer, gifContainer, stickerStatusContainer;
    TabLayout stickerTabs;
    TabLayout gifTabs;
    ViewPager stickerPager;
    ViewPager gifPager;

    /**
     * With this constructor activity, context, userPrefs and actionListener stay null, so the
     * panels are not built and sending only closes the sheet.
     */
    public CommentInputSheet() {}

    /**
     * Always starts in keyboard mode (101), where setInputMode(1) shows the reply banner with
     * repliedNameTo.
     */
    public CommentInputSheet(Activity activity, CommentActionListener actionListener, boolean replying, boolean replyingNested, String repliedNameTo, int replyCommentId) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.userPrefs = new UserPrefs(context);
        this.inputMode = 101;
        this.actionListener = actionListener;
        this.replying = replying;
        this.replyingNested = replyingNested;
        this.replyToName = repliedNameTo;
        this.replyCommentId = replyCommentId;
    }

    /**
     * Leaves both reply flags false, so a send goes to sendComment.
     */
    public CommentInputSheet(Activity activity, int openInputMode, CommentActionListener actionListener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.userPrefs = new UserPrefs(context);
        this.inputMode = openInputMode;
        this.actionListener = actionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Resize mode shrinks the window above the keyboard so the input row stays in view.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        rootView = View.inflate(getContext(), R.layout.jalrerix_comment_input_bottom_sheet, null);
        dialog.setContentView(rootView);

        // The sheet puts the layout inside its own container; making that parent transparent lets
        // the layout's own background show instead.
        View parent = (View) rootView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        stickerButton = rootView.findViewById(R.id.inputSticker);
        gifButton = rootView.findViewById(R.id.inputGif);
        commentInput = rootView.findViewById(R.id.comment_input);
        sendButton = rootView.findViewById(R.id.send_comment_button);

        stickerContainer = rootView.findViewById(R.id.stickerInputContainer);
        gifContainer = rootView.findViewById(R.id.gifInputContainer);

        replyingIndicator = rootView.findViewById(R.id.replying_indicator);
        replyingTitle = rootView.findViewById(R.id.replying_indicator_title);
        replyingClose = rootView.findViewById(R.id.replying_indicator_close);

        // Must come after every findViewById above, because it uses those views and ends by
        // calling setInputMode.
        setupInputListeners();
        replyingClose.setOnClickListener(this::onCloseClick);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupInputListeners() {
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);

        stickerButton.setOnClickListener(this::onStickerButtonClick);
        gifButton.setOnClickListener(this::onGifButtonClick);
        commentInput.setOnTouchListener(this::onCommentTouch);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text swaps the sticker and GIF buttons for the send button, and
                // clearing the field swaps them back, even in reply mode where setInputMode(1) had
                // hidden them.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    stickerButton.setVisibility(View.GONE);
                    gifButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    stickerButton.setVisibility(View.VISIBLE);
                    gifButton.setVisibility(View.VISIBLE);
                }
            }
        });
        sendButton.setOnClickListener(this::onSendClick);

        // Builds both panels (setupStickerTab goes on to setupGifTab) and starts their network
        // loads before a panel is chosen.
        setupStickerTab();

        // 103 opens the sticker panel, 102 the GIF panel, 101 the keyboard
        if (inputMode == 103) {
            setInputMode(2);
        } else if (inputMode == 102) {
            setInputMode(3);
        } else if (inputMode == 101) {
            setInputMode(1);
        }
    }

    private void setupStickerTab() {
        // Without an activity neither panel is built or loaded, and the shop button gets no
        // listener.
        if (activity == null) {
            return;
        }
        TextView shopButton = rootView.findViewById(R.id.shop_button);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int displayHeight = point.y;
        // Panel height is half the screen height less 100 px, with integer division: a 1920 px
        // screen gives (1920 - 100) / 2 = 910.
        int totalHeight = (displayHeight - 100) / 2;
        View stickerInputContainer = rootView.findViewById(R.id.stickerInputContainer);
        stickerInputContainer.getLayoutParams().height = totalHeight;

        stickerTabs = rootView.findViewById(R.id.sticker_tab);
        stickerStatusContainer = rootView.findViewById(R.id.sticker_status_container);

        stickerIds = new ArrayList<>();
        stickerPager = rootView.findViewById(R.id.sticker_view_pager);
        stickerAdapter = new StringPagerAdapter(getChildFragmentManager(), stickerIds);
        stickerPager.setAdapter(stickerAdapter);
        // Runs after the adapter is set, so StickerLoadCallback always finds an adapter to notify.
        loadStickers();

        shopButton.setOnClickListener(this::onShopClick);

        setupGifTab();
    }

    private void setupGifTab() {
        if (activity == null) {
            return;
        }
        gifTabs = rootView.findViewById(R.id.gif_tab);
        gifPager = rootView.findViewById(R.id.gif_view_pager);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int displayHeight = point.y;
        int totalHeight = (displayHeight - 100) / 2;
        View gifInputContainer = rootView.findViewById(R.id.gifInputContainer);
        gifInputContainer.getLayoutParams().height = totalHeight;

        gifAdapter = new GifPagerAdapter(getChildFragmentManager(), gifList);
        gifPager.setAdapter(gifAdapter);
        // GIF tabs follow the pager through setupWithViewPager; StickerLoadCallback links the
        // sticker tabs by hand instead.
        gifTabs.setupWithViewPager(gifPager);

        loadGifs();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void setInputMode(int mode) {
        // Returns while detached, since every branch needs a context for the input method manager.
        if (getContext() == null) {
            return;
        }
        // Leaving text mode drops focus from the field; mode 1 requests it again below.
        if (mode != 1) {
            commentInput.clearFocus();
        }

        if (mode == 1) {
            // if text input
            gifContainer.setVisibility(View.GONE);
            stickerContainer.setVisibility(View.GONE);

            commentInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);

            // Reply mode shows the banner and hides the sticker and GIF buttons, so a reply starts
            // as text only.
            if ((replying || replyingNested)) {
                replyingTitle.setText(context.getString(R.string.replying) + " " + replyToName);
                replyingIndicator.setVisibility(View.VISIBLE);
                stickerButton.setVisibility(View.GONE);
                gifButton.setVisibility(View.GONE);
            }
        } else if (mode == 2) {
            // if sticker
            InputMethodManager mImm = (InputMethodManager) getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            mImm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            gifContainer.setVisibility(View.GONE);
            // The panel shows and the plain reply flag drops only when the panel was hidden;
            // replyingNested stays set, so a later send goes to sendNestedReply if it was set,
            // else to sendComment.
            if (stickerContainer.getVisibility() == View.GONE) {
                stickerContainer.setVisibility(View.VISIBLE);
                replying = false;
                replyingTitle.setText("");
                replyingIndicator.setVisibility(View.GONE);
            }
            // The banner is hidden either way, so it never shows while a panel is open.
            replyingIndicator.setVisibility(View.GONE);
        } else if (mode == 3) {
            // if gif
            InputMethodManager mImm = (InputMethodManager) getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            mImm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            // Mirrors mode 2 with the two panels swapped.
            stickerContainer.setVisibility(View.GONE);
            if (gifContainer.getVisibility() == View.GONE) {
                gifContainer.setVisibility(View.VISIBLE);
                replying = false;
                replyingTitle.setText("");
                replyingIndicator.setVisibility(View.GONE);
            }
            replyingIndicator.setVisibility(View.GONE);
        } else if (mode == 0) {
            // if idle / nothing
            stickerContainer.setVisibility(View.GONE);
            gifContainer.setVisibility(View.GONE);

            InputMethodManager mImm = (InputMethodManager) getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            mImm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            // Idle clears both reply flags, so the next send is a top-level comment.
            replying = false;
            replyingNested = false;
            replyingTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        }
    }

    private void onStickerButtonClick(View view) {
        setInputMode(2);
    }

    private void onGifButtonClick(View view) {
        setInputMode(3);
    }

    private boolean onCommentTouch(View view, MotionEvent motionEvent) {
        setInputMode(1);
        // Returns false so the EditText still handles the touch and places the cursor; the switch
        // to mode 1 runs for every touch event, moves included.
        return false;
    }

    private void onSendClick(View view) {
        EditText commentInput = rootView.findViewById(R.id.comment_input);
        final String com = commentInput.getText().toString();
        // Only an empty field or a single space is rejected; "  " (two spaces) is sent.
        if (com.equals("") || com.equals(" ") || com.length() <= 0) {
            return;
        }
        // Without a listener the sheet just closes and nothing is sent.
        if (actionListener == null) {
            dismiss();
            return;
        }
        final String text = com;
        // The listener always gets the Base64Utils form, never the raw text.
        String encodedText = Base64Utils.encodeBase64(text);
        commentInput.setText("");
        // A plain reply wins over a nested reply when both flags are set.
        if (replying) {
            actionListener.sendReply(encodedText, replyCommentId);
        } else if (replyingNested) {
            actionListener.sendNestedReply(encodedText, replyCommentId);
        } else {
            actionListener.sendComment(encodedText);
        }
        dismiss();
    }

    private void onShopClick(View view) {
        Intent intent = new Intent(context, SestycShopActivity.class);
        // Fragment.startActivity launches through the host, so the application context only builds
        // the intent.
        startActivity(intent);
    }

    final View createStickerView(String stickerUrl) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Layout params are in pixels, so each thumbnail is 80 × 80 px whatever the screen
        // density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(80, 80);
        imageView.setLayoutParams(params);
        ImageLoader.with(context).setUrl(stickerUrl).into(imageView);
        return imageView;
    }

    private void loadGifs() {
        final ProgressBar loading = rootView.findViewById(R.id.gif_loading);
        loading.setVisibility(View.VISIBLE);

        // The list URL takes the localized lang string, so which GIFs come back follows the app's
        // locale.
        JsonRequestBuilder.create(getContext())
                .setUrl(ApiLinks.gifListUrl(getString(R.string.lang)))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The spinner hides before parsing, so it stays hidden even when parsing
                        // fails.
                        loading.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray gifListJson = object.getJSONArray("gif_list");
                            // An empty gif_list adds nothing and skips the refresh; a parse error
                            // partway keeps the items already added, with no refresh.
                            if (gifListJson.length() > 0) {
                                for (int i = 0; i < gifListJson.length(); i++) {
                                    gifList.add(new GifData(gifListJson.getJSONObject(i)));
                                }
                                // The adapter refresh is posted to the UI thread.
                                activity.runOnUiThread(this::refreshGifs);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loading.setVisibility(View.GONE);
                    }

                    private void refreshGifs() {
                        gifAdapter.refresh();
                    }
                }).send();
    }

    private void loadStickers() {
        // The status area stays up and the pager hidden until StickerLoadCallback finds at least
        // one sticker.
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerPager.setVisibility(View.GONE);
        // This flips the spinner, and StickerLoadCallback flips it once more on success or error,
        // so the two calls must stay paired.
        toggleStickerLoading();
        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/global/shop/get_purchased_sticker_script.php")
                .setListener(new StickerLoadCallback(this))
                .send();
    }

    /**
     * Flips the spinner rather than setting it, and always hides the empty message; one extra call
     * leaves the spinner in the wrong state.
     */
    final void toggleStickerLoading() {
        ProgressBar loading = rootView.findViewById(R.id.sticker_loading);
        TextView empty = rootView.findViewById(R.id.sticker_empty);
        empty.setVisibility(View.GONE);
        if (loading.getVisibility() != View.VISIBLE) {
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the empty message and always hides the spinner.
     */
    final void toggleStickerEmpty() {
        ProgressBar loading = rootView.findViewById(R.id.sticker_loading);
        TextView empty = rootView.findViewById(R.id.sticker_empty);
        loading.setVisibility(View.GONE);
        if (empty.getVisibility() != View.VISIBLE) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }
}
