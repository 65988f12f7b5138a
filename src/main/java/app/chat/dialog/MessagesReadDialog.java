/*
 * Shows a bottom sheet that fetches, counts and lists the users who read a message, given their
 * ids. A caller builds it with newInstance and setUserIds, then calls showDialog. setupDialog
 * inflates the layout, creates the shared friends list and its adapter, and starts the request.
 * The request callback fills that same list and notifies the adapter, so the list and the adapter
 * must exist before the request is sent. Tapping a row opens that user's profile and closes the
 * sheet, and the Activity passed to newInstance backs the adapter, the request and the intent.
 */
package app.chat.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import chat.FriendListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesReadDialog extends BottomSheetDialogFragment {

    private Activity activity;
    /**
     * Created anew in setupDialog and shared with the adapter. The request callback appends to it,
     * so it holds only the readers from the latest load.
     */
    private ArrayList<FriendList> friends;
    private TextView countView;
    private RecyclerView recyclerView;
    private FriendListAdapter adapter;
    private RelativeLayout progressBar;
    private LinearLayout mainContainer;
    /**
     * Set through setUserIds before showing, and serialised whole into one request parameter.
     */
    private ArrayList<String> userIds;
    private ImageView closeButton;

    public MessagesReadDialog() {}

    /**
     * Posts the ids as one JSON array string under "user_id_list", for example ["12","40"]. The
     * spinner stays visible until a reply parses or the request fails. Every element must carry
     * all eight keys read below. A missing key throws JSONException, which ends the loop and skips
     * the count and visibility updates.
     */
    private void loadMessageReaders() {
        progressBar.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        JsonRequestBuilder.create(activity)
                .setUrl("https://chat-app.example/app/apis/android/group/get_group_message_read.php")
                .addParam("user_id_list", gson.toJson(userIds))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String name = object.getString("name");
                                String username = object.getString("user_name");
                                String displayPicture =  object.getString("display_picture");
                                String displayStatus = object.getString("display_status");
                                String fcmId = object.getString("fcm_id");
                                String userId = object.getString("user_id");

                                FriendList friendList = new FriendList();
                                friendList.setName(name);
                                friendList.setDisplayPicture(displayPicture);
                                friendList.setUsername(username);
                                friendList.setDisplayStatus(displayStatus);
                                friendList.setFcmId(fcmId);
                                friendList.setUserId(userId);
                                // Only the exact string "1" counts as verified; "0", "true" or any
                                // other value gives false.
                                friendList.setVerified(object.getString("verified").equals("1"));
                                friendList.setPictureFrame(object.getString("picture_frame"));

                                friends.add(friendList);
                            }
                            // The count is the list size after the loop, so a reply of three
                            // objects shows 3.
                            countView.setText(String.valueOf(friends.size()));
                            progressBar.setVisibility(View.GONE);
                            mainContainer.setVisibility(View.VISIBLE);
                            // An empty array still reveals the container with count 0, but it
                            // skips the adapter refresh because nothing was added.
                            if (jsonArray.length() > 0) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Nothing is added to the list when the request fails, so the count shows
                        // 0. The empty container replaces the spinner instead of leaving it
                        // spinning.
                        countView.setText(String.valueOf(friends.size()));
                        progressBar.setVisibility(View.GONE);
                        mainContainer.setVisibility(View.VISIBLE);
                    }
                }).send();
    }

    public static MessagesReadDialog newInstance(Activity activity) {
        return new MessagesReadDialog(activity);
    }

    private void openProfile(FriendList friendList) {
        Intent intent = new Intent(activity, OtherProfileActivity.class);
        // The no-animation flag and overridePendingTransition(0, 0) together suppress the opening
        // transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The profile screen receives the tapped row's id, name and picture under these keys.
        intent.putExtra("user_id", friendList.getUserId());
        intent.putExtra("display_name", friendList.getName());
        intent.putExtra("display_picture", friendList.getDisplayPicture());
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        // Closes the sheet only after the profile activity has been started.
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public MessagesReadDialog setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
        return this;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, getTag());
    }

    @SuppressLint ("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        View views = View.inflate(getContext(), R.layout.bs_messages_read, null);
        dialog.setContentView(views);
        ((View) (views.getParent())).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Created before the adapter so that the adapter and the request callback share this one
        // list instance.
        friends = new ArrayList<>();

        countView = (TextView) views.findViewById(R.id.countUser);
        recyclerView = (RecyclerView) views.findViewById(R.id.recyclerView);
        progressBar = (RelativeLayout) views.findViewById(R.id.progressBar);
        mainContainer = (LinearLayout) views.findViewById(R.id.mainContainer);
        closeButton = (ImageView) views.findViewById(R.id.closeButton);

        // The row click callback hands the tapped FriendList to openProfile.
        adapter = new FriendListAdapter(activity, friends, friendList -> openProfile(friendList));
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Started after the adapter is attached, so notifyDataSetChanged in the callback reaches
        // the visible list.
        loadMessageReaders();

        closeButton.setOnClickListener(this::onCloseClicked);
    }

    public MessagesReadDialog(Activity activity) {
        this.activity = activity;
    }
}
