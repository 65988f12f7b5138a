/*
 * Lists the admins of one group and lets them be removed. onCreate reads the group id from the
 * launching intent, binds an adapter to the admins list and calls loadAdmins. loadAdmins fetches
 * the admin rows, records in the static isOwner whether the signed-in user owns the group, and
 * appends each row to the list. The adapter reports a remove action through onAdminRemove, which
 * asks the server to remove that member. The entry is dropped from the list only when the server
 * answers with result 1.
 */
package com.daltetec.sestyc.Activities.Group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.GroupAdmin;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdminActivity extends AppCompatActivity implements GroupAdminAdapter.GroupAdminActionListener {

    UserPrefs session;
    ProgressBar progressBar;
    /**
     * This instance is shared with the adapter. loadAdmins appends to it and onAdminRemove removes
     * from it, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<GroupAdmin>admins;
    GroupAdminAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Static, so it outlives this screen and is shared with other code. It is reset to false when
     * the admin list starts loading and set only when an owner row arrives, so with no owner row
     * it stays false.
     */
    public static boolean isOwner = false;
    /**
     * Read from the "groupId" intent extra and sent as group_id with both requests; a launch
     * without that extra leaves it null.
     */
    String groupId;

    private void loadAdmins() {
        // Cleared first so that a value left from an earlier load cannot carry over when the new
        // response has no owner row.
        isOwner = false;
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/group/get_group_admin_script.php")
                        .addParam("group_id", groupId)
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @Override
                            public void onSuccess(Context context, String result) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    // The response must be a top-level JSON array, and each
                                    // element needs user_id, display_name, display_picture and
                                    // member_status. A missing key throws, which keeps the rows
                                    // already added but skips notifyDataSetChanged.
                                    JSONArray array = new JSONArray(result);
                                    for(int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        // If several rows are marked owner, the last one decides.
                                        // Example: rows {admin, user 7} and {owner, user 3} with
                                        // session user 3 leave isOwner true, and both rows are
                                        // still added.
                                        if(object.getString("member_status").equals("owner")) {
                                            isOwner = object.getString("user_id").equals(session.getUserId());
                                        }

                                        // The owner row is built and added like any other, so it
                                        // appears in the list next to the admins.
                                        GroupAdmin admin = new GroupAdmin();
                                        admin.setUserId(object.getString("user_id"));
                                        admin.setDisplayName(object.getString("display_name"));
                                        admin.setDisplayPicture(object.getString("display_picture"));
                                        admin.setMemberStatus(object.getString("member_status"));

                                        admins.add(admin);
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch(JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Context context, VolleyError error) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }).send();
    }


    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The dark theme is used when the app's own preference is on, or otherwise when AppCompat's
     * default night mode is MODE_NIGHT_YES. Any other mode, including follow-system, gets the
     * light theme.
     */
    private void applyTheme() {
        if(UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyTheme must run before super.onCreate and setContentView so that the chosen theme
        // applies to the inflated views.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_admin);

        session = new UserPrefs(getApplicationContext());

        Intent in = getIntent();
        groupId = in.getStringExtra("groupId");

        admins = new ArrayList<>();
        adapter = new GroupAdminAdapter(this, admins);
        recyclerView = findViewById(R.id.recycler_view_group_admin_list);

        progressBar = findViewById(R.id.progressBar);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new GroupAdminAdapter.GroupAdminTouchListener(getApplicationContext(), recyclerView, new GroupAdminAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Called only after the adapter is attached and progressBar is found, because the
        // callbacks touch both.
        loadAdmins();

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void onAdminRemove(int position) {
        // The object is kept rather than the position, so the later removal still finds the right
        // entry if the list shifts while the request is pending.
        final GroupAdmin removed = admins.get(position);
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/group/remove_admin_script.php")
                .addParam("group_id", groupId)
                .addParam("member_id", removed.getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject response = new JSONObject(result);
                            // Any result other than 1 counts as failure and leaves the list
                            // untouched. A body that is not a JSON object with an int result is
                            // only logged, with no toast.
                            if(response.getInt("result") == 1) {
                                admins.remove(removed);
                                adapter.notifyDataSetChanged();
                                CustomToast2.makeToast(GroupAdminActivity.this, "Admin has been removed", Toast.LENGTH_LONG).show();
                            } else {
                                CustomToast2.makeToast(GroupAdminActivity.this, "Failed to remove admin", Toast.LENGTH_LONG).show();
                            }
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(GroupAdminActivity.this, "Failed to remove admin", Toast.LENGTH_LONG).show();
                    }
                }).send();
    }
}
