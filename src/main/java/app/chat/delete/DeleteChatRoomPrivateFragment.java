/*
 * Shows the user's private chat rooms from the local database, filtered by a search query, and
 * lets the user select rooms and delete them on the server and locally. Rooms are read on a
 * background thread into allRooms, then applySearchFilter rebuilds displayedRooms on the UI thread
 * and sets which of the empty, no-result, select-all and button areas show. Selection is a list of
 * ids from getUserId(), passed to the adapter with displayedRooms; each change refreshes the list
 * and calls updateButtons. Confirmed deletion sends one request per id, chaining through the
 * success callback until the selection is empty, then reloads.
 */
package app.chat.delete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.ChatDatabaseHelper;
import app.util.CustomToast;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

import app.dialogs.ConfirmationSheet;

import java.util.ArrayList;

import app.messaging.ChatRoomStore;
import app.messaging.PrivateChatManager;

public class DeleteChatRoomPrivateFragment extends Fragment {

    private RecyclerView recyclerView;
    private ChatRoomAdapter chatRoomAdapter;
    /**
     * Passed to the adapter in onCreateView, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private final ArrayList<ChatRoom> displayedRooms = new ArrayList<>();
    /**
     * Replaced wholesale by fetchRooms on the loader thread; it is the unfiltered source that
     * applySearchFilter copies from.
     */
    private ArrayList<ChatRoom> allRooms = new ArrayList<>();
    private LinearLayout blankContainer;
    private LinearLayout buttonContainer;
    private LinearLayout checkBoxContainer;
    private TextView positiveButton;
    private TextView cancelButton;
    private TextView noSearchResult;
    private ProgressBar progressBar;
    private CheckBox checkBoxDeleteAll;
    /**
     * Holds getUserId() values, checked with contains before most adds so an id is normally listed
     * once; the same list object is given to the adapter.
     */
    private ArrayList<String> selectedRoomIds = new ArrayList<>();
    /**
     * Mirrors checkBoxDeleteAll so the click handlers know which way to toggle.
     */
    boolean selectAll = false;
    private UserPrefs preferences;
    private ChatDatabaseHelper chatRepository;
    private ChatRoomStore chatCache;
    private String searchQuery = "";
    /**
     * Size of the current delete batch, kept across the chained requests for the final toast and
     * reset to 0 once the batch ends or fails.
     */
    private int pendingDeleteCount = 0;

