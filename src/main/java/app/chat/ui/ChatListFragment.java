/*
 * Shows the user's chat rooms, loaded from a local database helper, in a RecyclerView and narrows
 * them by a search query. onCreateView wires the adapter to filteredChatRooms and runs
 * loadChatRooms, which fills chatRooms and then derives filteredChatRooms from searchQuery.
 * setSearchQuery stores the query and starts a one-shot timer that later reruns the filter on the
 * UI thread, so quick successive calls collapse into one pass. Each pass ends with
 * updateBlankState, which toggles the empty-list panel. Taps on a room go to the host activity
 * through ChatActionListener.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.messaging.ChatRoomStore;
import app.share.ShareProfileBottomSheet;
import app.util.ChatDatabaseHelper;
import app.util.FacebookShareHelper;
import app.util.UserPrefs;

import chat.ChatRoomAdapter;

import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatListFragment extends Fragment implements ChatRoomAdapter.ChatRoomActionListener {
    RecyclerView recyclerView;
    ChatRoomAdapter adapter;
    ChatRoomStore chatRoomLoader;
    ChatDatabaseHelper chatRoomStore;
    private ViewGroup rootView;
    Timer refreshTimer;
    /**
     * chatRooms is the full list from storage and filteredChatRooms the subset shown. The adapter
     * holds filteredChatRooms itself, so both lists are cleared and refilled in place and never
     * reassigned.
     */
    ArrayList<ChatRoom> chatRooms = new ArrayList<>();
    ArrayList<ChatRoom> filteredChatRooms = new ArrayList<>();
    /**
     * An empty query means no filtering, so every room is shown.
     */
    private String searchQuery = "";
    ChatActionListener listener;

    /**
     * Each call cancels any pending timer first. With calls at 0 ms and 400 ms, only the second
     * timer survives, and filtering runs once, about 1000 ms after the first call.
     */
    private void startRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        // Used as both the first delay and the period. The posted UI task cancels the timer after
        // its first run, so the period only matters if that task has not run by the next tick.
        long interval = 600;

        // Waits briefly after the last query change, filters once, then stops the timer.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // While the fragment is detached, the timer is stopped. The stored query is
                // applied again when the view is created.
                if (getActivity() == null) {
                    refreshTimer.cancel();
                    return;
                }
                // Filtering changes the adapter and views, so it is posted to the main thread
                // instead of running on the timer thread.
                getActivity().runOnUiThread(() -> {
                    ChatListFragment.this.filterChatRooms();
                    refreshTimer.cancel();
                });
            }
        }, interval, interval);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadChatRooms() {
        // Reloads rooms from storage, then applies the current query the same way filterChatRooms
        // does. A query set before the view exists therefore still takes effect.
        chatRooms.clear();
        // Both lists are cleared before refilling, so calling this again does not duplicate rooms.
        filteredChatRooms.clear();
        chatRooms.addAll(chatRoomStore.getAllChatRooms());
        if (searchQuery.length() > 0) {
            for (int i = 0; i < chatRooms.size(); i++) {
                // Room name and last message are lowercased before the substring test, while the
                // query is used as stored. For example, the query "ann" matches a room named
                // "Anna".
                if (chatRooms.get(i).getName().toLowerCase().contains(searchQuery) || chatRooms.get(i).getLastMessage().toLowerCase().contains(searchQuery)) {
                    filteredChatRooms.add(chatRooms.get(i));
                }
            }
        }
        else {
            filteredChatRooms.addAll(chatRooms);
        }
        adapter.notifyDataSetChanged();
        updateBlankState();
    }

    /**
     * Builds the share sheet from the stored user name and picture and the share texts and link.
     * Any exception while building or showing it is printed and swallowed, so no sheet appears.
     */
    private void showChatOptions(UserPrefs session, View anchorView) {
        try {
            ShareProfileBottomSheet inAppSheet = new ShareProfileBottomSheet(
                    getActivity(), // Parent Activity
                    session.getUserName(),
                    session.getDisplayPicture(),
                    FacebookShareHelper.getShareTextWithLink(getContext()),
                    FacebookShareHelper.getShareText(getContext()),
                    FacebookShareHelper.getProfileUrl(getContext())
            );
            inAppSheet.show(getChildFragmentManager(), inAppSheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three outcomes. If rows are present, the panel is hidden. If there are no rows and
     * a query is set, only a no-result title shows. If there are no rows and no query, the image,
     * message and invite button show.
     */
    private void updateBlankState() {
        LinearLayout layout = rootView.findViewById(R.id.blankContainer);
        ImageView image = rootView.findViewById(R.id.blankImage);
        TextView title = rootView.findViewById(R.id.blankTitle);
        TextView message = rootView.findViewById(R.id.blankMessage);
        RelativeLayout inviteButtonContainer = rootView.findViewById(R.id.inviteButtonContainer);

        if (filteredChatRooms.size() == 0) {
            layout.setVisibility(View.VISIBLE);
            if (searchQuery.length() > 0) {
                image.setVisibility(View.GONE);
                // The title is the query placed between two string resources, for example start +
                // "ann" + end.
                title.setText(getString(R.string.explore_search_no_result_start) + searchQuery + getString(R.string.explore_search_no_result_end));
                message.setVisibility(View.GONE);
                inviteButtonContainer.setVisibility(View.GONE);
            }
            else {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.ui_search_empty);
                title.setText(getString(R.string.empty_chat));
                message.setVisibility(View.VISIBLE);
                message.setText(getString(R.string.empty_chat_message));
                inviteButtonContainer.setVisibility(View.VISIBLE);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filterChatRooms() {
        filteredChatRooms.clear();
        if (searchQuery.length() > 0) {
            for (int i = 0; i < chatRooms.size(); i++) {
                if (chatRooms.get(i).getName().toLowerCase().contains(searchQuery) || chatRooms.get(i).getLastMessage().toLowerCase().contains(searchQuery)) {
                    filteredChatRooms.add(chatRooms.get(i));
                }
            }
        }
        else {
            filteredChatRooms.addAll(chatRooms);
        }
        adapter.notifyDataSetChanged();
        updateBlankState();
    }

    @Override
    public void onRoomClick(ChatRoom room, int position) {
        // Forwards the room's user id, name, picture and chat type to the host activity. The
        // listener is set in onAttach.
        listener.onChatRoomSelected(room.getUserId(), room.getName(), room.getDisplayPicture(), room.getChatType());
    }

    @Override
    public void onRoomLongClick(ChatRoom room, int position) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity and then to ChatActionListener. If the host does not
        // implement the interface, attaching fails with ClassCastException.
        Activity activity = (Activity) context;

        try {
            listener = (ChatActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("should implement onStickerSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_chat_list, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        chatRoomLoader = new ChatRoomStore(getContext());
        chatRoomStore = new ChatDatabaseHelper(getContext());
        // The adapter receives filteredChatRooms itself. The list on screen changes only through
        // in-place edits to that list followed by notifyDataSetChanged.
        adapter = new ChatRoomAdapter(getContext(), filteredChatRooms, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Must come after the adapter and rootView are set, because loading notifies the adapter
        // and updates the blank panel.
        loadChatRooms();

        UserPrefs session = new UserPrefs(getContext());
        TextView inviteButton = rootView.findViewById(R.id.inviteButton);
        // The session is captured once, when the view is created.
        inviteButton.setOnClickListener(v -> {
            showChatOptions(session, v);
        });

        return rootView;
    }

    /**
     * Stores the query at once but defers filtering. If the view does not exist yet, loadChatRooms
     * applies the stored query when it is created.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
        startRefreshTimer();
    }

    /**
     * Implemented by the host activity to open the selected room.
     */
    public interface ChatActionListener {
        void onChatRoomSelected(String id, String name, String displayPicture, String chatType);
    }
}
