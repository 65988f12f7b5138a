/*
 * Shows the blocked accounts returned by the backend in a vertical list and lets the user unblock
 * one after a confirmation prompt. onCreate applies the theme, wires the views and an adapter
 * built over friendList, then fetches the list, turning each JSON entry into a FriendList row. An
 * unblock tap arrives in onUnblock, which parks the id in pendingUnblockId and shows a
 * ConfirmationDialog; onConfirmed passes that id to unblockUser, and a successful response clears
 * the rows and fetches the list again. The progress bar's visibility also acts as a busy flag that
 * suppresses new unblock prompts while a request is running.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.ConfirmationDialog;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks through which the adapter reports an unblock tap and the confirmation
 * dialog reports the user's answer.
 */
public class SettingBlockedListActivity
    extends AppCompatActivity
    implements BlockedListAdapter.UnblockListener, ConfirmationDialog.ConfirmationListener
{
    TextView titleText;
    ImageView noDataImage;
    TextView noDataText;
    TextView noDataSubText;
    ProgressBar progressBar;

    RecyclerView recyclerView;
    BlockedListAdapter adapter;
    /**
     * Handed to the adapter in onCreate; the code only adds to or clears this same list and then
     * calls notifyDataSetChanged, never assigning a new list.
     */
    ArrayList<FriendList> friendList;

    UserPrefs userPrefs;
    /**
     * Carries the id from the prompt to the user's answer, and is reset to an empty string once
     * the user confirms or cancels.
     */
    String pendingUnblockId;

    @Override
    protected void
    onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // picks up the chosen style.
        applyActivityTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_blocked_list);

        titleText  = findViewById(R.id.actionBarTitle);
        ImageView backButton  = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        userPrefs = new UserPrefs(getApplicationContext());
        progressBar = findViewById(R.id.progress_bar);

        noDataImage   = findViewById(R.id.no_data_img);
        noDataText    = findViewById(R.id.no_data);
        noDataSubText = findViewById(R.id.no_data_sub);

        recyclerView = findViewById(R.id.recycler_view_blocked_list);
        friendList = new ArrayList<>();
        adapter = new BlockedListAdapter(this, friendList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Initial fetch; the progress bar is hidden only when this request answers, whether it
        // succeeds or fails.
        loadBlockedList();
    }

    // Dark theme when the user enabled it or the app-wide night mode is on
    private void
    applyActivityTheme()
    {
        boolean isAppDarkTheme = false;
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            isAppDarkTheme = true;
        }
        else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            isAppDarkTheme = true;
        }

        if (isAppDarkTheme) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            this.setTheme(R.style.AppThemeNoActionBar);
        }
    }


    private void
    onBackClicked(View view)
    {
        SettingBlockedListActivity.this.finish();
    }


    private void
    loadBlockedList()
    {
        JsonRequestBuilder
            .create(getApplicationContext())
            .setUrl("https://app-backend.example/apis/android/user_action/get_blocked_user_list.php")
            .setListener(new JsonRequestBuilder.ResponseListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void
                onSuccess(Context context, String response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONArray jArr = new JSONArray(response);
                        // The title carries the count, so a response with three entries shows
                        // "Blocked List(3)"; an empty array leaves the title alone and shows the
                        // three no-data views instead.
                        if (jArr.length() > 0) {
                            String title = "Blocked List(" + jArr.length() + ")";
                            titleText.setText(title);

                            for (int i = 0; i < jArr.length(); i++)
                            {
                                // getString throws JSONException when a key is absent, which jumps
                                // to the catch block; entries added before the bad one stay in
                                // friendList, and the no-data views are shown as well.
                                JSONObject blockedUserJson = jArr.getJSONObject(i);
                                FriendList blockedUser = new FriendList();
                                blockedUser.setName           (blockedUserJson.getString("name"));
                                blockedUser.setUsername       (blockedUserJson.getString("user_name"));
                                blockedUser.setDisplayPicture (blockedUserJson.getString("display_picture"));
                                blockedUser.setDisplayStatus  (blockedUserJson.getString("display_status"));
                                blockedUser.setFcmId          (blockedUserJson.getString("fcm_id"));
                                blockedUser.setUserId         (blockedUserJson.getString("user_id"));
                                friendList.add(blockedUser);
                            }
                        }
                        else {
                            noDataImage.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.VISIBLE);
                            noDataSubText.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        noDataImage.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.VISIBLE);
                        noDataSubText.setVisibility(View.VISIBLE);
                    }

                    // Runs after both the parsed and the failed path, so any rows added before a
                    // parse error still appear.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void
                onError(Context context, VolleyError error) {
                    // A network failure only hides the spinner: no message and no empty-state
                    // views are shown.
                    progressBar.setVisibility(View.GONE);
                }
            })
            .send();
    }


    @Override
    public void
    onUnblock(String unBlockId)
    {
        // The prompt is skipped while the progress bar is visible, that is, while unblockUser is
        // waiting for an answer, so a second unblock cannot start on top of the first.
        if (progressBar.getVisibility() != View.VISIBLE)
        {
            pendingUnblockId = unBlockId;

            Dialog dialog = new ConfirmationDialog(
                this,
                "Unblock",
                "Are you sure you want to unblock this person?"
            );
            Window window = dialog.getWindow();
            // A transparent window background lets only the dialog's own layout show instead of
            // the default window frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }


    private void
    unblockUser(String unblockId)
    {
        // Showing the spinner first also closes the gate in onUnblock until this request answers.
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder
            .create(getApplicationContext())
            .setUrl("https://app-backend.example/apis/android/user_action/unblock_user_script.php")
            .addParam("other_user_id", unblockId)
            .setListener(new JsonRequestBuilder.ResponseListener() {
                @Override
                public void
                onSuccess(Context context, String response)
                {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a result of 1 counts as success; any other value shows the failure
                        // toast, while a missing result key throws and is only logged, with the
                        // spinner already hidden.
                        if (jsonObject.getInt("result") == 1) {
                            // friendList is cleared before the reload because loadBlockedList
                            // appends to it; without this, every remaining entry would appear
                            // twice.
                            titleText.setText(getString(R.string.blocked_list));
                            friendList.clear();
                            adapter.notifyDataSetChanged();

                            loadBlockedList();
                        }
                        else {
                            CustomToast2.makeToast(
                                SettingBlockedListActivity.this,
                                "Failed to unblock this person",
                                Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void
                onError(Context context, VolleyError error)
                {
                    progressBar.setVisibility(View.GONE);
                    CustomToast2.makeToast(
                            SettingBlockedListActivity.this,
                        "Failed to unblock this person",
                        Toast.LENGTH_LONG
                    ).show();
                }
            })
            .send();
    }


    @Override
    public void
    onConfirmed()
    {
        // The id is copied into a local before the field is cleared, so the field is reset while
        // the request still receives the right id.
        String unblockId = pendingUnblockId;
        pendingUnblockId = "";
        unblockUser(unblockId);
    }


    @Override
    public void
    onCancelled()
    {
        // Cancelling drops the parked id, so no request is sent.
        pendingUnblockId = "";
    }


    @Override
    public void
    onBackPressed()
    {
        // The system back press finishes the activity, just as the toolbar back arrow does in
        // onBackClicked.
        SettingBlockedListActivity.this.finish();
    }
}
