/*
 * Lists groups returned by the server so that one can be picked to open a group chat. onCreateView
 * builds GroupListAdapter over filteredGroups and calls fetchGroupList, which sends a request
 * through JsonRequestBuilder. Its listener parses the JSON array into allGroups. applySearchFilter
 * copies allGroups into filteredGroups under searchQuery, which setSearchQuery changes.
 * showBlankState swaps the list for an error, no-groups or no-results panel, and tapping a group
 * opens the group chat activity and finishes the host.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FacebookShareHelper;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.UserPrefs;

import adapter.GroupItemListener;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Objects.GroupList;
import com.daltetec.sestyc.R;

import app.group.adapter.GroupListAdapter;

import java.util.ArrayList;

import app.messaging.ChatRoomStore;

import app.share.ShareProfileBottomSheet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChatGroupFragment extends Fragment {

    View rootView;

    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * The list given to GroupListAdapter, which also indexes tapped rows; it is only cleared and
     * refilled, never reassigned after onCreateView.
     */
    ArrayList<GroupList> filteredGroups;
    /**
     * Every parsed group. Unlike the friend list, no entry is skipped.
     */
    ArrayList<GroupList> allGroups;

    GroupListAdapter groupAdapter;

    ChatRoomStore localCache;
    UserPrefs session;

    /**
     * Starts empty, so every group is kept until the host sets a query.
     */
    String searchQuery = "";

    /**
     * contentType codes for showBlankState. Any value other than errorState takes the empty
     * branch.
     */
    final int errorState = 0;
    final int emptyState = 1;

    /**
     * Looks up the panel views on each call. show=false shows the list. Otherwise errorState shows
     * the connection texts without the invite button, an empty query shows the no-groups texts
     * with the invite button, and any other query shows a quoted no-results title.
     */
    @SuppressLint("SetTextI18n")
    private void showBlankState(int contentType, boolean show) {
        LinearLayout blank_container = rootView.findViewById(R.id.blank_container);
        RelativeLayout blank_button_container = rootView.findViewById(R.id.inviteButtonContainer);
        ImageView blank_image = rootView.findViewById(R.id.blank_image);
        TextView blank_title = rootView.findViewById(R.id.blank_title);
        TextView blank_message = rootView.findViewById(R.id.blank_message);

        if (show) {
            // The invite listener is attached on every show, even when the button is hidden
            // afterwards.
            blank_button_container.setOnClickListener(view -> openInviteDialog(view));

            blank_container.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            if (contentType == errorState) {
                blank_image.setImageResource(R.drawable.blank_unstable_connection);
                // Texts are updated only while attached. When detached, only the image and button
                // visibility change.
                if (getContext() != null) {
                    blank_title.setText(getContext().getString(R.string.unstable_connection));
                    blank_message.setText(getContext().getString(R.string.unstable_connection_message));
                    blank_message.setVisibility(View.VISIBLE);
                }
                blank_button_container.setVisibility(View.GONE);
            } else {
                if (searchQuery.length() == 0) {
                    blank_button_container.setVisibility(View.VISIBLE);
                    blank_image.setImageResource(R.drawable.ui_search_empty);
                    if (getContext() != null) {
                        blank_title.setText(getContext().getString(R.string.no_group));
                        blank_message.setText(getContext().getString(R.string.no_group_message));
                        blank_message.setVisibility(View.VISIBLE);
                    }
                } else {
                    blank_button_container.setVisibility(View.GONE);
                    blank_image.setImageResource(R.drawable.ui_search_empty);
                    if (getContext() != null) {
                        // The no-results title is assembled in code, in Indonesian when
                        // LocaleUtils.isIndonesian is true; the query "dev" gives No search result
                        // for "dev".
                        if (LocaleUtils.isIndonesian(getContext())) {
                            blank_title.setText("Tidak ada hasil untuk pencarian " + "\"" + searchQuery + "\"");
                        } else {
                            blank_title.setText("No search result for " + "\"" + searchQuery + "\"");
                        }
                        blank_message.setText(getContext().getString(R.string.message_search_not_found));
                        blank_message.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            blank_container.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    // Method untuk filtering chatRooms berdasar nama atau deskripsi
    private void applySearchFilter() {
        // Refills the adapter's list. An empty query copies every group. Otherwise the lowercased
        // name or description must contain the query, which StartChatActivity lowercases.
        filteredGroups.clear();
        if (searchQuery.isEmpty()) {
            filteredGroups.addAll(allGroups);
        } else {
            for (GroupList groupList : allGroups) {
                // Only the group fields are lowercased. A query "fam" matches "Family" by name or
                // a description containing "fam", and "Fam" matches nothing.
                if (groupList.getGroupName().toLowerCase().contains(searchQuery)
                        || groupList.getGroupDescription().toLowerCase().contains(searchQuery)) {
                    filteredGroups.add(groupList);
                }
            }
        }
        // Notifies the adapter before choosing between the list and the empty panel.
        groupAdapter.notifyDataSetChanged();
        if (filteredGroups.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            showBlankState(emptyState, false);
        } else {
            recyclerView.setVisibility(View.GONE);
            showBlankState(emptyState, true);
        }
    }

    /**
     * Skipped while detached. Shows the spinner, hides the list and sends the request. Only the
     * URL and the listener are set here, so any other request details come from
     * JsonRequestBuilder.
     */
    private void fetchGroupList() {
        if(getContext() != null) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            JsonRequestBuilder.create(getContext())
                    .setUrl("https://chatapp.example/app/apis/android/group/get_group_list_script.php")
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response)  {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String groupId = jsonObject.getString("groupId");
                                    String groupName = jsonObject.getString("groupName");
                                    String groupPicture = jsonObject.getString("groupPicture");
                                    String groupDescription = jsonObject.getString("groupDescription");

                                    GroupList groupList = new GroupList();
                                    groupList.setGroupId(groupId);
                                    groupList.setGroupName(groupName);
                                    groupList.setGroupPicture(groupPicture);
                                    groupList.setGroupDescription(groupDescription);

                                    allGroups.add(groupList);
                                    // Filters again after each group, so n groups mean n filter
                                    // passes and n notifications.
                                    applySearchFilter();
                                }
                                // With at least one entry, the last filter pass has already picked
                                // the list or a panel; this only refreshes the adapter again on
                                // the UI thread.
                                if(jsonArray.length() > 0) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> refreshGroupAdapter());
                                    }
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    // An empty array shows the no-groups panel, or the no-results
                                    // panel if a query is set.
                                    showBlankState(emptyState, true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showBlankState(errorState, true);
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            showBlankState(errorState, true);
                        }

                        // Declared inside the listener object, so only onSuccess can reach it.
                        private void refreshGroupAdapter() {
                            groupAdapter.notifyDataSetChanged();
                        }
                    })
                    .send();
        }
    }

    /**
     * Opens the share-profile sheet. Any exception while building or showing it is printed and
     * swallowed.
     */
    private void openInviteDialog(View view) {
        try{
            ShareProfileBottomSheet shareBottomSheet = new ShareProfileBottomSheet(getActivity(), session.getUserName(),
                    session.getDisplayPicture(), FacebookShareHelper.getShareTextWithLink(getContext()), FacebookShareHelper.getShareText(getContext()),
                    FacebookShareHelper.getProfileUrl(getContext()));
            shareBottomSheet.show(getChildFragmentManager(), shareBottomSheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set User input into search query
    public void setSearchQuery(String query) {
        // Re-filters the groups already loaded, with no new request. It needs the lists and
        // adapter made in onCreateView, so it must run only after that.
        this.searchQuery = query;
        applySearchFilter();
    }

    public NewChatGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Creates new lists before the adapter, so a recreated view starts from empty lists, then
     * attaches the adapter and fetches.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_chat_group, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        localCache = new ChatRoomStore(getContext());
        session = new UserPrefs(getContext());

        filteredGroups = new ArrayList<>();
        allGroups = new ArrayList<>();

        groupAdapter = new GroupListAdapter(getContext(), filteredGroups, new GroupItemListener() {
            @Override
            public void onItemClick(int position) {
                if (getActivity() != null) {
                    // position indexes filteredGroups, so the tap maps to the group shown in that
                    // row under the current filter.
                    GroupList group = filteredGroups.get(position);
                    // Sends name, picture and id as the group_name, group_picture and group_id
                    // extras, then finishes the host activity.
                    Intent intent = new Intent(getActivity(), ChatRoomActivityGroup.class);
                    intent.putExtra("group_name", group.getGroupName());
                    intent.putExtra("group_picture", group.getGroupPicture());
                    intent.putExtra("group_id", group.getGroupId());
                    startActivity(intent);
                    getActivity().finish();

                }
            }

            // Long presses are ignored.
            @Override
            public void onItemLongClick(int position) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(groupAdapter);

        fetchGroupList();

        return rootView;
    }
}
