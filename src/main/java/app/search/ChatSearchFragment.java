package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ChatDatabaseHelper;

import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Locale;

import chat.ChatRoomAdapter;

/**
 * Search page over the user's own chats: the stored chat rooms whose name contains the keyword
 * (case-insensitive). A row opens the chat room.
 */
public class ChatSearchFragment extends Fragment {

    private final ArrayList<ChatRoom> rooms = new ArrayList<>();
    private ChatRoomAdapter adapter;
    private String query = "";

    RecyclerView resultList;
    RelativeLayout noResultContainer, loadingContainer;
    TextView noResultMessage;

    public ChatSearchFragment() {
    }

    final ChatRoomAdapter.ChatRoomActionListener roomListener = new ChatRoomAdapter.ChatRoomActionListener() {
        @Override
        public void onRoomClick(ChatRoom room, int position) {
            if (room.getChatType().equals("private_chat")) {
                startActivity(ChatRoomActivityPrivate.createChatIntent(getContext(), room.getUserId(), room.getName(), room.getDisplayPicture()));
            } else {
                Intent groupChat = new Intent(getContext(), ChatRoomActivityGroup.class);
                groupChat.putExtra("group_name", room.getName());
                groupChat.putExtra("group_picture", room.getDisplayPicture());
                groupChat.putExtra("group_id", room.getUserId());
                startActivity(groupChat);
            }
        }

        @Override
        public void onRoomLongClick(ChatRoom room, int position) {
            onRoomClick(room, position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_search_fragment, container, false);

        noResultContainer = rootView.findViewById(R.id.noResultContainer);
        loadingContainer = rootView.findViewById(R.id.loadingContainer);
        noResultMessage = rootView.findViewById(R.id.noResultMessage);
        resultList = rootView.findViewById(R.id.recyclerView);
        loadingContainer.setVisibility(View.GONE);

        adapter = new ChatRoomAdapter(getContext(), rooms, roomListener);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(adapter);

        // A keyword given before the view existed is applied now.
        if (query.length() > 0) filterRooms();
        return rootView;
    }

    private void filterRooms() {
        rooms.clear();
        if (getContext() != null && query.length() > 0) {
            String keyword = query.toLowerCase(Locale.ROOT);
            for (ChatRoom room : new ChatDatabaseHelper(getContext()).getAllChatRooms()) {
                if (room.getName() != null && room.getName().toLowerCase(Locale.ROOT).contains(keyword)) {
                    rooms.add(room);
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        if (noResultContainer != null) {
            noResultContainer.setVisibility(query.length() > 0 && rooms.isEmpty() ? View.VISIBLE : View.GONE);
            noResultMessage.setText(getString(R.string.explore_search_no_result_start) + query + getString(R.string.explore_search_no_result_end));
        }
    }

    public void updateQuery(String query) {
        this.query = query;
        filterRooms();
    }

    public void clearList() {
        rooms.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Chat rows hold no players, so there is nothing to pause.
     */
    public void pauseVideos() {
    }
}
