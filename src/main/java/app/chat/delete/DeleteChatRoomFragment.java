/*
 * Lists the user's group chat rooms so several can be selected and deleted, both on the server and
 * locally. A background thread loads rooms from the local database into allRooms.
 * applySearchFilter then copies the matching rooms into displayedRooms, which the adapter shares
 * by reference together with selectedIds. Taps and the select-all row change selectedIds, and
 * updateDeleteButton then shows the count. Confirming a deletion runs deleteSelectedChats, which
 * sends one request per id and calls itself from each success until no ids are left, then reloads.
 * Views are bound in onCreateView, and every onResume reloads the list.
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
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

import app.dialogs.ConfirmationSheet;

import java.util.ArrayList;

import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;

public class DeleteChatRoomFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout blankContainer;
    private LinearLayout checkBoxContainer;
    private LinearLayout buttonContainer;
    private TextView positiveButton;
    private TextView noSearchResultText;
    private CheckBox selectAllCheckBox;
    private UserPrefs themeManager;
    private ProgressBar progressBar;

    private ChatRoomAdapter adapter;
    private ChatDatabaseHelper chatRoomStore;

    /**
     * Final because the adapter holds this same list object, so it is always rebuilt in place with
     * clear and add, never reassigned.
     */
    private final ArrayList<ChatRoom> displayedRooms = new ArrayList<>();
    /**
     * Replaced as a whole by loadChatRooms on a background thread and read by applySearchFilter on
     * the UI thread.
     */
    private ArrayList<ChatRoom> allRooms = new ArrayList<>();
    /**
     * Holds getUserId() values of the selected rooms and is shared with the adapter;
     * deleteSelectedChats also uses it as a queue, removing ids from the front.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    /**
     * Mirrors the select-all checkbox and is set by hand everywhere the checkbox changes.
     */
    boolean allSelected = false;

    private String searchQuery = "";

    private ChatRoomStore localChatHelper;

    /**
     * Batch size for the final toast; zero means no deletion chain is running.
     */
    private int pendingDeleteCount = 0;

    /**
     * Toggles the tapped room's id in selectedIds; position indexes displayedRooms, not allRooms.
     */
    final ChatRoomAdapter.ItemClickListener selectionListener = new ChatRoomAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (selectedIds.contains(displayedRooms.get(position).getUserId())) {
                // Finds the first equal id and removes it by index; the break stops after one
                // removal.
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (selectedIds.get(i).equals(displayedRooms.get(position).getUserId())) {
                        selectedIds.remove(i);
                        // A deselection means not every room is selected, so select-all is
                        // cleared.
                        if (allSelected) {
                            selectAllCheckBox.setChecked(false);
                            allSelected = false;
                        }
                        break;
                    }
                }
            } else {
                selectedIds.add(displayedRooms.get(position).getUserId());
                // Select-all turns on once every displayed room is selected, e.g. 2 of 3 plus
                // this tap.
                if (allDisplayedSelected()) {
                    selectAllCheckBox.setChecked(true);
                    allSelected = true;
                }
            }

            // A full rebind redraws every check mark from selectedIds, and then the button shows
            // the new count.
            adapter.notifyDataSetChanged();
            updateDeleteButton();
        }
    };

    // Deletes the selected group chats one at a time, then reports the total
    private void deleteSelectedChats() {
        if (selectedIds.size() > 0) {
            // Only the first call of a chain sees zero, because later calls leave the counter
            // alone. For example, with 3 selected it becomes 3 and stays 3 while 2 and then 1
            // remain.
            if (pendingDeleteCount == 0) {
                pendingDeleteCount = selectedIds.size();
            }
            progressBar.setVisibility(View.VISIBLE);
            // The id is removed before the request, so the recursive call moves on to the next
            // one.
            final String id = selectedIds.get(0);
            selectedIds.remove(0);

            JsonRequestBuilder.create(getContext()).setUrl("https://api.example/app/apis/android/messaging_group/delete_group_chat.php")
                    .addParam("group_id", id)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                // After the server confirms, the local setting and group media for
                                // that id are removed, and then the next id is processed.
                                GroupChatStore groupChatStore = new GroupChatStore(getContext(), id);
                                localChatHelper.removeSetting(id, "group_chat");
                                groupChatStore.clearGroupMedia(id);
                                deleteSelectedChats();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                CustomToast2.showConnectionWarning(getContext());
                                progressBar.setVisibility(View.GONE);
                                updateDeleteButton();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // The failed id was already removed from selectedIds while the rest
                            // remain, so the button then counts only those left.
                            pendingDeleteCount = 0;
                            CustomToast2.showConnectionWarning(getContext());
                            progressBar.setVisibility(View.GONE);
                            updateDeleteButton();
                        }
                    }).send();
        } else {
            // Reached when the queue is empty: the list is reloaded, the button goes back to
            // disabled, and a toast reports how many were queued.
            progressBar.setVisibility(View.GONE);
            refreshChatRooms();
            updateDeleteButton();
            CustomToast.make(getContext())
                    .setMessage(pendingDeleteCount + " " + getString(R.string.delete_permanently_group_message))
                    .setBackgroundColor(themeManager.isDarkMode() ? ContextCompat.getColor(requireContext(), R.color.custom_toast_background_dark_gray) : ContextCompat.getColor(requireContext(), R.color.custom_toast_background_gray))
                    .setTextColor(themeManager.isDarkMode() ? ContextCompat.getColor(requireContext(), R.color.custom_toast_font_soft_gray) : ContextCompat.getColor(requireContext(), R.color.custom_toast_font_gray))
                    .withDuration(Toast.LENGTH_LONG)
                    .show();
            // Reset so the next batch starts counting again.
            pendingDeleteCount = 0;
        }
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    private void applySearchFilter() {
        // Rebuilds the shared list in place. Room text and query are both lowercased, so the
        // match ignores case.
        displayedRooms.clear();
        if (searchQuery.isEmpty()) {
            displayedRooms.addAll(allRooms);
        } else {
            for (ChatRoom room : allRooms) {
                // A room matches if either its last message or its name contains the query. For
                // example, "team" matches a room named "My Team".
                if (room.getLastMessage().toLowerCase().contains(searchQuery.toLowerCase())
                        || room.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    displayedRooms.add(room);
                }
            }
        }

        // The adapter is null until onCreateView has run, so only the list data is updated before
        // then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // A null container means the views are not bound yet, so the visibility changes are
        // skipped.
        if (blankContainer != null) {
            // With no query, an empty list shows the blank state; with a query, it shows the
            // no-result text instead. In both cases the select-all and button rows are hidden.
            if (searchQuery.isEmpty()) {
                noSearchResultText.setVisibility(View.GONE);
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
                    noSearchResultText.setVisibility(View.GONE);
                    checkBoxContainer.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.VISIBLE);
                } else {
                    noSearchResultText.setVisibility(View.VISIBLE);
                    checkBoxContainer.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                }
                // The text is cleared first, so it stays empty when there is no context;
                // Indonesian locales get the Indonesian wording.
                noSearchResultText.setText("");
                if (getContext() != null) {
                    if (LocaleUtils.isIndonesian(getContext())) {
                        noSearchResultText.setText("Tidak ada hasil untuk pencarian" + " \"" + searchQuery + "\"");
                    } else {
                        noSearchResultText.setText("No search result" + " for \"" + searchQuery + "\"");
                    }
                }
            }
        }
    }

    private void loadChatRoomsAsync() {
        // Does nothing when the fragment is detached.
        if (getContext() == null) return;

        // The database is read off the UI thread, and each call starts its own thread.
        new Thread(this::loadChatRooms).start();
    }

    private void loadChatRooms() {
        try {
            // Assigns a new list rather than filling the old one, so the list emptied by
            // refreshChatRooms is dropped.
            allRooms = chatRoomStore.getGroupChatRooms();
            if (getActivity() != null) {
                // The filter touches views and the adapter, so it runs on the UI thread, and only
                // while an activity is attached.
                getActivity().runOnUiThread(this::applySearchFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateDeleteButton() {
        if (getContext() == null) {
            return;
        }
        // Enabled state with the count in the label. For example, 2 selected gives the delete_chat
        // text followed by "(2)".
        if (selectedIds.size() > 0) {
            positiveButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_blue_radius_50dp));
            positiveButton.setClickable(true);
            positiveButton.setText(getString(R.string.delete_chat) + "(" + selectedIds.size() + ")");
            // The listener is set again on every call; the dialog reads selectedIds.size() when it
            // is clicked, not when it is set.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmationSheet.create(getContext(), selectedIds.size() + " " + getString(R.string.delete_chat_message_confirmation))
                            .setTitle(Boolean.TRUE, getString(R.string.delete_chat_title_confirmation))
                            .setPositiveText(getString(R.string.delete))
                            .setCancelText(getString(R.string.cancel))
                            .setCancelTextColor(ContextCompat.getColor(requireContext(), R.color.primary_blue))
                            .setCancelBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                            .setListener(new ConfirmationSheet.ConfirmationListener() {
                                @Override
                                public void onConfirmed() {
                                    // Select-all is cleared before deleting, because the deleted
                                    // rooms leave the list.
                                    selectAllCheckBox.setChecked(false);
                                    allSelected = false;
                                    deleteSelectedChats();
                                }

                                @Override
                                public void onCanceled() {

                                }
                            })
                            .show(getParentFragmentManager());
                }
            });
        } else {
            positiveButton.setText(getString(R.string.delete_chat));
            positiveButton.setClickable(false);
            // The disabled background depends on dark mode.
            if (themeManager.isDarkMode()) {
                positiveButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_gray_hard_radius_50dp));
            } else {
                positiveButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_soft_blue_radius_50dp));
            }
        }
    }

    // ================= PUBLIC METHODS =================
    public void refreshChatRooms() {
        // To avoid null
        if (allRooms != null && adapter != null) {
            // Empties the visible list at once, then clears the old source list and reloads it in
            // the background. selectedIds is left untouched, so selections survive a reload.
            displayedRooms.clear();
            adapter.notifyDataSetChanged();
            allRooms.clear();
            loadChatRoomsAsync();
        }
    }

    /**
     * query must not be null, because applySearchFilter calls isEmpty on it.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
        applySearchFilter();
    }

    /**
     * Returns true for an empty displayedRooms, since no room can fail the check.
     */
    private boolean allDisplayedSelected() {
        for (ChatRoom room : displayedRooms) {
            if (!selectedIds.contains(room.getUserId())) return false;
        }
        return true;
    }

    // ================= LIFECYCLE =================

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_chat_room_group, container, false);
        // The preference, database and store helpers are all built from the host context before
        // any loading starts.
        themeManager = new UserPrefs(getContext());
        chatRoomStore = new ChatDatabaseHelper(getContext());
        localChatHelper = new ChatRoomStore(getContext());

        selectAllCheckBox = view.findViewById(R.id.checkBoxDeleteAll);
        checkBoxContainer = view.findViewById(R.id.checkBoxContainer);
        buttonContainer = view.findViewById(R.id.buttonContainer);
        TextView negativeButton = view.findViewById(R.id.cancelButton);
        positiveButton = view.findViewById(R.id.positiveButton);
        recyclerView = view.findViewById(R.id.recyclerView);
        blankContainer = view.findViewById(R.id.blank_container_chat);
        noSearchResultText = view.findViewById(R.id.no_search_result);
        progressBar = view.findViewById(R.id.progressBar);

        // The adapter receives the fragment's own lists, so changes made in place show up after a
        // notify call.
        adapter = new ChatRoomAdapter(getContext(), displayedRooms, selectedIds, selectionListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Turns off change animations so the many notifyDataSetChanged calls rebind rows without a
        // crossfade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // Loads once here; the onResume that follows loads again.
        loadChatRoomsAsync();

        checkBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on adds each displayed room's id not already present. Turning off clears
                // every selection, including rooms hidden by the search.
                if (!allSelected) {
                    allSelected = true;
                    selectAllCheckBox.setChecked(true);
                    for (int i = 0; i < displayedRooms.size(); i++) {
                        if (!selectedIds.contains(displayedRooms.get(i).getUserId())) {
                            selectedIds.add(displayedRooms.get(i).getUserId());
                        }
                    }
                } else {
                    allSelected = false;
                    selectAllCheckBox.setChecked(false);
                    selectedIds.clear();
                }

                adapter.notifyDataSetChanged();
                updateDeleteButton();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops all selections and sets select-all back to off.
                selectedIds.clear();
                selectAllCheckBox.setChecked(false);
                allSelected = false;
                adapter.notifyDataSetChanged();
                updateDeleteButton();
            }
        });

        // Sets the disabled initial state of the button.
        updateDeleteButton();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the rooms each time the fragment returns to the foreground.
        refreshChatRooms();
    }
}