    @SuppressLint("NotifyDataSetChanged")
    private void deleteSelectedRooms() {
        // Takes the head of the selection on each pass; the recursive call from onSuccess brings
        // the method back here until the list is empty.
        if (selectedRoomIds.size() > 0) {
            // Only the first pass records the count, because the list shrinks by one per pass:
            // with 3 selected this stores 3, and later passes see 2 and 1 but leave it at 3.
            if (pendingDeleteCount == 0) pendingDeleteCount = selectedRoomIds.size();
            progressBar.setVisibility(View.VISIBLE);
            String roomId = selectedRoomIds.get(0);
            // The id leaves the selection before the request is sent, so the next pass takes the
            // following id whatever the response is.
            selectedRoomIds.remove(0);

            JsonRequestBuilder.create(getContext())
                    .setUrl("https://app.example/app/apis/android/messaging_private/delete_private_chat.php")
                    .addParam("room_id", roomId)
                    .withListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // With no context the chain stops here without further requests or
                            // view updates.
                            if (context == null) return;
                            try {
                                // After the server confirms, the room's cached setting and local
                                // chat history are removed before the next id is sent.
                                PrivateChatManager chatManager = new PrivateChatManager(getContext(), roomId);
                                chatCache.removeSetting(roomId, "private_chat");
                                chatManager.clearChat(roomId);
                                deleteSelectedRooms(); // loop again if more
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                updateButtons();
                            }
                        }
                        @Override
                        public void onError(Context context, VolleyError error) {
                            // Ends the batch: the ids not yet sent stay selected and the count
                            // restarts from their number on the next attempt.
                            pendingDeleteCount = 0;
                            progressBar.setVisibility(View.GONE);
                            updateButtons();
                        }
                    })
                    .send();
        } else {
            // Reached once the last id has been removed and confirmed; the list is reloaded and
            // the toast reports how many rooms the batch held, e.g. 3 followed by the delete
            // message.
            progressBar.setVisibility(View.GONE);
            reload();
            updateButtons();
            CustomToast.make(getContext()).setMessage(pendingDeleteCount + " " + getString(R.string.delete_permanently_message))
                    .setBackgroundColor(preferences.isDarkMode()
                            ? ContextCompat.getColor(requireContext(), R.color.custom_toast_background_success)
                            : ContextCompat.getColor(requireContext(), R.color.custom_toast_background_gray))
                    .setTextColor(preferences.isDarkMode()
                            ? ContextCompat.getColor(requireContext(), R.color.custom_toast_font_soft_gray)
                            : ContextCompat.getColor(requireContext(), R.color.custom_toast_font_gray))
                    .withDuration(Toast.LENGTH_LONG).show();
            pendingDeleteCount = 0;
        }
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    private void applySearchFilter() {
        // Rebuilt from allRooms on every call, so a new query always filters the full set rather
        // than the previous result.
        displayedRooms.clear();
        if (searchQuery.isEmpty()) {
            displayedRooms.addAll(allRooms);
        } else {
            // The room fields and the query are both lowercased, so the match ignores case.
            for (ChatRoom room : allRooms) {
                // Match the query against the last message or the room name
                if (room.getLastMessage().toLowerCase().contains(searchQuery.toLowerCase())
                        || room.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    displayedRooms.add(room);
                }
            }
        }
        if (chatRoomAdapter != null) chatRoomAdapter.notifyDataSetChanged();
        // The views are only assigned in onCreateView; until then only the list contents are
        // updated.
        if (blankContainer != null) {
            // An empty query shows the blank placeholder when there are no rooms, while a
            // non-empty query with no match shows the no-result text instead.
            if (searchQuery.isEmpty()) {
                noSearchResult.setVisibility(View.GONE);
                if (displayedRooms.size() > 0) {
                    blankContainer.setVisibility(View.GONE);
                    checkBoxContainer.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.VISIBLE);
                } else {
                    blankContainer.setVisibility(View.VISIBLE);
                    checkBoxContainer.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                }
            } else {
                blankContainer.setVisibility(View.GONE);
                if (displayedRooms.size() > 0) {
                    noSearchResult.setVisibility(View.GONE);
                    checkBoxContainer.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.VISIBLE);
                } else {
                    noSearchResult.setVisibility(View.VISIBLE);
                    checkBoxContainer.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                }

                // The message is cleared first so a detached fragment shows no stale query;
                // otherwise it names the query in Indonesian or English depending on LocaleUtils.
                noSearchResult.setText("");
                if (getContext() != null) {
                    if (LocaleUtils.isIndonesian(getContext())) {
                        noSearchResult.setText("Tidak ada hasil untuk pencarian \"" + searchQuery + "\"");
                    } else {
                        noSearchResult.setText("No search result for \"" + searchQuery + "\"");
                    }
                }
            }

        }

    }

    /**
     * The database read runs off the main thread; fetchRooms posts the filter back to the UI
     * thread.
     */
    private void loadRooms() {
        if (getContext() == null) {
            return;
        }
        new Thread(this::fetchRooms).start();
    }

    private void fetchRooms() {
        try {
            allRooms = chatRepository.getPrivateChatRooms();
            // A null activity means the fragment is detached, so the result is stored but not
            // shown.
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::applySearchFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateButtons() {
        if (getContext() != null) {
            if (selectedRoomIds.size() > 0) {
                positiveButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_blue_radius_50dp));
                positiveButton.setClickable(true);
                positiveButton.setText(getString(R.string.delete_chat) + "(" + selectedRoomIds.size() + ")");
                // The listener is set again on each call; the confirmation text reads the
                // selection size when clicked.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ConfirmationSheet.create(getContext(), selectedRoomIds.size() + " " + getString(R.string.delete_chat_message_confirmation))
                                .setTitle(Boolean.TRUE, getString(R.string.delete_chat_title_confirmation))
                                .setPositiveText(getString(R.string.delete))
                                .setCancelText(getString(R.string.cancel))
                                .setCancelTextColor(ContextCompat.getColor(requireContext(), R.color.primary_blue))
                                .setCancelBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                                .setListener(new ConfirmationSheet.ConfirmationListener() {
                                    @Override
                                    public void onConfirmed() {
                                        // Select-all is cleared before deleting because the rooms
                                        // it covered are about to disappear.
                                        checkBoxDeleteAll.setChecked(false);
                                        selectAll = false;
                                        deleteSelectedRooms();
                                    }
                                    @Override
                                    public void onCanceled() {}
                                })
                                .show(getParentFragmentManager());

                    }
                });
            } else {
                positiveButton.setText(getString(R.string.delete_chat));
                positiveButton.setClickable(false);
                // The inactive button uses a different background in dark mode.
                if (preferences.isDarkMode()) {
                    positiveButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_gray_hard_radius_50dp));
                } else {
                    positiveButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_soft_blue_radius_50dp));
                }
            }
        }
    }

    /**
     * Returns early until onCreateView has built the adapter; otherwise the shown list is emptied
     * and refreshed before the asynchronous load refills it.
     */
    public void reload() {
        if (allRooms == null || chatRoomAdapter == null) {
            return;
        }
        displayedRooms.clear();
        chatRoomAdapter.notifyDataSetChanged();
        allRooms.clear();
        loadRooms();
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
        applySearchFilter();
    }

    /**
     * True when every displayed room's id is selected; also true when nothing is displayed, since
     * the loop never runs.
     */
    private boolean allDisplayedSelected() {
        for (ChatRoom room : displayedRooms) {
            if (!selectedRoomIds.contains(room.getUserId())) return false;
        }
        return true;
    }

    /**
     * Toggles the tapped room's id by its position in displayedRooms, so positions refer to the
     * filtered list, not allRooms.
     */
    final ChatRoomAdapter.ItemClickListener selectionListener = new ChatRoomAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (selectedRoomIds.contains(displayedRooms.get(position).getUserId())) {
                // Removes the first matching id by index and stops; deselecting any room also
                // clears select-all.
                for (int i=0; i<selectedRoomIds.size(); i++) {
                    if (selectedRoomIds.get(i).equals(displayedRooms.get(position).getUserId())) {
                        selectedRoomIds.remove(i);
                        if (selectAll) {
                            checkBoxDeleteAll.setChecked(false);
                            selectAll = false;
                        }
                        break;
                    }
                }

            } else {
                selectedRoomIds.add(displayedRooms.get(position).getUserId());
                // Adding the last unselected displayed room turns select-all on, e.g. selecting
                // the third of three shown rooms checks the box.
                if (allDisplayedSelected()) {
                    checkBoxDeleteAll.setChecked(true);
                    selectAll = true;
                }
            }

            chatRoomAdapter.notifyDataSetChanged();
            updateButtons();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_chat_room_private, container, false);

        preferences = new UserPrefs(getContext());
        chatRepository = new ChatDatabaseHelper(getContext());
        chatCache = new ChatRoomStore(getContext());

        recyclerView = view.findViewById(R.id.recyclerView);
        checkBoxDeleteAll = view.findViewById(R.id.checkBoxDeleteAll);
        buttonContainer = view.findViewById(R.id.buttonContainer);
        checkBoxContainer = view.findViewById(R.id.checkBoxContainer);
        blankContainer = view.findViewById(R.id.blank_container_chat);
        cancelButton = view.findViewById(R.id.cancelButton);
        positiveButton = view.findViewById(R.id.positiveButton);
        noSearchResult = view.findViewById(R.id.no_search_result);
        progressBar = view.findViewById(R.id.progressBar);

        // The adapter reads both lists directly, so notifyDataSetChanged is enough after they
        // change.
        chatRoomAdapter = new ChatRoomAdapter(getContext(), displayedRooms, selectedRoomIds, selectionListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(chatRoomAdapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so the full refresh after each tap redraws rows without
        // a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator animator = (SimpleItemAnimator) itemAnimator;
            animator.setSupportsChangeAnimations(false);
        }
        loadRooms();

        checkBoxContainer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // Select-all adds only the displayed rooms' ids, skipping ids already present;
                // unchecking clears the whole selection, including rooms hidden by the current
                // query.
                if (!selectAll) {
                    selectAll = true;
                    checkBoxDeleteAll.setChecked(true);
                    for (int i=0; i<displayedRooms.size(); i++) {
                        if (!selectedRoomIds.contains(displayedRooms.get(i).getUserId())) {
                            selectedRoomIds.add(displayedRooms.get(i).getUserId());
                        }
                    }
                } else {
                    selectAll = false;
                    checkBoxDeleteAll.setChecked(false);
                    selectedRoomIds.clear();
                }
                chatRoomAdapter.notifyDataSetChanged();
                updateButtons();
            }
        });

        // Cancel drops every selected id and resets select-all without deleting anything.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                selectedRoomIds.clear();
                checkBoxDeleteAll.setChecked(false);
                selectAll = false;
                chatRoomAdapter.notifyDataSetChanged();
                updateButtons();
            }
        });

        updateButtons();
        return view;
    }

    @Override
    public void onResume() {
        // Each resume reloads the rooms from the database so the list reflects changes made
        // elsewhere.
        super.onResume();
        reload();
    }
}
