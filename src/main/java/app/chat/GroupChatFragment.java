/*
 * Shows the user's group chat rooms, keeping an unfiltered list (allRooms) and a filtered list
 * (visibleRooms) that the adapter displays. Rooms are read from the local database on a background
 * thread, swapped in on the UI thread, then filtered by the current search query. A server fetch
 * of temporary messages starts alongside; its callback may refresh the list and then checks group
 * invitations. A long press opens an options dialog whose GroupChatItemListener mutes or deletes
 * rooms by editing visibleRooms, the adapter and removeRoom here. onAttach requires the host
 * activity to implement GroupChatListener, which is told when groups change.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.dialog4.ChatRoomOptionsDialog;
import app.group.adapter.GroupInviteHelper;
import app.messaging.ChatRoomStore;
import app.util.ChatDatabaseHelper;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

import chat.ChatRoomAdapter;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatFragment extends Fragment {

    private RecyclerView chatList;
    /**
     * Package-visible so GroupChatItemListener and DeleteChatRunnable can redraw after changing
     * visibleRooms; null until onCreateView.
     */
    ChatRoomAdapter adapter;
    private LinearLayout emptyStateContainer;
    private LinearLayout emptySearchContainer;
    private TextView emptyTitle;

    /**
     * Created in onCreateView, so a database load must not start before that.
     */
    private ChatDatabaseHelper chatRoomStore;
    /**
     * Holds per-room mute flags keyed by room id and chat type; also used by the item listener and
     * the deletion runnable.
     */
    ChatRoomStore muteStore;
    /**
     * The host activity, set in onAttach.
     */
    GroupChatListener listener;
    /**
     * The adapter's backing list; it is final so the adapter's reference stays valid while
     * applyFilter clears and refills it.
     */
    final ArrayList<ChatRoom> visibleRooms = new ArrayList<>();
    /**
     * Unfiltered rooms from the last database read; replaced under lock in replaceRooms.
     */
    private ArrayList<ChatRoom> allRooms = new ArrayList<>();
    /**
     * Lowercased by the chat tab and compared against lowercased room text, so "Tea" matches
     * "team". An empty query shows every room.
     */
    private String searchQuery = "";

    /**
     * Row callbacks handed to the adapter: a long press opens the options dialog and a tap opens
     * the group screen.
     */
    final ChatRoomAdapter.ChatRoomActionListener itemListener = new ChatRoomAdapter.ChatRoomActionListener() {
        @Override
        public void onRoomLongClick(ChatRoom chatRoom, int position) {
            // The dialog reports mute and delete back through roomActionListener with this same
            // position.
            Dialog chatRoomOptionsDialog = new ChatRoomOptionsDialog(getContext(), chatRoom, position, roomActionListener);
            // The dialog is shown only if it has a window.
            if (chatRoomOptionsDialog.getWindow() != null) {
                chatRoomOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                chatRoomOptionsDialog.show();
            }
        }

        @Override
        public void onRoomClick(ChatRoom chatRoom, int position) {
            // Rooms typed private_chat are ignored here; any other type opens the group screen
            // with the room's name, picture and id (taken from getUserId).
            if(!chatRoom.getChatType().equals("private_chat")) {
                Intent intent = new Intent(getContext(), ChatRoomActivityGroup.class);
                intent.putExtra("group_name", chatRoom.getName());
                intent.putExtra("group_picture", chatRoom.getDisplayPicture());
                intent.putExtra("group_id", chatRoom.getUserId());
                startActivity(intent);
            }
        }
    };

    /**
     * Carries out the dialog's mute and delete choices against this fragment.
     */
    final ChatRoomOptionsDialog.ChatRoomOptionsListener roomActionListener = new GroupChatItemListener(this);

    // Lock object untuk sync
    private final Object lock = new Object();

    /**
     * Rebuilds visibleRooms from allRooms and then sets the empty-state views. With an empty query
     * every room is copied; otherwise a room is kept when its lowercased last message or name
     * contains the query, e.g. query "lunch" keeps a room whose last message is "Lunch at noon?".
     */
    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    private void applyFilter() {
        visibleRooms.clear();

        if (searchQuery.isEmpty()) {
            visibleRooms.addAll(allRooms);
        } else {
            for (ChatRoom room : allRooms) {
                if (room.getLastMessage().toLowerCase().contains(searchQuery)
                        || room.getName().toLowerCase().contains(searchQuery)) {
                    visibleRooms.add(room);
                }
            }
        }

        // Update
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Handle view tiada chat
        if (emptyStateContainer != null) {
            // Dalam view normal
            if(searchQuery.isEmpty()){
                // With no query the no-results view is hidden and the no-chats view shows only
                // when nothing is visible.
                emptySearchContainer.setVisibility(View.GONE);
                if(visibleRooms.size() > 0) {
                    emptyStateContainer.setVisibility(View.GONE);
                } else {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                }
            }
            // Dalam view cari
            else {
                emptyStateContainer.setVisibility(View.GONE);
                // With a query the no-chats view stays hidden and the no-results view shows only
                // when nothing matched.
                emptySearchContainer.setVisibility(visibleRooms.size() > 0 ? View.GONE : View.VISIBLE);
                // Cleared first so that, without a context, no earlier query text remains in the
                // title.
                emptyTitle.setText("");
                if (getContext() != null) {
                    if(LocaleUtils.isIndonesian(getContext())) {
                        emptyTitle.setText("Tidak ada hasil untuk pencarian \""+searchQuery+"\"");
                    } else {
                        emptyTitle.setText("No search result for \""+searchQuery+"\"");
                    }
                }
            }
        }
    }

    /**
     * Skips when detached; otherwise reads rooms off the UI thread. The catch covers a failed
     * thread start, out-of-memory included.
     */
    private void refreshRooms() {
        // Validate context
        if (getContext() == null) return;

        try {
            // Ambil data dari DB (background thread)
            new Thread(this::loadRoomsFromDb).start();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the server fetch on its own thread; TemporaryMessagesCallback handles the reply.
     */
    private void startBackgroundSync() {
        new Thread(this::fetchTemporaryMessages).start();
    }

    /**
     * Copies list into allRooms under lock, empties the caller's list afterwards, then refilters;
     * loadRoomsFromDb posts it to the UI thread.
     */
    private void replaceRooms(ArrayList list) {
        synchronized (lock) {
            allRooms.clear();
            allRooms.addAll(list);
            list.clear();
        }

        applyFilter();
    }

    // Reads the group rooms from the local database, then hands them to the UI thread
    private void loadRoomsFromDb() {
        try {
            // Runs on the background thread started by refreshRooms.
            ArrayList<ChatRoom> rooms = chatRoomStore.getGroupChatRooms();

            // Update UI
            if (getActivity() != null) {
                // Both posts run in order on the UI thread: this first filter still uses the old
                // allRooms, and the next post replaces them and filters again.
                getActivity().runOnUiThread(
                        this::applyFilter
                );
            }

            getActivity().runOnUiThread(
                    () -> replaceRooms(rooms)
            );
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device's time zone id with the request; errors while building or sending are only
     * logged.
     */
    private void fetchTemporaryMessages() {
        try {
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://chat.example/app/apis/android/messaging_group/get_temporary_messages.php")
                    .addParam("time_zone", TimeZone.getDefault().getID())
                    .setListener(new TemporaryMessagesCallback(this))
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the first room in allRooms whose id equals conversationId ignoring case, and shows the
     * no-chats view once allRooms is empty. visibleRooms is not touched here; DeleteChatRunnable
     * removes from it before calling this.
     */
    final void removeRoom(String conversationId) {
        for (int i = 0; i < allRooms.size(); i++) {
            if(allRooms.get(i).getUserId().equalsIgnoreCase(conversationId)) {
                allRooms.remove(i);
                if (allRooms.size() == 0) {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Asks the server for pending group invitations and passes each to
     * GroupInviteHelper.sendGroupInvite, which reports whether it changed stored data. If any
     * entry did, the host is told and rooms are reloaded. A missing key in any entry throws
     * JSONException, which ends the loop and skips the refresh.
     */
    final void checkGroupInvitations() {
        JsonRequestBuilder.create(getContext())
                .setUrl("https://chat.example/app/apis/android/group/check_group_invitation.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            boolean dataChanged = false;
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject groupObject = dataArray.getJSONObject(i);
                                String groupId = groupObject.getString("group_id");
                                String groupName = groupObject.getString("group_name");
                                String groupPicture = groupObject.getString("group_picture");
                                String inviterName = groupObject.getString("inviter_name");
                                boolean isDataChanged = GroupInviteHelper.sendGroupInvite(
                                        context, groupId, groupName, groupPicture, inviterName
                                );
                                // Once true, dataChanged stays true; later results cannot reset
                                // it, and every invite is still sent.
                                if (!dataChanged){
                                    dataChanged = isDataChanged;
                                }
                            }
                            if (dataChanged) {
                                listener.onGroupsChanged();
                                // Update data
                                refreshRooms();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                })
                .send();
    }

    /**
     * Empties the visible list and redraws before reloading, so old rows vanish until the database
     * read finishes. Does nothing before onCreateView, while adapter is null.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshOnResume(){
        if(allRooms != null && adapter != null){
            visibleRooms.clear();
            adapter.notifyDataSetChanged();
            refreshRooms();
        }
    }

    public void scrollToTop() {
        if (chatList != null && adapter != null) {
            // Scrolls only when the adapter reports more than two rows.
            if (adapter.getItemCount() > 2
                    && chatList.getLayoutManager() != null) {
                RecyclerView.LayoutManager lm = chatList.getLayoutManager();
                lm.smoothScrollToPosition(chatList, null, 0);
            }
        }
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
        applyFilter();
    }

    /**
     * Casts the context to an Activity and requires it to implement GroupChatListener, throwing
     * ClassCastException otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        try {
            listener = (GroupChatListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("should implement onStickerSelected");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout for this Fragment
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.chat_room_fragment_group, container, false
        );

        // The stores are built here, so the loads started at the end of this method find them set.
        chatRoomStore = new ChatDatabaseHelper(getContext());
        muteStore = new ChatRoomStore(getContext());

        chatList = view.findViewById(R.id.recyclerView);
        emptyStateContainer = view.findViewById(R.id.blank_container_chat);
        emptySearchContainer = view.findViewById(R.id.blank_container);
        emptyTitle = view.findViewById(R.id.blank_title);

        // The adapter shares visibleRooms, so applyFilter's edits show after notifyDataSetChanged.
        adapter = new ChatRoomAdapter(getContext(), visibleRooms, itemListener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        chatList.setLayoutManager(mLayoutManager);
        chatList.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = chatList.getItemAnimator();
        // Turns off change animations, so rows updated in place, such as after a mute toggle,
        // redraw without the cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Load data dari DB, lalu ambil chat terbaru dari server
        refreshRooms();
        // The server sync starts without waiting for the database read.
        startBackgroundSync();
        return view;
    }

    /**
     * Reloads on every resume; on first show this repeats the load onCreateView already started.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshOnResume();
    }
}
