package com.daltetec.sestyc.Activities.RandomChat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks for a random chat partner. The search request either names a waiting user (result 1),
 * whom the server invites, and the room opens once that user accepts ("randomChatInvitationAccepted");
 * or it puts this user in the waiting list (result 0), and the room opens on the first invitation
 * ("randomChatInvitation"), which is accepted at once. "randomChatInit" for the named partner means
 * the partner went away: the search starts over. Leaving without a partner cancels the search.
 */
public class RandomChatSearchActivity extends AppCompatActivity {

    private SessionManager session;
    private BroadcastReceiver searchReceiver;
    private RequestQueue searchQueue;

    /**
     * The partner named by the search answer, waiting for their acceptance; null otherwise.
     */
    private String partnerId, partnerName, partnerPicture, partnerFcmId;
    private boolean matched = false;

    private Map<String, String> authParams() {
        Map<String, String> params = new HashMap<>();
        params.put("key_owner", session.getUserId());
        params.put("session_key", session.getSessionKey());
        params.put("user_id", session.getUserId());
        return params;
    }

    private void search() {
        searchQueue.add(new StringRequest(Request.Method.POST,
                "https://chatapp.example/api/random_chat_search_script.php",
                response -> {
                    Log.e("random_chat_search", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // An invitation may have opened the room while this request ran.
                        if (!matched && jsonObject.getInt("result") == 1) {
                            partnerId = jsonObject.getString("user_id");
                            partnerName = jsonObject.getString("display_name");
                            partnerPicture = jsonObject.getString("display_picture");
                            partnerFcmId = jsonObject.getString("fcm_id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        searchFailed();
                    }
                },
                error -> searchFailed()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams();
                params.put("fcm_id", session.getFcmId());
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                return params;
            }
        });
    }

    private void acceptInvitation(String otherUserId, String otherFcmId) {
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST,
                "https://chatapp.example/api/random_chat_accept_invitation_script.php",
                response -> {
                }, error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = authParams();
                params.put("other_user_id", otherUserId);
                params.put("other_fcm_id", otherFcmId);
                return params;
            }
        });
    }

    private void cancelSearch() {
        Volley.newRequestQueue(getApplicationContext()).add(new StringRequest(Request.Method.POST,
                "https://chatapp.example/api/random_chat_cancel_search_script.php",
                response -> {
                }, error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                return authParams();
            }
        });
    }

    private void searchFailed() {
        Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void openChatRoom(String userId, String displayName, String displayPicture, String fcmId) {
        matched = true;
        Intent intent = new Intent(this, RandomChatRoomActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        intent.putExtra("fcm_id", fcmId);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void createReceiver() {
        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() == null || matched) return;
                String userId = intent.getStringExtra("userId");

                if (intent.getAction().equals("randomChatInvitation")) {
                    String fcmId = intent.getStringExtra("fcmId");
                    acceptInvitation(userId, fcmId);
                    openChatRoom(userId, intent.getStringExtra("displayName"),
                            intent.getStringExtra("displayPicture"), fcmId);
                } else if (intent.getAction().equals("randomChatInvitationAccepted")) {
                    if (userId != null && userId.equals(partnerId)) {
                        openChatRoom(partnerId, partnerName, partnerPicture, partnerFcmId);
                    }
                } else if (intent.getAction().equals("randomChatInit")) {
                    if (userId != null && userId.equals(partnerId)) {
                        partnerId = null;
                        search();
                    }
                }
            }
        };
    }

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
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_chat_search);

        session = new SessionManager(this);

        TextView cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> onBackPressed());

        createReceiver();
        // Registered for the whole search, so an answer that comes while paused still opens the room.
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, new IntentFilter("randomChatInit"));
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, new IntentFilter("randomChatInvitation"));
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, new IntentFilter("randomChatInvitationAccepted"));

        searchQueue = Volley.newRequestQueue(this);
        search();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
        if (!matched) {
            cancelSearch();
        }
        searchQueue.stop();
        super.onDestroy();
    }
}
