/*
 * Shows one rewarded task passed in through an intent extra. The name, description, logo and
 * formatted prize are filled in at once, then the task's instructions and the user's progress are
 * fetched from the backend. The response picks one of three states: new, where a warning shows and
 * the button opens proof submission; finished and under review, with no button; or finished and
 * approved, with an invite button that opens a share sheet and a wallet button. A failed request,
 * a result other than 1 or malformed JSON replaces this screen with the full-quota screen. After a
 * first successful load, the fetch repeats each time the user returns to the screen, so status
 * changes made while submitting show up.
 */
package com.daltetec.sestyc.Activities.SelveTec;

import app.ads.BannerAds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.ImageLoader;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SelveTec.Model.TaskInstruction;
import com.daltetec.sestyc.Activities.SelveTec.Model.TaskObject;
import com.daltetec.sestyc.Activities.SestycWallet.SestycWalletActivity;
import com.daltetec.sestyc.R;

import app.rewards.TaskInstructionAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.share.ShareSelveTecSheet;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends AppCompatActivity {
    // View Related Variables
    private RelativeLayout loadingLayout;
    private RelativeLayout bannerAdLayout;
    private RelativeLayout taskWarningLayout;
    private RelativeLayout taskFinishedLayout;
    private RelativeLayout taskApprovedLayout;
    private RelativeLayout statusLayout;
    private RelativeLayout finishButtonLayout;
    private RelativeLayout walletButtonLayout;
    private NestedScrollView mainScrollView;
    private TextView statusText;
    private TextView finishButton;
    private TextView instructionTitleView;
    RecyclerView instructionList;

    // Variable to save dynamic data
    private TaskObject task;
    /**
     * Backing list shared with instructionAdapter; it is cleared and refilled in place on each
     * load, so the adapter keeps the same list reference.
     */
    private final ArrayList<TaskInstruction> instructions = new ArrayList<>();
    private TaskInstructionAdapter instructionAdapter;
    /**
     * Set on the first pause and never cleared; together with loaded it decides whether onResume
     * reloads.
     */
    private boolean paused = false;
    /**
     * Becomes true only after a response with result 1; every other outcome has already finished
     * the screen through the full-quota redirect.
     */
    private boolean loaded = false;

    private void onBackClicked(View view)
    {
        onBackPressed();
    }

    /**
     * Entry point for other screens; the extra key must match the one onCreate reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, TaskObject task) {
        Intent starter = new Intent(context, TaskDetailActivity.class);
        starter.putExtra("task_object", task);
        context.startActivity(starter);
    }

    private void redirectToFullQuota()
    {
        startActivity(new Intent(this, SelveTecFullQuotaActivity.class));
        // Zero animations make the swap to the full-quota screen instant, and finish removes this
        // screen so back does not return to a task that failed to load.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Resets the view to its loading state and requests the task detail by the task's id. task
     * must already be read and instructionAdapter created, because the callback notifies the
     * adapter.
     */
    private void init()
    {
        // Hide layout on the view first
        mainScrollView.setVisibility(View.GONE);
        finishButtonLayout.setVisibility(View.GONE);
        taskWarningLayout.setVisibility(View.GONE);
        taskFinishedLayout.setVisibility(View.GONE);
        taskApprovedLayout.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.VISIBLE);

        // load initial data
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app-backend.example/app/apis/global/rewarded_task/task_detail_init.php")
                .addParam("task_id", task.getId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {
                        // Hidden before parsing so the spinner goes away on both the success and
                        // the redirect paths.
                        loadingLayout.setVisibility(View.GONE);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any result other than 1, for example 0, is handled like a failure
                            // and redirects.
                            if(jsonObject.getInt("result") == 1)
                            {
                                mainScrollView.setVisibility(View.VISIBLE);
                                instructions.clear();
                                // A missing instruction_list or any missing status key below
                                // throws JSONException, which also redirects.
                                instructions.addAll(TaskInstruction.fromJsonArray(jsonObject.getJSONArray("instruction_list")));
                                instructionAdapter.notifyDataSetChanged();

                                // set the button based on user status
                                if(jsonObject.getInt("task_finished") == 1)
                                {
                                    // Dims the content in both finished states to show that no
                                    // further step is expected.
                                    mainScrollView.setAlpha(0.5f);
                                    // user has already done the initial task, either it is approved or still on review
                                    if(jsonObject.getInt("task_approved") == 1)
                                    {
                                        taskApprovedLayout.setVisibility(View.VISIBLE);
                                        finishButtonLayout.setVisibility(View.VISIBLE);

                                        walletButtonLayout.setVisibility(View.VISIBLE);

                                        finishButton.setText(R.string.invite_friend_button);

                                        instructionList.setVisibility(View.GONE);
                                        instructionTitleView.setVisibility(View.GONE);

                                        statusText.setText(getString(R.string.rewarded_task_done_task));
                                        statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success));
                                        statusLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_green_radius_50dp));

                                        // Here this is the anonymous listener, so these method
                                        // references reach its private helpers defined below.
                                        finishButton.setOnClickListener(this::showInfoDialog);
                                        walletButtonLayout.setOnClickListener(this::openWallet);
                                    }
                                    else
                                    {
                                        finishButtonLayout.setVisibility(View.GONE);
                                        taskFinishedLayout.setVisibility(View.VISIBLE);

                                        instructionList.setVisibility(View.GONE);
                                        instructionTitleView.setVisibility(View.GONE);

                                        statusText.setText(getString(R.string.rewarded_task_on_review));
                                        statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_yellow));
                                        statusLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_yellow_radius_50dp));
                                    }
                                }
                                else
                                {
                                    finishButtonLayout.setVisibility(View.VISIBLE);
                                    taskWarningLayout.setVisibility(View.VISIBLE);

                                    statusText.setText(getString(R.string.rewarded_task_status_new));
                                    statusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_blue));
                                    statusLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_50dp));
                                    // Submitting happens on another screen; when the user comes
                                    // back, onResume reloads and this status updates.
                                    finishButton.setOnClickListener(this::openSubmitTask);
                                }
                                loaded = true;
                            }
                            else redirectToFullQuota();
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            redirectToFullQuota();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);
                        // Network or server errors end on the same full-quota screen as a bad
                        // response.
                        redirectToFullQuota();
                    }

                    private void showInfoDialog(View view) {
                        ShareSelveTecSheet shareSelveTecSheet = new ShareSelveTecSheet(TaskDetailActivity.this);
                        shareSelveTecSheet.show(getSupportFragmentManager(), shareSelveTecSheet.getTag());
                    }

                    private void openWallet(View view) {
                        startActivity(new Intent(getApplicationContext(), SestycWalletActivity.class));
                    }

                    private void openSubmitTask(View view)
                    {
                        SubmitTaskActivity.launch(TaskDetailActivity.this, task);
                    }
                })
                .send();
    }

    /**
     * Groups thousands with the default locale's separator; for example, 12500 becomes 12,500
     * under an English locale.
     */
    public String formatNumber(int number) {
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(number);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is created with it, and the
        // returned dark-theme flag is passed to the instruction adapter.
        boolean isDarkTheme = StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);

        // top action bar
        ImageView buttonBack = findViewById(R.id.actionBarBack);
        buttonBack.setOnClickListener(this::onBackClicked);

        // get data from intent
        task = (TaskObject) getIntent().getSerializableExtra("task_object");

        TextView taskName = findViewById(R.id.taskTitle);
        instructionTitleView = findViewById(R.id.instructionTitle);

        TextView taskDescription = findViewById(R.id.taskDescription);
        TextView taskPrize = findViewById(R.id.prizeLabel);
        ImageView taskLogo = findViewById(R.id.taskLogo);

        loadingLayout = findViewById(R.id.loadingContainer);
        taskWarningLayout = findViewById(R.id.taskWarningContainer);
        taskFinishedLayout = findViewById(R.id.taskFinishedContainer);
        taskApprovedLayout = findViewById(R.id.taskApprovedContainer);

        statusLayout = findViewById(R.id.statusTaskContainer);
        statusText = findViewById(R.id.statusTask);
        finishButtonLayout = findViewById(R.id.finishButtonContainer);
        walletButtonLayout = findViewById(R.id.loWalletButtonContainer);
        mainScrollView = findViewById(R.id.mainContainer);

        // task comes from the intent extra read above; these header fields are set before the
        // network call, so they show while the instructions load.
        taskName.setText(task.getTaskName());
        taskDescription.setText(task.getTaskDescription());
        ImageLoader.with(getApplicationContext()).setUrl(task.getTaskLogoUrl()).setPlaceholder(R.drawable.loading_image).into(taskLogo);
        taskPrize.setText(formatNumber(task.getTaskPrize()));
        finishButton = findViewById(R.id.finishButton);

        // setup the recycler view
        instructionList = findViewById(R.id.recyclerView);
        instructionAdapter = new TaskInstructionAdapter(this, instructions, isDarkTheme);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        instructionList.setLayoutManager(layoutManager);
        instructionList.setAdapter(instructionAdapter);

        // Runs only after the adapter and every view that init touches are bound.
        init();

        // load banner ads
        bannerAdLayout = findViewById(R.id.bannerAdContainer);
        BannerAds.loadBanner(this, bannerAdLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records that the screen has been left, so the next onResume refreshes the status.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate skips the reload because paused is still false, and a
        // reload also requires an earlier successful load.
        if(paused && loaded)
        {
            init();
        }
    }
}
