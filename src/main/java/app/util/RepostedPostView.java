/*
 * Renders a reposted post into a caller-supplied RelativeLayout and fetches its data lazily.
 * refreshView clears the container and shows a spinner until a response arrives; the first call
 * also starts requestData, which on success or error marks the view loaded and calls refreshView
 * again. A fully parsed response then produces the post card: author row, image card with a play
 * overlay for videos or an indicator for carousels, and an optional caption. An error or
 * unparsable response produces the deleted-post message instead. Typical use is create(context,
 * layout).setPostId(id).refreshView(); after loading, refreshView only rebuilds views from the
 * stored fields.
 */
package app.util;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_END;
import static android.widget.RelativeLayout.ALIGN_TOP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.R;

import app.ui.text.ExpandableText;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepostedPostView {

    /**
     * Sent as post_id, so it must be set before the first refreshView starts the request.
     */
    private String postId;
    private String userName;
    private String userId;
    private String displayName;
    private String displayPicture;
    private String timeAgo;
    private boolean isVideoPost;
    /**
     * File name appended to the storage URLs; for carousels it is the first array entry, or ""
     * when the array is empty.
     */
    private String pictureUrl;
    private String caption;
    private LinearLayout contentLayout;

    private final Context context;
    private final RelativeLayout container;
    private final UserPrefs sessionStore;
    /**
     * Chosen once in the constructor; later theme changes don't affect this instance.
     */
    private boolean darkTheme = false;
    /**
     * With loading, forms a small state machine: neither set means no request yet, loading means
     * one is in flight, loaded means a response or error arrived and no further request is made.
     */
    private boolean loaded = false;
    private boolean loading = false;
    /**
     * True only when every field parsed; it stays false after a network error or JSONException,
     * which selects the deleted view.
     */
    private boolean hasData = false;
    private boolean isCarouselPost = false;

    public RepostedPostView(Context context, RelativeLayout layout) {
        this.context = context;
        this.container = layout;
        sessionStore = new UserPrefs(context);

        UserPrefs userPrefs = new UserPrefs(context);
        // Dark if either the stored user preference says so or the app-wide default night mode is
        // forced on; MODE_NIGHT_FOLLOW_SYSTEM does not count.
        if (userPrefs.isDarkMode()) {
            darkTheme = true;
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            darkTheme = true;
        }
    }

    private void requestData() {
        loading = true;
        JsonRequestBuilder.create(context)
                .setUrl("https://app.example/apis/global/moment/get_reposted_post_data.php")
                .addParam("post_id", postId)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // loaded is set before parsing, so even a JSONException ends in a rendered
                        // deleted view rather than another request.
                        loaded = true;
                        loading = false;
                        try {
                            JSONObject obj = new JSONObject(response);
                            userId = obj.getString("user_id");
                            userName = obj.getString("user_name");
                            displayName = obj.getString("display_name");
                            displayPicture = obj.getString("display_picture");
                            // Elapsed time is computed from the server's time_stamp and
                            // current_time, so the device clock is not involved.
                            timeAgo = formatTimeAgo(obj.getString("time_stamp"), obj.getString("current_time"));
                            // A malformed caption decodes to "", which later suppresses the
                            // caption block.
                            caption = Base64Utils.decodeBase64Safe(obj.getString("caption"));
                            // Post type 103 is a carousel: "post_picture" holds a JSON array
                            if (obj.getInt("post_type") == 103) {
                                JSONArray picturesUrl = new JSONArray(obj.getString("post_picture"));
                                pictureUrl = firstArrayItem(picturesUrl);
                            } else {
                                pictureUrl = obj.getString("post_picture");
                            }
                            // 102 marks a video and adds a play overlay; any type other than 102
                            // or 103 is shown as a plain image.
                            isVideoPost = obj.getInt("post_type") == 102;
                            isCarouselPost = obj.getInt("post_type") == 103;
                            // Set last, so any missing key above leaves it false even though
                            // earlier fields were already assigned.
                            hasData = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        refreshView();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A failed request is not retried: loaded becomes true and refreshView
                        // shows the deleted-post message.
                        loaded = true;
                        loading = false;
                        refreshView();
                    }
                })
                .send();
    }

    private RelativeLayout buildLoadingView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        // Loading Indicator wrapper
        RelativeLayout linear_layout = new RelativeLayout(context);
        linear_layout.setLayoutParams(params);
        linear_layout.setGravity(Gravity.CENTER);

        // Loading Progress Bar
        ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams progressBarParam = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // A 30dp spinner with 100dp above and below reserves roughly 230dp of height while
        // loading.
        progressBarParam.height = (int) dpToPx(30);
        progressBarParam.width = (int) dpToPx(30);
        progressBarParam.setMargins(0, (int) dpToPx(100), 0, (int) dpToPx(100));
        progressBar.setLayoutParams(progressBarParam);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_bar_custom));

        linear_layout.addView(progressBar);
        return linear_layout;
    }

    private RelativeLayout buildDeletedView(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        // Wrapper
        RelativeLayout linear_layout = new RelativeLayout(context);
        linear_layout.setLayoutParams(params);
        linear_layout.setGravity(Gravity.CENTER);

        // Text View Deleted
        TextView deleted_text = new TextView(context);
        deleted_text.setTypeface(ResourcesCompat.getFont(context, R.font.inter_400));
        // Light themes use the dark font colour and dark themes the light one; buildPostLayout
        // writes the same choice with the condition inverted.
        deleted_text.setTextColor(context.getResources().getColor(!darkTheme ? R.color.font_primary_dark : R.color.font_primary_light));
        deleted_text.setText(context.getString(R.string.post_deleted));
        deleted_text.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams deleted_text_params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        deleted_text_params.setMargins(0, (int) dpToPx(50), 0, (int) dpToPx(50));
        deleted_text.setLayoutParams(deleted_text_params);
        linear_layout.addView(deleted_text);

        return linear_layout;
    }

    @SuppressLint("SetTextI18n")
    private LinearLayout buildPostLayout() {
        contentLayout = null;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        // Content Layout Wrapper
        LinearLayout post_layout = new LinearLayout(context);
        post_layout.setPadding(0, 0, 0, 0);
        post_layout.setLayoutParams(params);
        post_layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams profile_layout_params = new LinearLayout.LayoutParams(MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        profile_layout_params.setMargins(0, 0, 0, (int) dpToPx(10));

        LinearLayout profile_layout = new LinearLayout(context);
        profile_layout.setLayoutParams(profile_layout_params);
        profile_layout.setOrientation(LinearLayout.HORIZONTAL);
        profile_layout.setGravity(Gravity.CENTER_VERTICAL);

        // Display Picture
        LinearLayout.LayoutParams profile_picture_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        profile_picture_layout_params.width = (int) dpToPx(50);
        profile_picture_layout_params.height = (int) dpToPx(50);

        CircleImageView display_picture = new CircleImageView(context);
        display_picture.setLayoutParams(profile_picture_layout_params);

        // An empty display_picture name falls back to the bundled default avatar instead of a
        // storage URL.
        if (displayPicture.length() > 0) {
            String compressedDisplayPicture = "https://storage.example/main/compressed-display-picture/" + displayPicture;
            ImageLoader.with(context)
                    .setUrl(compressedDisplayPicture)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(display_picture);
        } else {
            display_picture.setImageResource(R.drawable.default_profile);
        }

        // Display Name wrapper
        LinearLayout.LayoutParams display_name_wrapper_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        display_name_wrapper_layout_params.setMargins((int) dpToPx(8), 0, (int) dpToPx(8), 0);

        LinearLayout display_name_wrapper_layout = new LinearLayout(context);
        display_name_wrapper_layout.setLayoutParams(display_name_wrapper_layout_params);
        display_name_wrapper_layout.setOrientation(LinearLayout.VERTICAL);

        TextView display_name_text_view = new TextView(context);
        display_name_text_view.setTypeface(ResourcesCompat.getFont(context, R.font.inter_600));
        display_name_text_view.setTextSize(15);
        display_name_text_view.setTextColor(context.getResources().getColor( darkTheme ? R.color.font_primary_light : R.color.font_primary_dark));
        display_name_text_view.setText(displayName);
        display_name_text_view.setSingleLine(true);

        display_name_wrapper_layout.addView(display_name_text_view);

        profile_layout.addView(display_picture);
        profile_layout.addView(display_name_wrapper_layout);
        // Only the author row opens the profile; the container's own click listener, set in
        // refreshView, opens the post detail.
        profile_layout.setOnClickListener(this::openProfile);
        post_layout.addView(profile_layout);

        CardView image_post_card = buildImageCard();
        post_layout.addView(image_post_card);

        if (caption.length() > 0) {
            LinearLayout.LayoutParams caption_container_params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

            caption_container_params.setMargins(0, 8, 0, (int) dpToPx(8));

            RelativeLayout caption_container = new RelativeLayout(context);
            caption_container.setLayoutParams(caption_container_params);

            // ExpandableText renders the caption into its own RelativeLayout, which is then added
            // below the image card.
            ExpandableText.create(context, caption_container).setText(caption).render();

            post_layout.addView(caption_container);
        }

        return post_layout;
    }

    /**
     * Stacks two ImageViews for the same file name: the compressed image with a loading
     * placeholder first, then the full file from the content-file path on top, so the full file
     * covers the compressed one once it is drawn.
     */
    private CardView buildImageCard() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        CardView card_view = new CardView(context);
        card_view.setCardElevation(dpToPx(0));
        card_view.setRadius(dpToPx(30));
        card_view.setLayoutParams(params);

        RelativeLayout wrapping = new RelativeLayout(context);
        wrapping.setLayoutParams(params);
        wrapping.setGravity(Gravity.END);

        ImageView image_placeholder = new ImageView(context);
        image_placeholder.setLayoutParams(params);
        image_placeholder.setAdjustViewBounds(true);
        String imagePlaceholder = "https://storage.example/main/compressed-image/" + pictureUrl;
        ImageLoader.with(context)
                .setUrl(imagePlaceholder)
                .setPlaceholder(R.drawable.loading_image)
                .into(image_placeholder);

        ImageView image_real = new ImageView(context);
        // The id is the anchor for the play button's ALIGN_TOP and ALIGN_BOTTOM rules.
        image_real.setId(R.id.reposted_view_image);
        image_real.setLayoutParams(params);
        image_real.setAdjustViewBounds(true);
        String fileUrl = "https://storage.example/main/content-file/" + pictureUrl;
        ImageLoader.with(context)
                .setUrl(fileUrl)
                .into(image_real);

        wrapping.addView(image_placeholder);
        wrapping.addView(image_real);

        if (isVideoPost) {
            RelativeLayout.LayoutParams playButtonParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            // The overlay matches the image's height, and 120dp of horizontal padding squeezes the
            // icon into the middle.
            playButtonParams.addRule(ALIGN_TOP, R.id.reposted_view_image);
            playButtonParams.addRule(ALIGN_BOTTOM, R.id.reposted_view_image);

            ImageView playButton = new ImageView(context);
            playButton.setLayoutParams(playButtonParams);
            playButton.setImageResource(R.drawable.play_button);
            playButton.setPadding((int) dpToPx(120), 0, (int) dpToPx(120), 0);

            wrapping.addView(playButton);
        }

        if (isCarouselPost) {
            RelativeLayout.LayoutParams carouselIndicatorParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            carouselIndicatorParams.addRule(ALIGN_PARENT_END);
            carouselIndicatorParams.setMargins((int) dpToPx(10), (int) dpToPx(10), (int) dpToPx(10), (int) dpToPx(10));

            ImageView carouselIndicator = new ImageView(context);
            carouselIndicator.setLayoutParams(carouselIndicatorParams);
            // These edits take effect because getLayoutParams returns the params object just set,
            // overriding MATCH_PARENT with a 40dp square pinned to the end with 10dp margins.
            carouselIndicator.getLayoutParams().height = (int) dpToPx(40);
            carouselIndicator.getLayoutParams().width = (int) dpToPx(40);
            carouselIndicator.setImageResource(R.drawable.carousel_icon_light);

            wrapping.addView(carouselIndicator);
        }

        card_view.addView(wrapping);

        return card_view;
    }

    private float dpToPx(float dp) {
        // Multiplies by screen density, and callers truncate with an int cast; for example, 30dp
        // at density 2.75 gives 82.5 and then 82px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Static factory returning a new instance so calls can chain with setPostId and refreshView.
     */
    public static RepostedPostView create(Context context, RelativeLayout layout) {
        return new RepostedPostView(context, layout);
    }

    /**
     * Returns this for chaining; it does not start loading by itself.
     */
    public RepostedPostView setPostId(String postId) {
        this.postId = postId;
        return this;
    }

    private void openProfile(View view) {
        Intent openProfileIntent = new Intent(context, OtherProfileActivity.class);
        // setFlags replaces all flags, so only NO_ANIMATION is set and the context must be able to
        // start an activity without FLAG_ACTIVITY_NEW_TASK.
        openProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Passes the fields received from the server; the author row that triggers this exists
        // only after a successful load.
        openProfileIntent.putExtra("user_id", userId);
        openProfileIntent.putExtra("display_name", displayName);
        openProfileIntent.putExtra("display_picture", displayPicture);

        context.startActivity(openProfileIntent);
    }

    private void openPostDetail(View view) {
        // PostDetailActivity builds its own intent from the post id; this is wired to the
        // container only once data has loaded.
        Intent openPostDetailIntent = PostDetailActivity.createIntentForPostId(context, postId);
        context.startActivity(openPostDetailIntent);
    }

    /**
     * Returns "" for an empty array, so the image URLs then end with the directory path.
     */
    private String firstArrayItem(JSONArray array) throws JSONException {
        if (array.length() > 0) {
            return array.getString(0);
        }
        return "";
    }

    private String formatTimeAgo(String postTime, String currentTime) {
        DateFormatter dateFormatter = new DateFormatter(context);
        return dateFormatter.formatElapsedTime(postTime, currentTime);
    }

    public void refreshView() {
        // Every call discards the previous children, so whatever was shown is replaced by exactly
        // one of the three states.
        container.removeAllViews();
        if (loaded) {
            if (hasData) {
                container.addView(buildPostLayout());
                // The listener stays on the container after later refreshes because removeAllViews
                // does not clear it.
                container.setOnClickListener(this::openPostDetail);
            } else {
                container.addView(buildDeletedView());
            }
        } else {
            container.addView(buildLoadingView());
        }

        // Placed after rendering so the spinner is already showing; the loading flag stops
        // repeated calls from sending duplicate requests while one is pending.
        if (!loading && !loaded) {
            requestData();
        }
    }
}
