/*
 * Lets the user review the members picked for a new group, remove any of them, or add more through
 * InviteFriendActivity, and passes the list back to the caller. The list arrives and leaves under
 * the "selected_friends" extra. The adapter, the count text and the returned result all use the
 * one selectedFriends list, which is edited in place. The screen ends with RESULT_OK and the
 * current list when it is closed by the back button, by the system back action or by a successful
 * invite result.
 */
package com.daltetec.sestyc.Activities.Messaging.Add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StatusBarHelper;

import chat.SelectedFriendAdapter;

import com.daltetec.sestyc.Objects.SelectedFriend;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class MemberGroupActivity extends androidx.appcompat.app.AppCompatActivity {

    private SelectedFriendAdapter memberAdapter;
    private RecyclerView memberRecycler;
    private ArrayList<SelectedFriend> selectedFriends;
    /**
     * Holds the list the invite screen returned; its items are copied into selectedFriends rather
     * than replacing it.
     */
    private ArrayList<SelectedFriend> lastSelectedFriends;

    private ImageView backButton;
    private RelativeLayout addButtonContainer;
    private TextView countMemberText;

    private LinearLayout mainLayout;

    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_member_group);

        // The launching intent must carry a list under this key, because size() is read from it a
        // few lines below.
        selectedFriends = (ArrayList<SelectedFriend>) getIntent().getSerializableExtra("selected_friends");

        countMemberText = findViewById(R.id.countMember);
        addButtonContainer = findViewById(R.id.addButtonContainer);
        backButton = findViewById(R.id.actionBarBack);
        memberRecycler = findViewById(R.id.recyclerView);
        mainLayout = findViewById(R.id.mainLayout);
        loadingBar = findViewById(R.id.loadingLayout);

        // The singular string is used only for exactly one member. For example, 1 gives "member",
        // while 0 or 3 give "members". updateMemberCount repeats this rule after every change.
        countMemberText.setText(selectedFriends.size() == 1 ? selectedFriends.size() + " " + getString(R.string.member) : selectedFriends.size() + " " + getString(R.string.members));

        memberAdapter = new SelectedFriendAdapter(selectedFriends, this, new SelectedFriendAdapter.SelectedFriendRemoveListener() {
            @Override
            public void onRemove(int position) {
                // The position indexes the same list the adapter was built with, so removing here
                // and then refreshing keeps the rows and the count in step.
                selectedFriends.remove(position);
                updateMemberCount();
            }
        });
        RecyclerView.LayoutManager linear = new LinearLayoutManager(this);
        ((LinearLayoutManager) linear).setOrientation(LinearLayoutManager.VERTICAL);
        memberRecycler.setLayoutManager(linear);
        memberRecycler.setAdapter(memberAdapter);

        backButton.setOnClickListener(this::onBackButtonClicked);
        addButtonContainer.setOnClickListener(this::onAddMemberClicked);
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    private void onAddMemberClicked(View view) {
        Intent intent = new Intent(this, InviteFriendActivity.class);
        intent.putExtra("selected_friends", selectedFriends);
        // Request code 0 is the only one onActivityResult acts on.
        startActivityForResult(intent, 0);
    }

    private void returnSelectedFriends() {
        Intent intent = new Intent();
        intent.putExtra("selected_friends", selectedFriends);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateMemberCount() {
        memberAdapter.notifyDataSetChanged();
        countMemberText.setText(selectedFriends.size() == 1 ? selectedFriends.size() + " " + getString(R.string.member) : selectedFriends.size() + " " + getString(R.string.members));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null){
            // The list is hidden and the loading bar shown because the screen closes right after.
            mainLayout.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            // Clearing and refilling keeps the same list object the adapter was given, instead of
            // pointing the field at the returned list.
            selectedFriends.clear();
            lastSelectedFriends = (ArrayList<SelectedFriend>) data.getSerializableExtra("selected_friends");
            selectedFriends.addAll(lastSelectedFriends);
            updateMemberCount();
            // A successful invite result goes straight back to the caller, so this screen does not
            // stay open afterwards.
            returnSelectedFriends();
        }
    }

    /**
     * The default back handling is replaced, so leaving this way always sends the current list
     * with RESULT_OK; finish() in returnSelectedFriends closes the screen.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        returnSelectedFriends();
    }
}
