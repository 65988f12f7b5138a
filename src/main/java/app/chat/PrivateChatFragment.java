/*
 * Shows private chat rooms in a list, keeping every room from the local chat database plus a
 * filtered copy that the adapter displays. Loading reads the database on a background thread and
 * posts the result to the UI thread, where it replaces the full set and reruns the search filter;
 * the filter also toggles the empty-state views. Long-pressing a row opens an options dialog whose
 * handler works directly on this fragment's adapter, displayed list and mute store. Tapping a
 * private chat opens its conversation screen, and each resume reloads the list and asks the server
 * for temporary messages.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.messaging.ChatRoomStore;
import app.util.ChatDatabaseHelper;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;

import app.dialog4.ChatRoomOptionsDialog;

import chat.ChatRoomAdapter;

import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class PrivateChatFragment extends Fragment {
    /**
     * Package-visible so the options handler can redraw a single row after a mute toggle.
     */
    ChatRoomAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The filtered list handed to the adapter. Its contents are replaced in place, because the
     * adapter keeps this same list reference.
     */
    final ArrayList<ChatRoom> rooms = new ArrayList<>();
    /**
     * Every room from the last load; each filter pass copies from here.
     */
    private final ArrayList<ChatRoom> allRooms = new ArrayList<>();
    private ChatDatabaseHelper chatRoomStore;
    /**
     * Package-visible mute flag store, created in onCreateView, which the options handler both
     * reads and writes.
     */
    ChatRoomStore muteManager;
    /**
     * An empty query means no filter. The query, lowercased by the chat tab, is compared against
     * the lowercased room name and last message.
     */
    private String searchQuery = "";
    private LinearLayout blankContainer;
    private LinearLayout blankContainerChat;
    private TextView blankTitle;
    /**
     * Set in onAttach from the host Activity, which must implement this interface or attaching
     * fails.
     */
    GroupChatListener hostListener;

    final ChatRoomAdapter.ChatRoomActionListener adapterListener = new ChatRoomAdapter.ChatRoomActionListener() {
        @Override
        public void onRoomLongClick(ChatRoom chatRoom, int position) {
            // The position passed here indexes the displayed list, which is how the handler later
            // finds the room to update.
            Dialog dialog = new ChatRoomOptionsDialog(getContext(), chatRoom, position, optionsListener);
            // The dialog is shown only when it has a window, after its background is made
            // transparent.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }

        @Override
        public void onRoomClick(ChatRoom chatRoom, int position) {
            if (chatRoom.getChatType().equals("private_chat")) {
                startActivity(ChatRoomActivityPrivate.createChatIntent(getContext(), chatRoom.getUserId(), chatRoom.getName(), chatRoom.getDisplayPicture()));
            }
        }
    };

    final ChatRoomOptionsDialog.ChatRoomOptionsListener optionsListener = new ChatRoomOptionsHandler(this);

    /**
     * Rebuilds the displayed list from allRooms. An empty query copies every room; otherwise a
     * room stays if its lowercased last message or name contains the query, so the query "ana"
     * keeps a room named "Banana". After notifying the adapter, it works once the views exist:
     * with no query it shows the plain empty view only when no rooms remain; with a query it shows
     * the no-results view, titled with that query, only when nothing matched.
     */
    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    private void filterRooms() {
        rooms.clear();
        if (searchQuery.isEmpty()) {
            rooms.addAll(allRooms);
        } else {
            for (ChatRoom r : allRooms) {
                if (r.getLastMessage().toLowerCase().contains(searchQuery)
                        || r.getName().toLowerCase().contains(searchQuery)) {
                    rooms.add(r);
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        if (blankContainerChat != null) {
            if (searchQuery.isEmpty()) {
                blankContainer.setVisibility(View.GONE);
                if (rooms.size() > 0) blankContainerChat.setVisibility(View.GONE);
                else blankContainerChat.setVisibility(View.VISIBLE);
            } else {
                blankContainerChat.setVisibility(View.GONE);
                blankContainer.setVisibility(rooms.size() > 0 ? View.GONE : View.VISIBLE);
                // Cleared first so the title stays empty when no context is available for the
                // language check.
                blankTitle.setText("");
                if (getContext() != null) {
                    if (LocaleUtils.isIndonesian(getContext())) {
                        blankTitle.setText("Tidak ada hasil untuk pencarian \"" + searchQuery + "\"");
                    } else {
                        blankTitle.setText("No search result for \"" + searchQuery + "\"");
                    }
                }
            }
        }
    }

    /**
     * Guards the replacement of allRooms' contents in setRooms.
     */
    private final Object lock = new Object();

    /**
     * Returns at once when detached, so no database read starts without a context.
     */
    private void loadRooms() {
        if (getContext() == null) return;
        try {
            new Thread(this::loadRoomsFromStore).start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void fetchTemporaryMessages() {
        try {
            new Thread(this::requestTemporaryMessages).start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. The list passed in is emptied after its rooms are copied into
     * allRooms.
     */
    private void setRooms(ArrayList<ChatRoom> recentChats) {
        synchronized (lock) {
            allRooms.clear();
            allRooms.addAll(recentChats);
            recentChats.clear();
        }
        // Filtering runs after the swap, so the displayed list reflects the new rooms under the
        // current query.
        filterRooms();
    }

    private void loadRoomsFromStore() {
        try {
            ArrayList<ChatRoom> recentChats = chatRoomStore.getPrivateChatRooms();
            // The result is posted only while the fragment has an Activity; otherwise the loaded
            // rooms are dropped.
            if (getActivity() != null) getActivity().runOnUiThread(() -> setRooms(recentChats));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestTemporaryMessages() {
        try {
            // Sends the device's default time zone id, and routes the response to a callback built
            // from this fragment.
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://chat-api.example/app/apis/android/messaging_private/get_temporary_messages.php")
                    .addParam("time_zone", TimeZone.getDefault().getID())
                    .setResponseListener(new TemporaryMessagesCallback(this))
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first room in allRooms whose user id matches, ignoring case, and stops after
     * that one removal. It shows the empty chat view when allRooms becomes empty.
     */
    final void removeRoom(String userId) {
        int i = 0;
        while (i < allRooms.size()) {
            if (allRooms.get(i).getUserId().equalsIgnoreCase(userId)) {
                allRooms.remove(i);
                if (allRooms.size() == 0) blankContainerChat.setVisibility(View.VISIBLE);
                break;
            }
            ++i;
        }
    }


    public void refresh() {
        // Does nothing until onCreateView has created the adapter. The displayed list is emptied
        // and the adapter notified at once; loadRooms then refills it asynchronously.
        if (allRooms != null && adapter != null) {
            rooms.clear();
            adapter.notifyDataSetChanged();
            loadRooms();
        }
    }

    public void scrollToTop() {
        if (recyclerView != null && adapter != null) {
            // Scrolls only when the adapter holds more than two rooms.
            if (adapter.getItemCount() > 2 && recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
            }
        }
    }

    /**
     * filterRooms lowercases only the room fields, so the query is matched exactly as passed in.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
        filterRooms();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so attaching to a context that is not an Activity
        // throws ClassCastException here.
        Activity host = (Activity) context;
        try {
            this.hostListener = (GroupChatListener) host;
        } catch (ClassCastException e) {
            // The host Activity does not implement GroupChatListener.
            throw new ClassCastException("should implement onStickerSelected");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.chat_room_fragment_private, container, false);
        chatRoomStore = new ChatDatabaseHelper(getContext());
        muteManager = new ChatRoomStore(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        blankContainerChat = (LinearLayout) rootView.findViewById(R.id.blank_container_chat);
        blankContainer = (LinearLayout) rootView.findViewById(R.id.blank_container);
        blankTitle = (TextView) rootView.findViewById(R.id.blank_title);
        // The adapter is bound to the rooms list object itself, so the in-place changes made by
        // filterRooms appear after a notify call.
        adapter = new ChatRoomAdapter(getContext(), rooms, adapterListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Turning off change animations lets notifyItemChanged after a mute toggle redraw the row
        // without a crossfade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Starts the background database load and the server request for temporary messages.
        loadRooms();
        fetchTemporaryMessages();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        fetchTemporaryMessages();
    }
}
