/*
 * Shows the documents attached to one chat room as a vertical list, read from the local chat
 * database. onCreateView reads the room id, name and type from the fragment arguments and sets up
 * the views and adapter. It then calls loadDocuments, which queries private or group messages on a
 * background thread and turns them into ChatDocument items. Back on the UI thread it shows either
 * the list or the blank placeholder. The documents list is shared by the loader and the adapter,
 * and tapping an item hands its server and display file names to ChatFileOpener.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ChatDatabaseHelper;
import app.util.CustomToast2;

import app.messaging.ChatRoomStore;
import app.messaging.ChatFileOpener;
import app.chat.detail.ChatDocumentAdapter;

import com.daltetec.sestyc.Activities.Messaging.Model.Media.ChatDocument;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class DocumentFragment extends Fragment {

    private String roomId, roomName, roomType;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout blankContainer;
    private ChatDocumentAdapter adapter;
    private ChatDatabaseHelper chatRepository;
    /**
     * The adapter is built over this same instance, so loadDocuments clears and refills it rather
     * than replacing it, and notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<ChatDocument> documents = new ArrayList<>();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_detail_chat_file, container, false);

        // Each key is read on its own; with no arguments bundle all three stay null, which the
        // check further down treats as no room to load.
        roomId = (getArguments() != null ) ? getArguments().getString("roomId") : null;
        roomName = (getArguments() != null ) ? getArguments().getString("roomName"):null;
        roomType = (getArguments() != null ) ? getArguments().getString("roomType"):null;

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        blankContainer = view.findViewById(R.id.blankContainer);
        // In private chats the empty-state placeholder sits at the top; in group chats, or when
        // the room type is missing, it is centered.
        blankContainer.setGravity(roomType != null && roomType.equals(ChatRoomStore.privateChatType) ? Gravity.TOP : Gravity.CENTER);
        chatRepository = new ChatDatabaseHelper(getContext());

        adapter = new ChatDocumentAdapter(requireContext(), documents, new ChatDocumentAdapter.OnDocumentClickListener() {
            @Override
            public void onItemClick(int position) {
                // requireActivity throws IllegalStateException when the fragment has no activity,
                // so the click is dropped when getActivity returns null.
                if (getActivity() != null) {
                    ChatFileOpener.openFileOrPrompt(
                            requireActivity(),
                            documents.get(position).getServerFileName(),
                            documents.get(position).getFileName()
                    );
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The list starts hidden behind the progress bar until loadDocuments chooses between the
        // list and the placeholder.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Loading is skipped only when all three arguments are null; then a warning toast appears
        // and the progress bar set above stays visible.
        if (roomId == null && roomName == null && roomType == null) {
            CustomToast2.showConnectionWarning(requireContext());
        } else {
            loadDocuments();
        }
        return view;
    }

    /**
     * Clears the list and shows the spinner, then queries on a new thread; view changes are posted
     * back through runOnUiThread because Android views may only be changed on the main thread.
     */
    private void loadDocuments() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        documents.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Captured once, so the query, the UI posts and the error toast all use the same
                // activity; if the fragment is detached, nothing loads and the spinner stays.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    try {
                        // The private-chat type reads private special messages; any other room
                        // type reads group special messages.
                        if (roomType.equals(ChatRoomStore.privateChatType)) {
                            documents.addAll(ChatDocument.createFromPrivateMessages(activity, chatRepository.getPrivateSpecialMessages(roomId)));
                        } else {
                            documents.addAll(ChatDocument.createFromGroupMessages(activity, chatRepository.getGroupSpecialMessages(roomId)));
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // An empty result swaps the spinner for the placeholder; otherwise
                                // the list is shown and the adapter redrawn.
                                if (documents.size() == 0) {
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
                        // Any failure in the query or the conversion ends like an empty room, plus
                        // a connection warning toast.
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast2.showConnectionWarning(activity);
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                blankContainer.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
