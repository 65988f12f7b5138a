/*
 * Lists the user's NFT inbox messages and tracks whether any are unread. init fetches the list,
 * appends each entry to the inboxes list bound to the adapter and counts entries with is_opened 0.
 * It then shows or hides the mark-as-read button from that count. Tapping an item marks it opened
 * locally and on the server before opening NftInboxDetailActivity with the entry. The mark-as-read
 * button asks the server to mark everything read and then reloads the list.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.nft.ui.NftInboxAdapter;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.NftInbox;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NftInboxActivity extends androidx.appcompat.app.AppCompatActivity {
    private LinearLayout blankMessageContainer;
    private NftInboxAdapter adapter;
    private final ArrayList<NftInbox> inboxes = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView markAsReadButton;
    /**
     * Unread entries counted during the latest init; updateMarkAsReadVisibility resets it to 0
     * after using it, so each load starts counting from zero.
     */
    private int unreadCount;

    /**
     * Entries are appended without clearing the list first, so a caller that reloads must clear
     * inboxes before calling this, as markAllInboxRead does.
     */
    private void init() {
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(this)
                .setUrl("https://social-app.example/backend/apis/android/nft/get_nft_inbox_list.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject responseObj = new JSONObject(response);
                            JSONArray jsonArray = responseObj.getJSONArray("data");

                            // An empty data array shows the blank message instead of notifying the
                            // adapter.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject inboxObj = jsonArray.getJSONObject(i);
                                    inboxes.add(new NftInbox(NftInboxActivity.this, inboxObj));
                                    if (inboxObj.getInt("is_opened") == 0) {
                                        unreadCount += 1;
                                    }
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                blankMessageContainer.setVisibility(View.VISIBLE);
                            }

                            // Runs after the loop so the button reflects the count of this load: 3
                            // entries with 1 unread show the button.
                            updateMarkAsReadVisibility();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            blankMessageContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        blankMessageContainer.setVisibility(View.VISIBLE);
                    }
                }).send();
    }

    /**
     * Shows the button only when at least one unread entry was counted, then zeroes the count, so
     * a later call without a fresh load hides it.
     */
    private void updateMarkAsReadVisibility() {
        if (unreadCount > 0) {
            markAsReadButton.setVisibility(View.VISIBLE);
            unreadCount = 0;
        } else {
            markAsReadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the row to opened at once instead of waiting for the server, then reports the open
     * without waiting for a reply.
     */
    private void onInboxItemClicked(NftInbox inbox, int pos) {
        inboxes.get(pos).markAsOpened();
        adapter.notifyItemChanged(pos);

        markInboxOpened(inbox.getInboxId());

        Intent intent = new Intent(NftInboxActivity.this, NftInboxDetailActivity.class);
        // The entry travels as a Serializable extra under NFT_INBOX, the key
        // NftInboxDetailActivity reads back.
        intent.putExtra("NFT_INBOX", inbox);
        startActivity(intent);
    }

    /**
     * Sends the open notice without a response listener, so its outcome is not checked here.
     */
    private void markInboxOpened(String inboxId) {
        JsonRequestBuilder.create(this)
                .setUrl("https://social-app.example/backend/apis/android/nft/nft_inbox_open.php")
                .addParam("inbox_id", inboxId)
                .send();
    }

    private void onMarkAsReadClicked(View view) {
        markAllInboxRead();
    }

    /**
     * Marks every entry read on the server; only a result of 1 triggers a reload, and any other
     * result shows a connection warning.
     */
    private void markAllInboxRead() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://social-app.example/backend/apis/android/nft/nft_inbox_read_all.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.getInt("result") == 1) {
                                inboxes.clear();
                                // init is asynchronous, so the adapter is notified right after
                                // clearing to show the empty list until the reload arrives.
                                init();
                                adapter.notifyDataSetChanged();
                                // The count was already zeroed by the previous load, so this hides
                                // the button; the reload's own callback shows it again if any
                                // unread entries remain.
                                updateMarkAsReadVisibility();
                            } else {
                                CustomToast2.showConnectionWarning(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            blankMessageContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showConnectionWarning(context);
                    }
                }).send();
    }

    private void onBackClicked(View view) { onBackPressed(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_inbox);

        ImageView button = findViewById(R.id.actionBarBack);
        button.setOnClickListener(this::onBackClicked);

        markAsReadButton = findViewById(R.id.markAsRead);
        blankMessageContainer = findViewById(R.id.blankMessageContainer);
        progressBar = findViewById(R.id.progressBar);

        // content
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        adapter = new NftInboxAdapter(this, inboxes, this::onInboxItemClicked);

        markAsReadButton.setOnClickListener(this::onMarkAsReadClicked);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        init();
    }
}
