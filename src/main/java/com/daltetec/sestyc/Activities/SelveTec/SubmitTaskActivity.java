/*
 * Shows one rewarded task and lets the user attach proof images to its instructions before
 * submitting. onCreate reads the task passed by launch, fills the header and builds the
 * instruction adapter, then calls init, which loads the instructions from the server into the
 * shared list. Tapping an instruction opens UploadTaskProofImageActivity with request code 101;
 * onActivityResult stores the uploaded file's URL on the selected instruction and calls
 * updateFinishButton. The finish button's click handler posts all URLs and, on success, returns to
 * SelveTecActivity after an optional interstitial and a success dialog. selectedInstructionIndex
 * survives recreation through the saved state, and pendingUploadUrl holds a result that arrives
 * before the list is loaded.
 */
package com.daltetec.sestyc.Activities.SelveTec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAds;
import app.ads.InterstitialAdHelper;
import app.rewards.SubmitInstructionAdapter;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.PermissionUtils;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SelveTec.Model.SubmitInstruction;
import com.daltetec.sestyc.Activities.SelveTec.Model.TaskObject;
import com.daltetec.sestyc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogs.AnimatedMessageDialog;

public class SubmitTaskActivity extends AppCompatActivity {
    private UserPrefs themeHelper;
    private NestedScrollView mainContainer;
    private RelativeLayout bannerAdContainer, statusContainer, finishButtonContainer;
    private TextView statusText, finishButton;
    private ProgressBar progressBar;
    private InterstitialAdHelper interstitialAd;

    /**
     * The adapter receives this same list in onCreate, so it is filled and changed in place and
     * the adapter is notified afterwards; it is never replaced.
     */
    private final ArrayList<SubmitInstruction> instructions = new ArrayList<>();
    private SubmitInstructionAdapter instructionAdapter;
    private TaskObject task;
    /**
     * The row whose image picker is open. It is set on tap only when the permission is granted,
     * and onActivityResult and init use it to pick the instruction that receives the upload.
     */
    private int selectedInstructionIndex = 0;
    /**
     * Non-null only between a result that arrived while instructions was empty and the init
     * response that applies it.
     */
    private String pendingUploadUrl;

