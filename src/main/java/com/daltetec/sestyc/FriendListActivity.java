/*
 * Shows the signed-in user's friends in a vertical list loaded from a server. onCreate reads the
 * user id from the "sestyc" shared preferences, binds friendList to a FriendListAdapter and calls
 * loadFriendList. loadFriendList posts the session credentials with Volley and fills friendList
 * from the JSON array in the reply. The request queue created there is stopped in onDestroy.
 */
package com.daltetec.sestyc;

import chat.FriendListAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Objects.FriendList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Holds the parsed friends. The same list is given to friendListAdapter and read by the item
     * click handler, so changes to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<FriendList> friendList;
    private FriendListAdapter friendListAdapter;

    String userId;

    SessionManager sessionManager;

    /**
     * Created by loadFriendList and null until then, which is why onDestroy checks it before
     * stopping.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads once the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow closes the screen like back, and super is still called so the
        // default handling runs too.
        if (item.getItemId() == android.R.id.home) {
            //Back
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("sestyc", Context.MODE_PRIVATE);

        sessionManager = new SessionManager(this);

        // An empty string is used when no user id has been stored, and that empty value is what
        // the request then sends.
        userId = sp.getString("user_id", "");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_friend_list);
        friendList = new ArrayList<>();

        friendListAdapter = new FriendListAdapter(this, friendList, new FriendListAdapter.FriendSelectListener() {
            @Override
            public void onFriendSelected(FriendList friend) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(friendListAdapter);

        recyclerView.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new FriendListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                FriendList selectedItem = friendList.get(position);

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // getSupportActionBar is used without a null check, so this screen's theme must supply an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Friend List");

        loadFriendList();

    }

    private void loadFriendList() {
        // Posts key_owner, session_key and user_id from getParams and expects a JSON array of
        // friend objects in reply.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(new StringRequest(Request.Method.POST, "https://chatapp.example/api/new_friend_list_script.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // looping through all the elements in json array
                try {
                    // Each entry must have name, display_picture, display_status, fcm_id and
                    // user_id, because getString throws JSONException for a missing key.
                    JSONArray friendListArray = new JSONArray(response);
                    for (int i = 0; i < friendListArray.length(); i++) {
                        JSONObject friendListObject = friendListArray.getJSONObject(i);

                        String name = friendListObject.getString("name");
                        String picture = friendListObject.getString("display_picture");
                        String status = friendListObject.getString("display_status");
                        String fcmId = friendListObject.getString("fcm_id");
                        String friendUserId = friendListObject.getString("user_id");

                        FriendList friend = new FriendList();
                        friend.setName(name);
                        friend.setDisplayPicture(picture);
                        friend.setDisplayStatus(status);
                        friend.setFcmId(fcmId);
                        friend.setUserId(friendUserId);

                        friendList.add(friend);

                        Log.e("Name :", name);
                        Log.e("Picture :", picture);
                        Log.e("Status :", status);
                        Log.e("Fcm Id :", fcmId);
                        Log.e("User_id :", friendUserId);

                    }
                } catch (JSONException err) {
                    // A parse failure stops the loop but keeps the friends already added. If entry
                    // 3 of 5 is bad, entries 0 to 2 stay in the list and are still shown by the
                    // refresh below.
                    err.printStackTrace();
                }
                // The adapter is refreshed whether or not parsing succeeded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        friendListAdapter.notifyDataSetChanged();
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the session values
                // are read at that time rather than when the request was created.
                Map<String,String> params = new HashMap<>();

                params.put("key_owner", sessionManager.getKeyOwner());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", userId);

                return params;
            }
        });
    }

}
