/*
 * Lets the user pick a profile picture frame from the frames they own, then save it. The launching
 * intent supplies the current frame name in "CURRENT_FRAME". onCreate themes the screen, builds
 * the preview and a three-column grid, and fetches the owned frame names into a list shared with
 * the adapter. Grid taps go through onFrameSelected, which changes the static currentFrame and the
 * preview. The finish button posts that choice and returns it to the caller as a result. A visible
 * progress bar doubles as a busy flag: while a request runs it blocks back, the shop button, frame
 * taps and the resume reload.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPictureFrameActivity extends AppCompatActivity implements PictureFrameAdapter.FrameSelectListener {

    CircleImageView displayPicture;
    ImageView pictureFrame;
    ImageView actionBarBack;
    ImageView actionBarFinish;
    MaterialCardView deleteFrame;
    MaterialCardView getFrameButtonShop;
    TextView deleteFrameText;
    PictureFrameAdapter frameAdapter;
    UserPrefs session;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ConstraintLayout noFrameContainer;
    LinearLayout frameExistContainer;
    /**
     * Changed in place rather than replaced, because the adapter holds this same list.
     * loadOwnedFrames only appends, so the list must be emptied before a reload.
     */
    final ArrayList<String> frames = new ArrayList<>();
    /**
     * Static, so it outlives this instance and is shared at class level. An empty string means no
     * frame is chosen.
     */
    public static String currentFrame;
    /**
     * Set by onPause so that only a resume that follows a pause reloads the list. The first
     * onResume after onCreate skips the reload because onCreate has already started a load.
     */
    boolean paused = false;

    /**
     * Ignored while a request is running, using the progress bar as the busy flag.
     */
    public void openShop() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            startActivity(new Intent(this, SestycShopActivity.class));
        }
    }

    /**
     * Requires currentFrame to be non-null. With a frame set, the delete button is enabled and
     * red. With none, it is disabled and greyed in a colour chosen from the user's dark mode
     * setting.
     */
    private void updateDeleteButton() {
        if (currentFrame.length() > 0) {
            deleteFrame.setEnabled(true);
            deleteFrameText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.absoluteRed));
        } else {
            deleteFrame.setEnabled(false);
            deleteFrameText.setTextColor(ContextCompat.getColor(
                    getApplicationContext(),
                    session.isDarkMode() ? R.color.font_color_delete_frame_dark : R.color.font_color_delete_frame_light));
        }
    }

    private void initViews() {
        // Both this method and updateDeleteButton call length() on this value, so the launching
        // intent must include the extra. An empty string opens the screen with no frame.
        currentFrame = getIntent().getStringExtra("CURRENT_FRAME");
        session = new UserPrefs(getApplicationContext());
        frameExistContainer = findViewById(R.id.frameExistContainer);
        noFrameContainer = findViewById(R.id.noFrameContainer);
        displayPicture = findViewById(R.id.displayPicture);
        pictureFrame = findViewById(R.id.pictureFrame);
        actionBarBack = findViewById(R.id.actionBarBack);
        actionBarFinish = findViewById(R.id.actionBarFinish);
        deleteFrame = findViewById(R.id.deleteFrame);
        deleteFrameText = findViewById(R.id.deleteFrameText);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        getFrameButtonShop = findViewById(R.id.getFrameButtonShop);

        // The frame image is requested only when a frame name exists; otherwise the overlay stays
        // empty.
        if (currentFrame.length() > 0) {
            ImageLoader.with(this)
                    .setUrl("https://nos.wjv-1.neo.id/app-main/display-picture-frame/" + currentFrame)
                    .into(pictureFrame);
        }
        updateDeleteButton();

        // Without a stored picture name, the bundled default avatar is shown and no network
        // request is made.
        if (session.getDisplayPicture().length() > 0) {
            ImageLoader.with(this)
                    .setUrl("https://nos.wjv-1.neo.id/app-main/display-picture/" + session.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }


        frameAdapter = new PictureFrameAdapter(this, frames);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Three columns. This manager, not the linear one above, is the one attached to the list.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(frameAdapter);
        recyclerView.setHasFixedSize(true);

        deleteFrame.setOnClickListener(this::clearFrame);
        actionBarBack.setOnClickListener(this::onBackClick);
        actionBarFinish.setOnClickListener(this::onFinishClick);
        getFrameButtonShop.setOnClickListener(this::onShopClick);
    }

    /**
     * Hides the empty-state view and shows the progress bar, which also locks the other actions
     * until a callback hides it.
     */
    private void loadOwnedFrames() {
        noFrameContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/global/shop/get_owned_picture_frame.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray array = null;
                        try {
                            array = new JSONArray(response);
                            if (array.length() > 0) {
                                // Each array element is read as a frame name string and appended
                                // to the shared list; for example, ["a.png","b.png"] adds two
                                // cells.
                                for (int i = 0; i < array.length(); i++) {
                                    frames.add(array.getString(i));
                                }
                                frameAdapter.notifyDataSetChanged();
                                noFrameContainer.setVisibility(View.GONE);
                            } else {
                                noFrameContainer.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            noFrameContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        noFrameContainer.setVisibility(View.VISIBLE);
                    }
                }).send();
    }

    /**
     * Changes only local state; the cleared choice reaches the server only when the finish button
     * calls saveFrame. Does nothing if no frame is set.
     */
    private void clearFrame(View view) {
        if (currentFrame.length() > 0) {
            currentFrame = "";
            pictureFrame.setImageDrawable(null);
            frameAdapter.notifyDataSetChanged();
            updateDeleteButton();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onFinishClick(View view) {
        saveFrame();
    }

    private void onShopClick(View view) {
        openShop();
    }

    /**
     * Posts currentFrame as frame_url, which is an empty string when the frame was cleared. If the
     * reply's "result" is 1, it returns the frame under "CURRENT_FRAME" with RESULT_OK and closes.
     * Any other result, a parse failure or a network error shows a toast and keeps the screen
     * open.
     */
    private void saveFrame() {
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/global/shop/save_picture_frame.php")
                .addParam("frame_url", currentFrame)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            if (object.getInt("result") == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("CURRENT_FRAME", currentFrame);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                CustomToast2.makeToast(SetPictureFrameActivity.this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(SetPictureFrameActivity.this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.makeToast(SetPictureFrameActivity.this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }).send();
    }

    /**
     * Must run before super.onCreate and setContentView so the chosen theme applies to the
     * inflated views. The dark theme wins if either the saved preference or the app-wide night
     * mode asks for it.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    public void onFrameSelected(int selectedFramePosition) {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            if (currentFrame.length() > 0) {
                if (currentFrame.equals(frames.get(selectedFramePosition))) {
                    currentFrame = "";
                    pictureFrame.setImageDrawable(null);
                } else {
                    currentFrame = frames.get(selectedFramePosition);
                    ImageLoader.with(this)
                            .setUrl("https://nos.wjv-1.neo.id/app-main/display-picture-frame/" + currentFrame)
                            .into(pictureFrame);
                }
            } else {
                currentFrame = frames.get(selectedFramePosition);
                ImageLoader.with(this)
                        .setUrl("https://nos.wjv-1.neo.id/app-main/display-picture-frame/" + currentFrame)
                        .into(pictureFrame);
            }
            updateDeleteButton();
            // Redraws every cell so the grid can reflect the new choice.
            frameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_set_picture_frame);
        initViews();
        loadOwnedFrames();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reached when coming back from another screen, such as the shop opened by openShop. The
        // list is emptied before refetching because loadOwnedFrames appends.
        if (paused) {
            paused = false;
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                while (frames.size() > 0) {
                    frames.clear();
                }
                frameAdapter.notifyDataSetChanged();
                loadOwnedFrames();
            }
        }
        super.onResume();
    }
}
