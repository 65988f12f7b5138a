/*
 * Lists the links found in one chat room's messages, loaded from the local chat database.
 * onCreateView reads the room id, name and type from the arguments and sets up the views and
 * adapter. It starts loadLinks when any of the three is present. loadLinks reads private or group
 * messages on a background thread into a local list. On the UI thread it then replaces the
 * contents of the links field the adapter holds, and shows the list or the blank placeholder.
 * Tapping a link routes its address through DeeplinkRouter with the application context.
 */
package app.chat.detail2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ChatDatabaseHelper;
import app.util.CustomToast2;
import app.util.DeeplinkRouter;

import app.messaging.ChatRoomStore;
import app.chat.detail.ChatLinkAdapter;

import com.daltetec.sestyc.Activities.Messaging.Model.Media.ChatLink;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class LinkFragment extends Fragment {

    private String roomId, roomName, roomType;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout blankContainer;
    private ChatLinkAdapter adapter;
    private ChatDatabaseHelper chatRepository;
    /**
     * The adapter holds this instance, so it is only cleared and refilled, never reassigned.
     */
    private ArrayList<ChatLink> links = new ArrayList<>();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_detail_chat_link, container, false);

        roomId = (getArguments() != null ) ? getArguments().getString("roomId") : null;
        roomName = (getArguments() != null ) ? getArguments().getString("roomName"):null;
        roomType = (getArguments() != null ) ? getArguments().getString("roomType"):null;

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        blankContainer = view.findViewById(R.id.blankContainer);
        // The placeholder is top-aligned for private rooms and centered otherwise, including when
        // no type was given.
        blankContainer.setGravity(roomType != null && roomType.equals(ChatRoomStore.privateChatType) ? Gravity.TOP : Gravity.CENTER);
        chatRepository = new ChatDatabaseHelper(getContext());
        adapter = new ChatLinkAdapter(requireContext(), links, new ChatLinkAdapter.OnLinkClickListener() {
            @Override
            public void onLinkClick(int position) {
                // The address is opened with the application context instead of the activity
                // itself.
                DeeplinkRouter.openDeeplink(requireActivity().getApplicationContext(), links.get(position).getLinkAddress());
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // With all three arguments null, only a warning toast is shown and the spinner stays
        // visible; any single argument is enough to load.
        if (roomId == null && roomName == null && roomType == null) {
            CustomToast2.showConnectionWarning(requireContext());
        } else {
            loadLinks();
        }
        return view;
    }

    /**
     * These visibility changes run on the calling thread, which is the main thread when called
     * from onCreateView.
     */
    private void loadLinks() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the fragment has no activity, the load is skipped and the spinner is left
                // showing.
                if (getActivity() != null) {
                    try {
                        // Results collect in this local list off the main thread, so the shared
                        // links list changes only inside the UI-thread runnable below.
                        final ArrayList<ChatLink> loaded = new ArrayList<>();

                        // The private-chat type reads private messages and any other type reads
                        // group messages; both queries get the same true flag.
                        if (roomType.equals(ChatRoomStore.privateChatType)) {
                            loaded.addAll(ChatLink.createFromPrivateMessages(getActivity(), chatRepository.getPrivateMessages(roomId, true)));
                        } else {
                            loaded.addAll(ChatLink.createFromGroupMessages(getActivity(), chatRepository.getGroupMessages(roomId, true)));
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Clearing before adding keeps a second load from duplicating
                                // rows.
                                links.clear();
                                links.addAll(loaded);

                                // No links means the placeholder replaces the spinner; otherwise
                                // the list is shown and redrawn.
                                if (links.size() == 0) {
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
                        // The error view is posted only if there is still an activity to post it
                        // through.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> showError());
                        }
                    }
                }
            }

            // Shows the connection warning and leaves only the placeholder visible; it runs on the
            // UI thread because the lambda above posts it there.
            private void showError() {
                CustomToast2.showConnectionWarning(requireContext());
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                blankContainer.setVisibility(View.VISIBLE);
            }
        }).start();
    }
}
