/*
 * Shows the photos and videos shared in one chat room as a three-column grid, read from the local
 * chat database. onCreateView takes the room id, name and type from the arguments and sets up the
 * views and adapter. It calls loadMedia when any of the three is present. loadMedia fills the
 * mediaItems list on a background thread from private or group image messages. On the UI thread it
 * then shows the grid or the blank placeholder. Tapping an item opens ShowMediaActivity with the
 * item's links, the room name and a type flag.
 */
package app.chat.detail2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ChatDatabaseHelper;
import app.util.CustomToast2;

import app.messaging.ChatRoomStore;
import app.chat.detail.ChatMediaAdapter;

import com.daltetec.sestyc.Activities.Messaging.Model.Media.ChatPhotoVideo;
import com.daltetec.sestyc.Activities.Messaging.ShowMediaActivity;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class MediaFragment extends Fragment {

    private String roomId, roomName, roomType;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout blankContainer;
    private ChatMediaAdapter adapter;
    private ChatDatabaseHelper chatRepository;
    /**
     * The adapter is bound to this same list, which loadMedia clears and refills in place.
     */
    private ArrayList<ChatPhotoVideo> mediaItems = new ArrayList<>();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_detail_chat_media, container, false);

        roomId = (getArguments() != null ) ? getArguments().getString("roomId") : null;
        roomName = (getArguments() != null ) ? getArguments().getString("roomName"):null;
        roomType = (getArguments() != null ) ? getArguments().getString("roomType"):null;

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        blankContainer = view.findViewById(R.id.blankContainer);
        // The empty-state placeholder is top-aligned for private rooms and centered for any other
        // or missing type.
        blankContainer.setGravity(roomType != null && roomType.equals(ChatRoomStore.privateChatType) ? Gravity.TOP : Gravity.CENTER);
        chatRepository = new ChatDatabaseHelper(getContext());
        adapter = new ChatMediaAdapter(requireContext(), mediaItems, new ChatMediaAdapter.OnMediaClickListener() {
            @Override
            public void onMediaClick(int position) {
                Intent intent = new Intent(getContext(), ShowMediaActivity.class);
                // Both the photo and the video link are always sent; the type extra is "video"
                // when isVideo is true and "image" otherwise.
                intent.putExtra("image_url", mediaItems.get(position).getPhotoLink());
                intent.putExtra("video_url", mediaItems.get(position).getVideoLink());
                // The room name is sent as the display name for the viewer.
                intent.putExtra("display_name", roomName);
                intent.putExtra("type", mediaItems.get(position).isVideo() ? "video":"image");
                requireActivity().startActivity(intent);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Three items per row, so for example seven items fill two full rows and put one item on a
        // third.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Only when all three arguments are null is loading skipped; a warning toast appears and
        // the spinner stays visible.
        if (roomId == null && roomName == null && roomType == null) {
            CustomToast2.showConnectionWarning(requireContext());
        } else {
            loadMedia();
        }
        return view;
    }

    private void loadMedia() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Cleared before the thread starts, so a reload begins empty; the thread then appends
        // straight into this shared list.
        mediaItems.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    try {
                        // Private rooms read private images and also pass the room name into the
                        // conversion; group rooms pass only the group image messages.
                        if (roomType.equals(ChatRoomStore.privateChatType)) {
                            mediaItems.addAll(ChatPhotoVideo.createFromPrivateMessages(getActivity(), chatRepository.getPrivateImages(roomId), roomName));
                        } else {
                            mediaItems.addAll(ChatPhotoVideo.createFromGroupMessages(getActivity(), chatRepository.getGroupImageMessages(roomId)));
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // An empty result swaps the spinner for the placeholder; otherwise
                                // the grid is shown and the adapter redrawn.
                                if (mediaItems.size() == 0) {
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    blankContainer.setVisibility(View.VISIBLE);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    blankContainer.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure is shown only if an activity is still present to post the
                        // error view through.
                        if (getActivity() != null) getActivity().runOnUiThread(() -> showError());
                    }
                }
            }

            // Shows the connection warning and hides both spinner and grid, leaving the
            // placeholder; it is run through runOnUiThread because it changes views.
            private void showError() {
                CustomToast2.showConnectionWarning(requireContext());
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                blankContainer.setVisibility(View.VISIBLE);
            }
        }).start();
    }
}
