/*
 * Entry screen for random chat. onCreate applies the theme and status bar, then checks the stored
 * display picture. With a picture, the start button opens RandomChatSearchActivity and the past
 * partners are loaded; with an empty one, an error dialog shows and the screen closes after three
 * seconds. loadChatHistory binds the histories list to a RandomChatHistoryAdapter and posts the
 * session fields. It then fills the list from a JSON array reply and shows the history title only
 * when at least one entry arrives.
 */
package com.daltetec.sestyc.Activities.RandomChat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.dialog.ErrorDialog;
import com.daltetec.sestyc.Objects.RandomChatHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomChatActivity extends AppCompatActivity implements RandomChatHistoryAdapter.HistoryClickListener {

    private ProgressBar progressBar;

    private RandomChatHistoryAdapter chatAdapter;

    /**
     * Shared with chatAdapter by reference, so rows appended here appear after
     * notifyDataSetChanged; the list is only ever appended to.
     */
    private ArrayList<RandomChatHistory> histories = new ArrayList<>();

    private void loadChatHistory() {
        final SessionManager sessionManager = new SessionManager(this);

        final TextView historyTitle = findViewById(R.id.historyTitle);

        // Stored in the field because both the response and the error callback hide it.
        progressBar = findViewById(R.id.progressBar);

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        chatAdapter = new RandomChatHistoryAdapter(this, histories);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST,
                "https://backend.example/app/random_chat_history.php",
                response -> {
                    Log.e("anonymous_init", response);
                    progressBar.setVisibility(View.GONE);

                    try {
                        // Expects a JSON array of objects, each holding user_id, display_name,
                        // user_name and display_picture strings. An empty array leaves the title
                        // hidden. A parse error partway through keeps the entries already added
                        // but skips notifyDataSetChanged and the title.
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject chatObject = jsonArray.getJSONObject(i);

                                RandomChatHistory history = new RandomChatHistory(chatObject.getString("user_id"),
                                        chatObject.getString("display_name"),
                                        chatObject.getString("user_name"),
                                        chatObject.getString("display_picture"));
                                histories.add(history);
                            }
                            chatAdapter.notifyDataSetChanged();

                            historyTitle.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> progressBar.setVisibility(View.GONE)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mParams = new HashMap<String, String>();
                mParams.put("key_owner", sessionManager.getUserId());
                mParams.put("session_key", sessionManager.getSessionKey());
                mParams.put("user_id", sessionManager.getUserId());
                return mParams;
            }
        });
    }

    private void applyStatusBarColor() {
        // Dark if either the app-wide night mode or the saved preference asks for it; otherwise
        // white or gray depending on the platform level.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES || new SessionManager(this).isDarkMode()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        } else {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23; it turns the status icons dark so they
            // stay visible on the white bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            } else {
                // We leave the status bar in gray when user's OS is below Android 6 Marshmallow
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    /**
     * Same dark-or-light choice as applyStatusBarColor, but it must run before super.onCreate so
     * the theme reaches the layout.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onHistoryClicked(RandomChatHistory history) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_chat);

        applyStatusBarColor();

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(v -> onBackPressed());

        final SessionManager sessionManager = new SessionManager(this);

        String userDisplayPicture = sessionManager.getDisplayPicture();

        // Random chat is only offered to users with a non-empty stored display picture; this
        // assumes getDisplayPicture returns a non-null string.
        if (userDisplayPicture.length() > 0) {

            TextView start = findViewById(R.id.startRandomChat);
            start.setOnClickListener(v -> {
                startActivity(new Intent(this, RandomChatSearchActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            });

            loadChatHistory();

        } else {
            Dialog dialog = new ErrorDialog(this, getString(R.string.random_chat_empty_display_picture), getString(R.string.ok));
            // The dialog is shown only when it has a window; the window's default background is
            // made transparent behind the dialog's own layout.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
            }

            // After 3000 ms the dialog, if still shown, is dismissed and the screen closes.
            new Handler().postDelayed(() -> {
                // If the user already closed the dialog, dismiss does nothing here, and finish
                // still closes the screen.
                dialog.dismiss();
                finish();
            }, 3000);
        }

    }
}
