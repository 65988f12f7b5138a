/*
 * Shows the list of public chat rooms, but only after the server reports that the user has agreed
 * to the chat terms. init asks the server for that status and for the room list. If the terms are
 * not yet agreed, it opens PublicChatAgreementActivity with request code 101, and onActivityResult
 * then reloads or closes based on the returned agree flag. The chatRooms list is shared with the
 * adapter, so populateChatRooms refills it in place and notifies the adapter. An interstitial ad
 * may be shown on back and is released on destroy.
 */
package com.daltetec.sestyc.Activities.PublicChat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdHelper;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.CustomToast2;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.PublicChat.Models.ChatRoom;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.ChatRoomAdapter;

public class PublicChatActivity extends AppCompatActivity
{
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ChatRoomAdapter chatRoomAdapter;
    /**
     * The adapter holds this same list, so it must be cleared and refilled, never replaced.
     */
    private ArrayList<ChatRoom> chatRooms = new ArrayList<>();

    /**
     * Set only once the server confirms agreement. Until then onResume does not reload, so the
     * first onResume after onCreate sends no second request.
     */
    private boolean tosAgreed = false;

    private InterstitialAdHelper adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_public_chat);

        // Back button
        ImageView back = findViewById(R.id.actionBarBack);
        back.setOnClickListener(this::onBackButtonClick);

        adManager = InterstitialAdHelper.create(this);

        // Progress bar
        progressBar = findViewById(R.id.progressBar);

        // Recycler view
        recyclerView = findViewById(R.id.recyclerView);
        // A tap on a room calls openChatRoom with that room.
        chatRoomAdapter = new ChatRoomAdapter(getApplicationContext(), chatRooms,
                this::openChatRoom);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(chatRoomAdapter);

        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code used when launching the agreement screen; any other result,
        // including a cancelled one, is ignored.
        if (requestCode==101 && resultCode == RESULT_OK && data != null)
        {
            if (data.getBooleanExtra("agree", false))
                init();
            else
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the ad, if one has loaded, is shown
        // afterwards.
        super.onBackPressed();
        if (adManager != null && adManager.isLoaded()) {
            adManager.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            // Frees the ad helper along with the activity.
            adManager.release();
            adManager = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshes the room list when the user returns, e.g. from a chat room, but only after
        // agreement has been confirmed.
        if (tosAgreed)
            init();
    }

    private void init()
    {
        // Hides the list while loading; populateChatRooms makes it visible again.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://social.example/app/apis/global/public_chat/init.php")
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // On agreement the progress bar is hidden and the list is filled.
                            // Otherwise the progress bar stays visible while the agreement screen
                            // is open.
                            if (object.getInt("tos_agreed") == 1) {
                                tosAgreed = true;
                                progressBar.setVisibility(View.GONE);
                                populateChatRooms(object);
                            } else {
                                // The terms of service have to be accepted first
                                startActivityForResult(new Intent(getApplicationContext(), PublicChatAgreementActivity.class), 101);
                            }
                        } catch (JSONException e) {
                            // A response without the expected keys is handled like a network
                            // failure: show a warning and close.
                            e.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showConnectionWarning(getApplicationContext());
                        finish();
                    }
                })
                .send();
    }

    /**
     * Replaces all rooms with the entries of chat_room_list. A malformed room entry throws
     * JSONException back into init's handler, which closes the screen.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void populateChatRooms(JSONObject object) throws JSONException
    {
        recyclerView.setVisibility(View.VISIBLE);

        // Clearing first keeps repeated init calls from onResume from duplicating rooms.
        chatRooms.clear();
        JSONArray array = object.getJSONArray("chat_room_list");
        for (int i=0; i < array.length(); i++)
            chatRooms.add(new ChatRoom(array.getJSONObject(i)));
        chatRoomAdapter.notifyDataSetChanged();
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    private void openChatRoom(ChatRoom chatRoom)
    {
        // The room is passed to PublicChatRoomActivity through the intent its newIntent builds.
        Intent intent = PublicChatRoomActivity.newIntent(this, chatRoom);
        startActivity(intent);
    }

    /**
     * Entry point for other screens; it needs only a Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PublicChatActivity.class);
        context.startActivity(intent);
    }
}
