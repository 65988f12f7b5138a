/*
 * Links a web session by scanning a QR code and using its text as the session key. startWebLogin
 * posts that key with the user's profile from SessionManager and, on success, stores the returned
 * web FCM id and the key. A local broadcast with action webLoggedIn then triggers uploadDataToWeb,
 * which posts the saved chat rooms and a message list as JSON under the stored key. The progress
 * dialog stays up from the scan until the upload answers or a step fails, and the receiver is
 * registered only while the activity is resumed.
 */
package com.daltetec.sestyc;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import app.messaging.ChatRoomStore;
import com.daltetec.sestyc.Objects.ChatRoom;
import com.google.zxing.Result;
import com.sinch.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginActivity extends AppCompatActivity {

    CodeScanner codeScanner;
    SessionManager sessionStore;
    ProgressDialog progressDialog;
    private BroadcastReceiver loginReceiver;
    private RequestQueue requestQueue;

    /**
     * Created on first use from the application context and then reused by both requests;
     * onDestroy stops it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Walks slot numbers from the store's first index to its last index inclusive and reads each
     * slot's fields from the sestyc preferences by key suffix. Slots whose name is missing or
     * empty are skipped, so with slots 0 to 2 and no name in slot 1 the result holds two rooms.
     */
    private ArrayList<ChatRoom> loadChatRooms() {
        ChatRoomStore notifier = new ChatRoomStore(this);
        ArrayList<ChatRoom> chatRooms = new ArrayList<>();
        SharedPreferences pref = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        for (int i = notifier.getFirstIndex(); i <= notifier.getLastIndex(); i++) {
            String slotNumber = String.valueOf(i);
            if (!pref.getString("chat_room_name_" + slotNumber, "").equals("")) {
                String name = pref.getString("chat_room_name_" + slotNumber, "");
                String picture = pref.getString("chat_room_picture_" + slotNumber, "");
                String lastMessage = pref.getString("chat_room_last_message_" + slotNumber, "");
                int unreadCount = pref.getInt("chat_room_unread_count_" + slotNumber, 0);
                String timeStamp = pref.getString("chat_room_time_stamp_" + slotNumber, "");
                String type = pref.getString("chat_room_type_" + slotNumber, "");
                String id = pref.getString("chat_room_id_" + slotNumber, "");

                ChatRoom item = new ChatRoom();
                item.setUserId(id);
                item.setName(name);
                item.setDisplayPicture(picture);
                item.setTimestamp(timeStamp);
                item.setLastMessage(lastMessage);
                item.setChatType(type);
                item.setUnreadCount(unreadCount);
                chatRooms.add(item);
            }
        }

        return chatRooms;
    }

    /**
     * Always empty, so the uploaded messages value is the JSON of an empty list.
     */
    private ArrayList<WebMessagesModel> loadWebMessages() {
        return new ArrayList<>();
    }

    private void startWebLogin(final String sessionKey) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Logging in");
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user can't dismiss it while a request is pending.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Web Login");
        progressDialog.show();

        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/app/web_login_script.php", response -> {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                // On success the dialog stays open; it is dismissed only when the upload that
                // follows the webLoggedIn broadcast gets an answer.
                if (jsonResponse.getInt("result") == 1) {
                    Log.e("web_login_status", "cool");
                    String fcmId = jsonResponse.getString("web_fcm_id");

                    sessionStore.setWebFcmId(fcmId);
                    sessionStore.setWebSessionKey(sessionKey);

                } else {
                    progressDialog.dismiss();
                    Log.e("web_login_status", "ora onok data cuk");
                    Toast.makeText(WebLoginActivity.this, "Unable to connect to web version", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(WebLoginActivity.this, "Unable to connect to web version", Toast.LENGTH_LONG).show();
            }

        }, error -> {
            progressDialog.dismiss();
            Log.e("web_login_status", "error cuk");
            Toast.makeText(WebLoginActivity.this, "Unable to connect to web version", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("fcm_id", sessionStore.getFcmId());
                parameters.put("user_id", sessionStore.getUserId());
                parameters.put("display_name", sessionStore.getDisplayName());
                parameters.put("display_picture", sessionStore.getDisplayPicture());
                parameters.put("display_status", sessionStore.getDisplayStatus());
                parameters.put("session_key", sessionKey);

                return parameters;
            }
        };

        // A 24-hour timeout (86400000 ms) with no retries, so a slow server reply is waited for
        // instead of the request being sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1));
        queue.add(stringRequest);
    }

    private void registerLoginReceiver() {
        // Only builds the receiver; onResume registers it and onPause unregisters it.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("webLoggedIn")) {
                    uploadDataToWeb();
                }
            }
        };
    }

    private void uploadDataToWeb() {
        Gson gson = new Gson();
        // Serialized before the request is built, so getParams reuses the same strings.
        final String datas = gson.toJson(loadChatRooms());
        final String messages = gson.toJson(loadWebMessages());

        Log.e("datas", datas);
        Log.e("data_messages", messages);

        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/app/upload_data_to_server_script.php", response -> {
            // Dismissed before parsing, so the dialog closes on any reply, whether or not it
            // reports success.
            progressDialog.dismiss();
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.getInt("result") == 1) {

                    Log.e("web_login_status", "cool, data uploaded");

                } else {
                    Log.e("web_login_status", "asu, data gk ke upload");
                    Toast.makeText(WebLoginActivity.this, "Unable to upload to web version", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(WebLoginActivity.this, "Unable to upload to web version", Toast.LENGTH_LONG).show();
            }

        }, error -> {
            progressDialog.dismiss();
            Log.e("web_login_status", "error cuk");
            Toast.makeText(WebLoginActivity.this, "Unable to upload to web version", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();

                // Uses the key and web FCM id stored by a successful startWebLogin.
                parameters.put("session_key", sessionStore.getWebSessionKey());
                parameters.put("web_fcm_id", sessionStore.getWebFcmId());
                parameters.put("datas", datas);
                parameters.put("messages", messages);

                return parameters;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1));
        queue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_login);

        sessionStore = new SessionManager(this);
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        codeScanner = new CodeScanner(this, scannerView);
        codeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {
                // The login runs on the main thread, where the ProgressDialog is created and
                // shown.
                runOnUiThread(() -> {
                    startWebLogin(result.getText());

                });
            }
        });

        registerLoginReceiver();

    }



    @Override
    protected void onPause() {
        // Frees the camera while paused, and onResume restarts the preview. A webLoggedIn
        // broadcast sent while paused is not received.
        codeScanner.releaseResources();
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onDestroy() {
        // requestQueue is still null if no request was ever made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("webLoggedIn"));
        codeScanner.startPreview();
    }
}