    /**
     * Disabling the text view blocks its clicks, so the submit listener set in updateFinishButton
     * fires only while enabled is true.
     */
    private void setFinishButtonState(boolean enabled) {
        finishButton.setEnabled(enabled);
        if (enabled) {
            finishButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_20dp));
        } else {
            if (themeHelper.isDarkMode()) {
                finishButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
            } else {
                finishButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void init() {
        // Shown until either callback hides it. An error, a result other than 1 or an unparseable
        // response closes the screen instead of offering a retry.
        progressBar.setVisibility(ProgressBar.VISIBLE);

        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://backend.example/apis/global/rewarded_task/task_detail_init.php")
                .addParam("task_id", task.getId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(ProgressBar.GONE);
                        try {
                            JSONObject jObject = new JSONObject(response);

                            int result = jObject.getInt("result");
                            if (result == 1) {
                                // Only a task_finished of 0 has a branch: the content is made
                                // visible, the status badge gets the "new" style and the
                                // instructions are appended. Any other value leaves the content as
                                // the layout declares it and the list empty.
                                int taskStatus = jObject.getInt("task_finished");

                                // New Task
                                if (taskStatus == 0) {
                                    mainContainer.setVisibility(View.VISIBLE);
                                    statusText.setText(getString(R.string.rewarded_task_status_new));
                                    statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_blue));
                                    statusContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_50dp));
                                    instructions.addAll(SubmitInstruction.fromJsonArray(jObject.getJSONArray("submit_instruction_list")));
                                    // Applies an upload that came back before this response, e.g.
                                    // after the activity was recreated while the picker was open.
                                    // The index check keeps a restored index past the end of the
                                    // new list from throwing.
                                    if (pendingUploadUrl != null && selectedInstructionIndex < instructions.size()) {
                                        instructions.get(selectedInstructionIndex).setUploadedImageUrl(pendingUploadUrl);
                                        pendingUploadUrl = null;
                                        updateFinishButton();
                                    }
                                    // The whole list was appended at once, so every row is
                                    // redrawn.
                                    instructionAdapter.notifyDataSetChanged();

                                }

                            } else {
                                finish();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            finish();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(ProgressBar.GONE);
                        finish();
                    }
                })
                .send();
    }

    /**
     * The button is enabled as soon as any one instruction has an uploaded URL, not only when all
     * do. For example, with three instructions and one upload it is enabled.
     */
    private void updateFinishButton() {
        boolean imageUploaded = false;
        for (int i=0;i<instructions.size();i++) {
            if (instructions.get(i).getUploadedImageUrl() != null) {
                imageUploaded = true;
            }
        }

        if (!imageUploaded) {
            setFinishButtonState(false);
        } else {
            setFinishButtonState(true);
            // The listener is replaced on every call that finds an image. It builds the image list
            // when clicked, not when set, so later uploads are included.
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A visible progress bar means a request is in flight, so repeated taps while
                    // submitting are ignored.
                    if (progressBar.getVisibility() == ProgressBar.VISIBLE) {
                        return;
                    }

                    progressBar.setVisibility(ProgressBar.VISIBLE);

                    JsonRequestBuilder
                            .create(getApplicationContext())
                            .setUrl("https://backend.example/apis/global/rewarded_task/submit_task.php")
                            .addParam("task_id", task.getId())
                            .addParam("image_list", buildImageListJson())
                            .setListener(new JsonRequestBuilder.ResponseListener() {
                                @Override
                                public void onSuccess(Context context, String response) {
                                    progressBar.setVisibility(ProgressBar.GONE);

                                    try {
                                        JSONObject jObject = new JSONObject(response);

                                        // On success, the existing SelveTecActivity is brought
                                        // back with disable_interstitial_ad set to true. This
                                        // screen shows its own interstitial only if it finished
                                        // loading in time.
                                        if (jObject.getInt("result") == 1) {
                                            Intent backIntent = new Intent(getApplicationContext(), SelveTecActivity.class);
                                            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            backIntent.putExtra("disable_interstitial_ad", true);

                                            // show interstitial ad
                                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                                interstitialAd.show();
                                            }

                                            AnimatedMessageDialog dialog = new AnimatedMessageDialog(
                                                    SubmitTaskActivity.this,
                                                    R.raw.upload_success_animation,
                                                    getString(R.string.rewarded_task_dialog_success_title),
                                                    getString(R.string.rewarded_task_dialog_success_message),
                                                    new AnimatedMessageDialog.OnCloseListener() {
                                                        @Override
                                                        public void onClose() {
                                                            startActivity(backIntent);
                                                            finish();
                                                        }
                                                    });

                                            // Without a window the dialog is not shown, so the
                                            // screen goes straight back to SelveTecActivity as if
                                            // the dialog had been closed.
                                            if (dialog.getWindow() != null) {
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                dialog.show();
                                            } else {
                                                startActivity(backIntent);
                                                finish();
                                            }
                                        } else {
                                            // A result other than 1 closes the screen without a
                                            // message, as do an unparseable response and a network
                                            // error.
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Context context, VolleyError error) {
                                    progressBar.setVisibility(ProgressBar.GONE);
                                    finish();
                                }
                            })
                            .send();
                }
            });
        }
    }


    /**
     * The "#,###" pattern groups thousands, e.g. 1234567 becomes "1,234,567" where the locale's
     * grouping separator is a comma.
     */
    public String formatPrize(int value) {
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(value);
    }

    /**
     * Returns JSON array text such as ["u1","u3"] when only the first and third of three
     * instructions have uploads.
     */
    private String buildImageListJson() {
        JSONArray imageArray = new JSONArray();

        for (SubmitInstruction item : instructions) {
            // Instructions without an uploaded image are skipped
            if (item.getUploadedImageUrl() != null && item.getUploadedImageUrl().length() > 0) {
                imageArray.put(item.getUploadedImageUrl());
            }
        }

        return imageArray.toString();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The task travels as an extra under "task_object", which onCreate reads back with
     * getSerializableExtra.
     */
    public static void launch(Context context, TaskObject object) {
        Intent intent = new Intent(context, SubmitTaskActivity.class);
        intent.putExtra("task_object", object);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code used when an instruction is tapped; cancelled or empty results
        // change nothing.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String directory = "bucket-main/rewarded-task/submission/";
                // The public URL is a fixed storage prefix and folder followed by the file name
                // the upload screen returned.
                String fullUrl = "https://storage.example/" + directory + data.getStringExtra("file_name");

                // The list is not loaded yet after recreation; init applies the file once it is.
                if (instructions.isEmpty()) {
                    pendingUploadUrl = fullUrl;
                    return;
                }

                // Redraws only the row that received the image.
                instructions.get(selectedInstructionIndex).setUploadedImageUrl(fullUrl);
                instructionAdapter.notifyItemChanged(selectedInstructionIndex);

                // Update finish button
                updateFinishButton();
            } catch (Exception e) {
                // Any exception while applying the result shows a connection warning and leaves
                // the screen via onBackPressed.
                e.printStackTrace();
                CustomToast2.showConnectionWarning(getApplicationContext());

                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_task);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        // Set by launch; the header below and every request read from it.
        task = (TaskObject) getIntent().getSerializableExtra("task_object");

        // Only the index is restored; the instruction list itself is always reloaded by init.
        if (savedInstanceState != null) {
            selectedInstructionIndex = savedInstanceState.getInt("selected_instruction_index", 0);
        }

        TextView titleText = findViewById(R.id.taskTitle);
        TextView prizeText = findViewById(R.id.prizeLabel);
        ImageView taskLogo = findViewById(R.id.taskLogo);

        // Shown after a successful submission only if isLoaded reports true at that moment.
        interstitialAd = InterstitialAdHelper.create(SubmitTaskActivity.this);

        finishButton = findViewById(R.id.finishButton);
        finishButtonContainer = findViewById(R.id.finishButtonContainer);
        mainContainer = findViewById(R.id.mainContainer);
        progressBar = findViewById(R.id.progressBar);
        statusContainer = findViewById(R.id.statusTaskContainer);
        statusText = findViewById(R.id.statusTask);


        titleText.setText(task.getTaskName());

        ImageLoader.with(getApplicationContext())
                .setUrl(task.getTaskLogoUrl())
                .setPlaceholder(R.drawable.loading_image)
                .into(taskLogo);

        prizeText.setText(formatPrize(task.getTaskPrize()));

        themeHelper = new UserPrefs(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        instructionAdapter = new SubmitInstructionAdapter(this, instructions, new SubmitInstructionAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(int position) {
                String permission;
                // Android 13 (TIRAMISU) and later need READ_MEDIA_IMAGES to read images; older
                // versions use READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }

                // Without the permission it is only requested. The picker opens on a later tap
                // once granted, and selectedInstructionIndex stays unchanged until then.
                if (PermissionUtils.hasPermission(SubmitTaskActivity.this, permission)) {
                    selectedInstructionIndex = position;
                    Intent intent = new Intent(getApplicationContext(), UploadTaskProofImageActivity.class);
                    startActivityForResult(intent, 101);
                } else {
                    PermissionUtils.requestPermissions(SubmitTaskActivity.this, new String[]{permission});
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(instructionAdapter);

        // init answers asynchronously, so the next call runs first on the empty list and leaves
        // the button disabled until an upload arrives.
        init();

        updateFinishButton();

        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        BannerAds.loadBanner(this, bannerAdContainer);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the target row across recreation, so a picker result delivered after a
        // configuration change goes to the right instruction.
        outState.putInt("selected_instruction_index", selectedInstructionIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ad and clears the field on destroy; the null check in the submit callback
        // skips the ad once this has run.
        if (interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }
    }
}
