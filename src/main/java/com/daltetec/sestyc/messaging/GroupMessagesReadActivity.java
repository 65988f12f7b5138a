/*
 * Shows which group members have read a message. The caller passes a list of user ids as the
 * "array" extra; loadReaders posts them as JSON with the session's credentials and a signature,
 * parses the returned JSON array into FriendList rows, and puts the count in the title. Tapping a
 * row opens that user's profile with no animation. Theme and status-bar colour follow the
 * session's dark-mode flag and the default night mode.
 */
package com.daltetec.sestyc.messaging;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.FriendListAdapter;
import com.daltetec.sestyc.OtherProfileActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.objects.FriendList;
import com.daltetec.sestyc.services.RequestSigner;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessagesReadActivity extends AppCompatActivity {

    ImageView backButton;
    TextView titleText;
    RecyclerView recyclerView;

    /**
     * User ids from the launching intent, sent to the server as a JSON array.
     */
    ArrayList<String> userIds;
    ProgressBar progressBar;

    ArrayList<FriendList> friends;
    FriendListAdapter adapter;
    SessionManager session;

    private void loadReaders() {
        progressBar.setVisibility(View.VISIBLE);
        final Gson gson = new Gson();
        // A new request queue is created for this call, and Volley runs the callbacks below on the
        // main thread by default.
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST, "https://messenger.example/app/apis/android/group/get_group_message_read.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // The title shows the message_reader text with the number of returned entries,
                    // e.g. "(4)" for four readers, set before any row is parsed.
                    String chatReader = getString(R.string.message_reader) + "(" + String.valueOf(jsonArray.length()) + ")";
                    titleText.setText(chatReader);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String disName = jsonObject.getString("name");
                        String disPic = jsonObject.getString("display_picture");
                        String disStat = jsonObject.getString("display_status");
                        String fcmId = jsonObject.getString("fcm_id");
                        String userId = jsonObject.getString("user_id");

                        FriendList friend = new FriendList();
                        friend.setDisplayName(disName);
                        friend.setDisplayPicture(disPic);
                        friend.setDisplayStatus(disStat);
                        friend.setFcmId(fcmId);
                        friend.setUserId(userId);
                        Boolean verifBool;
                        // The verified field arrives as a string; only exactly "1" counts as
                        // verified.
                        if(jsonObject.getString("verified").equals("1")) {
                            verifBool = true;
                        } else {
                            verifBool = false;
                        } friend.setVerified(verifBool);
                        friend.setPictureFrame(jsonObject.getString("picture_frame"));
                        friends.add(friend);
                    }

                    progressBar.setVisibility(View.GONE);
                    // The list is refreshed only when at least one reader came back; an empty
                    // array still hides the progress bar and updates the title.
                    if(jsonArray.length() > 0) {
                        runOnUiThread(() -> adapter.notifyDataSetChanged());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the spinner is hidden; the title and the list
                // are left as they were.
                progressBar.setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());

                String timeStamp = RequestSigner.getTimeStamp();
                // The signature is derived from the timestamp, the session's signature key and the
                // user id, and is sent alongside that same timestamp.
                String signature = RequestSigner.createSignature(timeStamp, session.getSignatureKey(),
                        session.getUserId());

                params.put("user_id",  session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                // Gson serializes the id list as a JSON array string, e.g. ["12","15"].
                params.put("user_id_list", gson.toJson(userIds));

                return params;
            }
        });
    }

    /**
     * Night mode or the session dark flag give a dark status bar; otherwise API 23 and up get a
     * white bar with dark icons, since the light-status-bar flag exists only from that level, and
     * older versions fall back to gray.
     */
    private void applyStatusBar() {
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        } else if(new SessionManager(this).isDarkMode()) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            } else {
                this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    /**
     * Must run before super.onCreate and setContentView so the chosen theme styles the inflated
     * layout; dark when the session flag is on or the default night mode is YES.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if(sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_messages_read);

        applyStatusBar();

        session = new SessionManager(this);

        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.actionBarBack);
        titleText = findViewById(R.id.actionBarTitle);
        progressBar = findViewById(R.id.progressBar);

        userIds = getIntent().getStringArrayListExtra("array");

        friends = new ArrayList<>();
        // Row taps open the tapped user's profile with id, name and picture, suppressing both the
        // intent's and the activity's transition animation.
        adapter = new FriendListAdapter(this, friends, friendList -> {
            Intent intent = new Intent(GroupMessagesReadActivity.this, OtherProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("user_id", friendList.getUserId());
            intent.putExtra("display_name", friendList.getDisplayName());
            intent.putExtra("display_picture", friendList.getDisplayPicture());
            startActivity(intent);
            overridePendingTransition(0, 0);
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Runs only after the adapter is attached, because the response handler fills friends and
        // notifies this adapter.
        loadReaders();

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });
    }

}
