package app.notification2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters3.GiftInboxAdapter;
import app.dialog2.GiftDetailDialog;
import app.util.DateFormatter;
import app.util.InboxCounter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Objects.SestycGiftInbox;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.RequestSigner;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.TextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gift tab of the notification inbox: the gifts received, loaded from the same script as
 * SestycGiftInboxActivity. A load that brings items clears the gift inbox counter. Tapping a gift
 * opens its detail dialog and marks the row read.
 */
public class NearbyPeopleList extends Fragment implements GiftInboxAdapter.GiftActionListener {
    SessionManager session;
    InboxCounter inboxCounter;
    /**
     * The same list instance the adapter holds, so it is cleared and refilled rather than replaced.
     */
    private final ArrayList<SestycGiftInbox> inboxes = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayout blankContainer;
    private ProgressBar progressBar;
    private GiftInboxAdapter adapter;
    private RequestQueue requestQueue;

    public NearbyPeopleList() {
        //  Blank constructor is needed
    }

    private void showBlank(boolean showBlank) {
        blankContainer.setVisibility(showBlank ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(showBlank ? View.GONE : View.VISIBLE);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onInboxResponse(String response) {
        progressBar.setVisibility(View.GONE);
        if (getContext() == null) return;
        try {
            JSONArray jsonArray = new JSONArray(response);
            DateFormatter timeFormatter = new DateFormatter(getContext());

            inboxes.clear();
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject object = jsonArray.getJSONObject(x);

                SestycGiftInbox item = new SestycGiftInbox();
                item.setInboxId(object.getString("inbox_id"));
                item.setUserId(object.getString("user_id"));
                item.setDisplayName(object.getString("display_name"));
                item.setDisplayPicture(object.getString("display_picture"));
                item.setGiftUrl(object.getString("gift_url"));
                item.setGiftMessage(TextFormatter.format(object.getString("gift_message")));
                item.setTimeStamp(timeFormatter.formatElapsedTime(object.getString("time_stamp"), object.getString("current_time")));
                // Only 1 counts as read; any other value is unread.
                item.setRead(object.getInt("read_status") == 1);
                item.setPictureFrame(object.getString("picture_frame"));
                item.setVerified(object.getInt("user_verified") == 1);

                inboxes.add(item);
            }
            adapter.notifyDataSetChanged();

            if (jsonArray.length() > 0) {
                inboxCounter.clearGiftInbox();
                showBlank(false);
            } else {
                showBlank(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showBlank(true);
        }
    }

    private void loadInbox() {
        if (getContext() == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/shop/gift_inbox_init_test.php",
                this::onInboxResponse, error -> {
                    progressBar.setVisibility(View.GONE);
                    showBlank(true);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                // Credentials
                data.put("key_owner", session.getUserId());
                data.put("session_key", session.getSessionKey());

                // Signature authentication
                String time_stamp = RequestSigner.currentTimeStamp();
                String signature = RequestSigner.sign(time_stamp, session.getSignatureKey(), session.getUserId());
                data.put("user_id", session.getUserId());
                data.put("signature", signature);
                data.put("time_stamp", time_stamp);

                return data;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        }
        requestQueue.add(request);
    }

    @Override
    public void onGiftOpened(SestycGiftInbox item, int position) {
        if (getContext() == null) return;
        Dialog giftDetailDialog = new GiftDetailDialog(getContext(),
                item.getUserId(),
                item.getDisplayName(),
                item.getDisplayPicture(),
                item.getGiftUrl(),
                item.getGiftMessage(),
                item.getTimeStamp());

        // Without a window nothing is shown and the item stays unread.
        if (giftDetailDialog.getWindow() != null) {
            giftDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            giftDetailDialog.show();

            inboxes.get(position).setRead(true);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());
        inboxCounter = new InboxCounter(requireContext());

        View rootView = inflater.inflate(R.layout.notif_gift_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        blankContainer = rootView.findViewById(R.id.blankContainer);
        progressBar = rootView.findViewById(R.id.progressBar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GiftInboxAdapter(getContext(), inboxes, this);
        recyclerView.setAdapter(adapter);

        loadInbox();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
