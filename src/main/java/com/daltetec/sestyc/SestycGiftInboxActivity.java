/*
 * Fetches the signed-in user's gift inbox with a signed Volley POST, parses the JSON array into
 * SestycGiftInbox rows and shows them through GiftInboxAdapter. An empty array, a parse failure
 * and a network error all end in the same blank state. Tapping a row calls back into onGiftOpened,
 * which shows a detail dialog and marks that row read locally. The theme is set before
 * super.onCreate. The request queue is created lazily and torn down in onDestroy.
 */
package com.daltetec.sestyc;

import app.util.DateFormatter;
import app.util.InboxCounter;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.adapters3.GiftInboxAdapter;
import app.dialog2.GiftDetailDialog;
import com.daltetec.sestyc.Objects.SestycGiftInbox;
import com.daltetec.sestyc.Services.RequestSigner;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's GiftActionListener, so row taps arrive in onGiftOpened with the item and
 * its index in inboxes.
 */
public class SestycGiftInboxActivity extends AppCompatActivity implements GiftInboxAdapter.GiftActionListener {

    InboxCounter inboxLoader;
    RecyclerView recyclerView;
    LinearLayout blankContainer;
    ProgressBar progressBar;
    ImageView actionBarBack;
    GiftInboxAdapter adapter;
    /**
     * The adapter holds this same list, so it is filled in place and never replaced. loadInbox
     * appends to it without clearing, and onCreate calls loadInbox once.
     */
    final ArrayList<SestycGiftInbox> inboxes = new ArrayList<>();
    SessionManager session;
    /**
     * Created on the first loadInbox call and cancelled and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    private void loadInbox() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest loadInboxRequest = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/shop/gift_inbox_init_test.php", response -> {
            // The spinner is hidden before parsing, so it disappears whether the body parses or
            // not.
            progressBar.setVisibility(View.GONE);
            Log.e("sestyc_gift_inbox", response);
            try {
                JSONArray jsonArray = new JSONArray(response);
                // A single formatter is reused for every row of the response.
                DateFormatter timeFormatter = new DateFormatter(this);

                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject object = jsonArray.getJSONObject(x);

                    SestycGiftInbox item = new SestycGiftInbox();
                    item.setInboxId(object.getString("inbox_id"));
                    item.setUserId(object.getString("user_id"));
                    item.setDisplayName(object.getString("display_name"));
                    item.setDisplayPicture(object.getString("display_picture"));
                    item.setGiftUrl(object.getString("gift_url"));
                    item.setGiftMessage(TextFormatter.format(object.getString("gift_message")));
                    // Both timestamps come from the same response object and are handed to
                    // DateFormatter as a pair.
                    item.setTimeStamp(timeFormatter.formatElapsedTime(object.getString("time_stamp"), object.getString("current_time")));
                    // Integer flags count as true only when they equal 1, so 0 or any other value
                    // reads as false.
                    item.setRead(object.getInt("read_status") == 1);
                    item.setPictureFrame(object.getString("picture_frame"));
                    item.setVerified(object.getInt("user_verified") == 1);

                    inboxes.add(item);
                }

                // Rows are shown and the inbox counter is cleared only when at least one item
                // arrived. An empty array "[]" goes straight to the blank view.
                if (jsonArray.length() > 0) {
                    adapter.notifyDataSetChanged();
                    inboxLoader.clearGiftInbox();
                } else {
                    blankContainer.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

            } catch (JSONException jsonException) {
                // A malformed body or any missing key ends in the blank view. Rows appended before
                // the failing one remain in inboxes, but the list is hidden.
                jsonException.printStackTrace();
                blankContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }, error -> {
            // A network or server error produces the same blank state as an empty inbox.
            progressBar.setVisibility(View.GONE);
            blankContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }) {
            // Volley calls this when it builds the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                // Credentials
                data.put("key_owner", session.getUserId());
                data.put("session_key", session.getSessionKey());

                // Signature authentication
                String receiver_id = session.getUserId();
                // The time_stamp used for signing is the same string that is sent, so the signed
                // and transmitted values match.
                String time_stamp = RequestSigner.currentTimeStamp();
                String signature = RequestSigner.sign(time_stamp, session.getSignatureKey(), session.getUserId());
                data.put("user_id", receiver_id);
                data.put("signature", signature);
                data.put("time_stamp", time_stamp);

                return data;
            }
        };

        // The queue is built lazily and reused for later requests from this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(loadInboxRequest);
    }


    /**
     * App-wide night mode takes precedence over the session setting. In light mode on API 23 and
     * above, the light-status-bar flag gives dark icons on a white bar. Older versions lack that
     * flag, so they get a gray bar, which keeps the icons visible.
     */
    private void applyStatusBar() {
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        } else {
            SessionManager session = new SessionManager(this);
            if (!session.isDarkMode()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
                } else {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
                }
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
            }
        }
    }

    /**
     * The dark theme applies if either the session's dark-mode flag or forced app night mode is
     * set. This must run before super.onCreate and setContentView so that the layout inflates with
     * the chosen theme.
     */
    private void applyTheme() {
        SessionManager session = new SessionManager(this);
        if (session.isDarkMode()) {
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
    public void onGiftOpened(SestycGiftInbox item, int position) {
        // The dialog is filled from the tapped item's fields, including the already formatted
        // message and elapsed time.
        Dialog giftDetailDialog = new GiftDetailDialog(this,
                item.getUserId(),
                item.getDisplayName(),
                item.getDisplayPicture(),
                item.getGiftUrl(),
                item.getGiftMessage(),
                item.getTimeStamp());

        // The dialog is shown and the row marked read only when the dialog has a window. Otherwise
        // the tap does nothing and the row keeps its unread state.
        if (giftDetailDialog.getWindow() != null) {
            giftDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Display dialog
            giftDetailDialog.show();

            // Update status of the item
            SestycGiftInbox iterItem = inboxes.get(position);
            iterItem.setRead(true);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyTheme runs before super.onCreate so that the theme is in place before any view is
        // inflated.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_gift_inbox_notification);
        applyStatusBar();

        inboxLoader = new InboxCounter(this);
        session = new SessionManager(this);
        recyclerView = findViewById(R.id.recyclerView);
        blankContainer = findViewById(R.id.blankContainer);
        progressBar = findViewById(R.id.progressBar);
        actionBarBack = findViewById(R.id.actionBarBack);

        // Setting up the inbox recycler view
        LinearLayoutManager llmUser = new LinearLayoutManager(this);
        llmUser.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llmUser);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the shared inboxes list and this activity as the tap listener.
        adapter = new GiftInboxAdapter(this, inboxes, this);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        recyclerView.setAdapter(adapter);
        // The adapter is attached before the request starts, so the response's
        // notifyDataSetChanged reaches a bound adapter.
        loadInbox();

        actionBarBack.setOnClickListener(view -> SestycGiftInboxActivity.this.onBackPressed());
    }

    @Override
    protected void onDestroy() {
        // The filter matches every request, so all pending requests are cancelled, and Volley does
        // not deliver callbacks for cancelled requests into this destroyed activity. stop then
        // halts the queue's dispatch threads.
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
