/*
 * Lets the user pick chat rooms from a list and delete them in one batch. onCreate fills the list
 * from the local chat-room repository through loadChatRooms. Each row tap, or the select-all
 * switch, flips a row's selected state and adds or removes its id in one of two id lists, split by
 * whether the room's type is "private_chat". The title is refreshed with the combined size of
 * those lists after each change. The delete button runs deleteSelectedChats, which sends a delete
 * call and clears the local cache for every selected id, then closes the screen after a fixed
 * delay.
 */
package com.daltetec.sestyc.messaging;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.FollowingRepository;
import com.daltetec.sestyc.FriendListAdapter;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.objects.ChatRoom;
import com.daltetec.sestyc.objects.ChatRoomDelete;

import java.util.ArrayList;

public class ChatDeleteActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * One row per chat room, passed to the adapter at creation; rows are changed in place and the
     * adapter is then notified.
     */
    private ArrayList<ChatRoomDelete> roomList;
    private ChatRoomDeleteAdapter adapter;
    TextView titleText;
    ImageView deleteButton, backButton;
    Switch selectAllSwitch;

    ChatNotifier chatDeleteRequest;

    GroupChatMessenger groupChatCache;
    PrivateChatMessenger privateChatCache;
    FollowingRepository chatRoomRepository;

    /**
     * Ids of the selected rooms, kept as strings and split by chat type; their combined size is
     * the count shown in the title and decides whether the delete button does anything.
     */
    final ArrayList<String> privateChatIds = new ArrayList<>();
    final ArrayList<String> groupChatIds = new ArrayList<>();

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(0,0);
    }

    private void deleteSelectedChats() {
        String dialogMessage;
        // Picks the plural resource when more than one room is selected, e.g. 3 rooms give the
        // deleting text, "3", then the chat_rooms text, while 1 room uses chat_room.
        if(privateChatIds.size() + groupChatIds.size() > 1) {
            dialogMessage = getString(R.string.deleting) + " " + String.valueOf(privateChatIds.size() + groupChatIds.size()) + " " + getString(R.string.chat_rooms);
        } else {
            dialogMessage = getString(R.string.deleting) + " " + String.valueOf(privateChatIds.size() + groupChatIds.size()) + " " + getString(R.string.chat_room);
        }

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(dialogMessage);
        dialog.setIndeterminate(true);
        // Not cancelable, so back presses and outside taps cannot dismiss it; only the timer below
        // closes it.
        dialog.setCancelable(false);
        dialog.show();

        for(int i = 0; i < privateChatIds.size(); i++) {
            Log.e("id", privateChatIds.get(i));
            // Each private id is sent for deletion with the "private_chat" type and then removed
            // from the local private chat cache; the group loop does the same with "group_chat".
            chatDeleteRequest.deleteChat(privateChatIds.get(i), "private_chat");
            privateChatCache.deletePrivateChat(privateChatIds.get(i));
        }

        for(int i = 0; i < groupChatIds.size(); i++) {
            Log.e("id", groupChatIds.get(i));
            chatDeleteRequest.deleteChat(groupChatIds.get(i), "group_chat");
            groupChatCache.deleteGroupChat(groupChatIds.get(i));
        }

        // The dialog is dismissed and the activity finished by a fixed 2000 ms timer on this
        // thread's looper, not by any completion signal from the deletion calls.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Dismiss the progress dialog
                dialog.dismiss();
                overridePendingTransition(0,0);
                finish();
            }
        }, 2000);
    }

    private void loadChatRooms() {
        // Copies the repository's rooms into a new list, then turns each into an unselected row
        // (state 0) with an empty status text, appending to whatever roomList already holds.
        ArrayList<ChatRoom> chatRooms = new ArrayList<>(chatRoomRepository.getChatRooms());
        for(int i = 0; i < chatRooms.size(); i++) {
            ChatRoom chatRoom = chatRooms.get(i);
            ChatRoomDelete chatRoomDelete = new ChatRoomDelete();
            chatRoomDelete.setChatRoomId(chatRoom.getChatRoomId());
            chatRoomDelete.setChatName(chatRoom.getChatName());
            chatRoomDelete.setChatPicture(chatRoom.getChatPicture());
            chatRoomDelete.setLastMessage(chatRoom.getLastMessage());
            chatRoomDelete.setStatusText("");
            chatRoomDelete.setLastMessageTime(chatRoom.getLastMessageTime());
            chatRoomDelete.setChatType(chatRoom.getChatType());
            chatRoomDelete.setSelectedState(0);
            roomList.add(chatRoomDelete);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of peopleId, compared as a string, in the private list when toggle is
     * true, else in the group list; if no entry matches it returns 0, so callers must pass an id
     * that is present.
     */
    private int findPosition(int peopleId, boolean toggle) {
        int pos = 0;
        for(int i = 0; i < (toggle ? privateChatIds : groupChatIds).size(); i++) {
            if (toggle ? privateChatIds.get(i).equals(String.valueOf(peopleId)) : groupChatIds.get(i).equals(String.valueOf(peopleId))) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Rebuilds both id lists from scratch so no id is added twice, marks every row selected and
     * sorts each room by type; any type other than "private_chat" counts as a group.
     */
    private void selectAll() {
        if(privateChatIds.size() > 0) {
            privateChatIds.clear();
        }
        if(groupChatIds.size() > 0) {
            groupChatIds.clear();
        }

        for(int i = 0; i < roomList.size(); i++) {
            roomList.get(i).setSelectedState(1);

            if(roomList.get(i).getChatType().equals("private_chat")) {
                privateChatIds.add(roomList.get(i).getChatRoomId());
            } else {
                groupChatIds.add(roomList.get(i).getChatRoomId());
            }
        }

        updateDeleteCount(privateChatIds.size() + groupChatIds.size());
        adapter.notifyDataSetChanged();
    }
    /**
     * Empties both id lists and marks every row unselected, so the count drops to 0.
     */
    private void deselectAll() {
        if(privateChatIds.size() > 0) {
            privateChatIds.clear();
        } if (groupChatIds.size() > 0) {
            groupChatIds.clear();
        }

        for(int i = 0; i < roomList.size(); i++) {
            roomList.get(i).setSelectedState(0);
        }
        updateDeleteCount(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * The switch is checked before the id is added: if the current count is one less than the
     * number of rooms, this selection completes the set, e.g. 5 rooms with 4 already selected.
     */
    private void addSelection(int chatRoomId, boolean private_chat, int pos) {

        if(privateChatIds.size() + groupChatIds.size() == roomList.size() - 1) {
            selectAllSwitch.setChecked(true);
        }

        if(private_chat) {
            privateChatIds.add(String.valueOf(chatRoomId));
        } else {
            groupChatIds.add(String.valueOf(chatRoomId));
        }

        updateDeleteCount(privateChatIds.size() + groupChatIds.size());
        adapter.notifyItemChanged(pos);
    }

    /**
     * Mirrors addSelection: if every room was selected before this removal, the select-all switch
     * is unchecked.
     */
    private void removeSelection(int chatRoomId, boolean private_chat, int pos) {
        if(privateChatIds.size() + groupChatIds.size() == roomList.size()) {
            selectAllSwitch.setChecked(false);
        }

        if(private_chat) {
            // findPosition returns an int, so this removes by index, not by value.
            privateChatIds.remove(findPosition(chatRoomId, private_chat));
        } else {
            groupChatIds.remove(findPosition(chatRoomId, private_chat));
        }

        updateDeleteCount(privateChatIds.size() + groupChatIds.size());
        adapter.notifyItemChanged(pos);
    }

    private void updateDeleteCount(int num) {
        // The title is the delete_chat text followed by the count in parentheses, e.g. "(2)" for
        // two selected rooms.
        String title = getString(R.string.delete_chat) + "(" + String.valueOf(num) + ")";
        titleText.setText(title);
    }

    /**
     * Dark theme if the session's dark-mode flag is set or the app-wide default night mode is YES,
     * otherwise the light theme; it runs before super.onCreate so the theme applies to the
     * inflated views.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if(sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_delete);

        chatDeleteRequest = new ChatNotifier(this);
        groupChatCache = new GroupChatMessenger(this);
        privateChatCache = new PrivateChatMessenger(this);
        chatRoomRepository = new FollowingRepository(this);

        titleText = findViewById(R.id.actionBarTitle);
        backButton = findViewById(R.id.actionBarBack);

        // Needs titleText assigned above; shows a zero count until something is selected.
        updateDeleteCount(0);

        selectAllSwitch = findViewById(R.id.select_all);
        // Reads the switch's state after the user toggles it; the setChecked calls in addSelection
        // and removeSelection do not fire this click listener, so they only sync the switch
        // without re-running selectAll or deselectAll.
        selectAllSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((Switch) v).isChecked()) {
                    selectAll();
                }else {
                    deselectAll();
                }
            }
        });

        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(v -> {
            // Deletion starts only when at least one room is selected.
            if(privateChatIds.size() + groupChatIds.size() > 0) {
                deleteSelectedChats();
            }
        });

        recyclerView = findViewById(R.id.recycler_view_chat_room);
        // The list and adapter must exist before loadChatRooms runs, since it appends to roomList
        // and notifies the adapter.
        roomList = new ArrayList<>();
        adapter = new ChatRoomDeleteAdapter(this, roomList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new FriendListAdapter.ItemClickListener() {
            public void onItemClick(View view, final int position) {
                ChatRoomDelete object = roomList.get(position);
                // Room ids are parsed as integers here and turned back into strings by
                // addSelection and removeSelection, so ids must be numeric; the id lists are
                // updated before the row's own state is flipped.
                boolean private_chat = object.getChatType().equals("private_chat");
                if(object.getSelectedState() == 1) {
                    removeSelection(Integer.parseInt(object.getChatRoomId()), private_chat, position);
                    object.setSelectedState(0);
                } else {
                    addSelection(Integer.parseInt(object.getChatRoomId()), private_chat, position);
                    object.setSelectedState(1);
                }

            }

            public void onLongItemClick(View view, final int position) {

            }
        }));

        loadChatRooms();

        // Go back when back button is clicked
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
