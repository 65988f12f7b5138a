/*
 * Lets the user pick chat rooms for deletion from the list held by ChatDatabaseHelper. The
 * selection methods update four things together so they stay in agreement: each row's selected
 * status, two id lists split by chat type, the select-all switch and the count in the title bar.
 * Deleting removes every selected id from ChatRoomStore and from the private or group store. A
 * progress dialog then stays up for two seconds before the screen closes. applyTheme runs before
 * super.onCreate so the chosen theme is in place when the layout is inflated.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.ChatRoomDeleteAdapter;
import chat.FriendListAdapter;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;
import app.util.ChatDatabaseHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.Objects.ChatRoomDelete;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ChatDeleteActivity extends androidx.appcompat.app.AppCompatActivity {

    // INTERFACE COMPONENTS
    TextView deleteButtonText;
    Switch selectAllSwitch;
    ImageView backButton, deleteButton;
    // THIS IS THE LIST OF THE SELECTED CHAT ROOMS
    final ArrayList<String> privateChatIds = new ArrayList<>();
    /**
     * Together with privateChatIds above, holds the selected ids split by chat type. Ids of every
     * room whose type is not "private_chat" go here, and the combined size of both lists is the
     * count shown and the number deleted.
     */
    final ArrayList<String> groupChatIds = new ArrayList<>();
    /**
     * Created with chatRooms, whose rows carry selected status 1 when chosen and 0 otherwise.
     * Selection changes reach it through notifyItemChanged or notifyDataSetChanged.
     */
    private ChatRoomDeleteAdapter adapter;
    private RecyclerView recyclerView;
    // ARRAY OF CHAT ROOMS
    private ArrayList<ChatRoomDelete> chatRooms;
    // DATABASE
    ChatDatabaseHelper chatRoomStore;
    PrivateChatManager privateRoomRemover;
    GroupChatStore groupRoomDeleter;
    ChatRoomStore chatRoomDeleter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the theme applies to this activity's
        // views.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_delete);

        // INITIALIZE THE DATABASES
        chatRoomDeleter = new ChatRoomStore(ChatDeleteActivity.this);
        groupRoomDeleter = new GroupChatStore(ChatDeleteActivity.this);
        privateRoomRemover = new PrivateChatManager(ChatDeleteActivity.this);
        chatRoomStore = new ChatDatabaseHelper(ChatDeleteActivity.this);

        // INITIALIZE THE INTERFACE COMPONENTS
        deleteButtonText = findViewById(R.id.actionBarTitle);
        backButton = findViewById(R.id.actionBarBack);
        // The title view doubles as the delete counter, which starts at 0.
        updateDeleteCount(0);

        selectAllSwitch = findViewById(R.id.select_all);
        // A click listener is used instead of a checked-change listener. As a result, the
        // setChecked calls made by onItemSelected and onItemDeselected only move the switch and
        // never rerun selectAll or deselectAll.
        selectAllSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectAllSwitch.isChecked()){
                    selectAll();
                }else{
                    deselectAll();
                }
            }
        });

        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this::onDeleteClick);

        // recycler view
        recyclerView = findViewById(R.id.recycler_view_chat_room);
        chatRooms = new ArrayList<>();
        adapter = new ChatRoomDeleteAdapter(this, chatRooms);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new FriendListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the tapped row: a row with status 1 is deselected, and any other row is
                // selected. The id lists are updated before the row's status changes.
                ChatRoomDelete friend = chatRooms.get(position);
                boolean isPrivate = friend.getChatType().equals("private_chat");
                if (friend.getSelectedStatus() == 1) {
                    // The id is parsed to an int here, and the selection methods turn it back into
                    // a string, which is the form stored in the id lists.
                    onItemDeselected(Integer.parseInt(friend.getUserId()), isPrivate, position);
                    friend.setSelectedStatus(0);
                } else {
                    onItemSelected(Integer.parseInt(friend.getUserId()), isPrivate, position);
                    friend.setSelectedStatus(1);
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {
                // do nothing
            }
        }));
        loadChatRooms();

        // SET THE ONCLICK FOR THE BACK BUTTON
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatDeleteActivity.this.onBackPressed();
            }
        });
    }

    private void updateDeleteCount(int count) {
        // For example, 3 selected rooms show the delete_chat string followed by "(3)".
        String text = getString(R.string.delete_chat) + "(" + count + ")";
        deleteButtonText.setText(text);
    }

    /**
     * Appends a ChatRoomDelete copy of each stored room to the list the adapter was created with.
     * Every copy starts unselected with an empty FCM token, and the whole list is refreshed at the
     * end. Called once, from onCreate.
     */
    private void loadChatRooms() {
        // GET THE LIST FROM CHAT REPOSITORY
        ArrayList<ChatRoom> chatRoomList = new ArrayList<>(chatRoomStore.getAllChatRooms());
        for (int i = 0; i < chatRoomList.size(); i++) {
            ChatRoom item = chatRoomList.get(i);
            ChatRoomDelete item_delete = new ChatRoomDelete();

            // SET THE ATTRIBUTE FROM THE 'CHAT ROOM' OBJECT
            item_delete.setName(item.getName());
            item_delete.setUserId(item.getUserId());
            item_delete.setDisplayPicture(item.getDisplayPicture());
            item_delete.setLastMessage(item.getLastMessage());
            item_delete.setFcmToken("");
            item_delete.setTimestamp(item.getTimestamp());
            item_delete.setChatType(item.getChatType());

            // FOR DETERMINING WHETHER AN ITEM IS SELECTED OR NOT
            item_delete.setSelectedStatus(0);

            chatRooms.add(item_delete);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both id lists from scratch so no id is added twice, marks every row as selected,
     * and sets the count to the number of rooms.
     */
    private void selectAll(){
        if (privateChatIds.size() > 0){
            privateChatIds.clear();
        }
        if (groupChatIds.size() > 0){
            groupChatIds.clear();
        }
        for (int a = 0; a < chatRooms.size() ; a++){
            chatRooms.get(a).setSelectedStatus(1);
            if (chatRooms.get(a).getChatType().equals("private_chat")){
                privateChatIds.add(chatRooms.get(a).getUserId());
            }else {
                groupChatIds.add(chatRooms.get(a).getUserId());
            }
        }
        updateDeleteCount(privateChatIds.size()+groupChatIds.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties both lists and unmarks every row, and the count returns to 0.
     */
    private void deselectAll(){
        if (privateChatIds.size() > 0){
            privateChatIds.clear();
        }
        if (groupChatIds.size() > 0){
            groupChatIds.clear();
        }
        for (int a = 0; a < chatRooms.size() ; a++) {
            chatRooms.get(a).setSelectedStatus(0);
        }
        updateDeleteCount(0);
        adapter.notifyDataSetChanged();
    }

    final String chatRoomIdPrefix = "chat_room_id_";
    String chatRoomNamePrefix = "chat_room_name_";

    /**
     * Checks the switch when this selection completes the set. For example, with 5 rooms and 4
     * already chosen, 4 equals 5 - 1 before the add, and after it all 5 are selected.
     */
    private void onItemSelected(int id, boolean isPrivate, int position) {
        if (privateChatIds.size()+groupChatIds.size() == chatRooms.size()-1){
            selectAllSwitch.setChecked(true);
        }
        if (isPrivate){
            privateChatIds.add(String.valueOf(id));
        }else {
            groupChatIds.add(String.valueOf(id));
        }
        updateDeleteCount(privateChatIds.size()+groupChatIds.size());
        adapter.notifyItemChanged(position);
    }

    /**
     * Unchecks the switch when every room was selected before this removal, so the check runs
     * before the id is removed.
     */
    private void onItemDeselected(int id, boolean isPrivate, int position) {
        if (privateChatIds.size()+groupChatIds.size() == chatRooms.size()){
            selectAllSwitch.setChecked(false);
        }
        if (isPrivate){
            // Removes by index, so findPosition must give the index of this id within the matching
            // list.
            privateChatIds.remove(findPosition(id,isPrivate));
        }else {
            groupChatIds.remove(findPosition(id,isPrivate));
        }
        updateDeleteCount(privateChatIds.size()+groupChatIds.size());
        adapter.notifyItemChanged(position);
    }

    /**
     * Linear search of the list chosen by isPrivate for the first entry equal to the id as a
     * string. Returns 0 when no entry matches.
     */
    private int findPosition(int id, boolean isPrivate) {
        int pos = 0;
        int count = isPrivate ? privateChatIds.size() : groupChatIds.size();
        for (int a = 0; a < count ; a++){
            if (isPrivate){
                if (privateChatIds.get(a).equals(String.valueOf(id))) {
                    pos = a;
                    break;
                }
            }else {
                if (groupChatIds.get(a).equals(String.valueOf(id))) {
                    pos = a;
                    break;
                }
            }

        }
        return pos;
    }

    /**
     * Does nothing while no room is selected.
     */
    private void onDeleteClick(View view){
        if (privateChatIds.size()+groupChatIds.size() > 0){
            deleteSelectedChats();
        }
    }

    private void deleteSelectedChats(){
        // SHOW LOADING SCREEN
        String loadingText;
        // Uses the chat_rooms string for more than one room and chat_room for exactly one. For
        // example, 3 rooms give the deleting string, then " 3 ", then chat_rooms.
        if (privateChatIds.size()+groupChatIds.size() > 1){
            loadingText = getString(R.string.deleting) + " " + (privateChatIds.size()+groupChatIds.size()) + " " + getString(R.string.chat_rooms);
        }else{
            loadingText = getString(R.string.deleting) + " " + (privateChatIds.size()+groupChatIds.size()) + " " + getString(R.string.chat_room);
        }
        // Non-cancelable, so the user cannot dismiss it before the deletes and the delayed finish.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(loadingText);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // DELETE PRIVATE CHATS
        for (int i = 0; i < privateChatIds.size() ; i++){
            // DELETE FROM CHAT ROOMS
            chatRoomDeleter.removeSetting(privateChatIds.get(i), "private_chat");

            // DELETE FROM 'PRIVATE CHAT REPOSITORY'
            privateRoomRemover.clearChat(privateChatIds.get(i));
        }

        // DELETE GROUP CHATS
        for (int i = 0; i < groupChatIds.size() ; i++){
            // DELETE FROM CHAT ROOMS
            chatRoomDeleter.removeSetting(groupChatIds.get(i), "group_chat");

            // DELETE FROM 'GROUP CHAT REPOSITORY'
            groupRoomDeleter.clearGroupMedia(groupChatIds.get(i));
        }

        // The deletes above run on the main thread and have already returned by now. The dialog
        // then stays up for this fixed 2000 ms before the screen closes without a transition
        // animation.
        int splash_time_out = 2000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                // ADD THE TRANSITION AND FINISH
                ChatDeleteActivity.this.overridePendingTransition(0,0);
                finish();
            }
        }, splash_time_out);
    }

    /**
     * The saved dark-mode preference wins; otherwise AppCompatDelegate.getDefaultNightMode() returning MODE_NIGHT_YES also selects the dark
     * theme.
     */
    private void applyTheme(){
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())){
            setTheme(R.style.AppThemeNoActionBarDark);
        }else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            setTheme(R.style.AppThemeNoActionBarDark);
        }else{
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * Finishes directly without calling super in order to drop the exit animation. The action bar
     * back arrow routes here too.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0,0);
    }
}
