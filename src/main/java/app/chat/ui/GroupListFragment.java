/*
 * Fetches the user's groups through JsonRequestBuilder, shows them in a RecyclerView and narrows
 * them by a search query matched against group name and description. onCreateView wires the
 * adapter to filteredGroups and starts fetchGroups. Its success callback rebuilds groups and
 * filteredGroups and refreshes the adapter and empty panel. setSearchQuery stores the query and
 * schedules a one-shot timer that reruns filterGroups on the UI thread after a short pause.
 * Tapping a row sends the group's id, name and picture to the host activity through
 * GroupActionListener.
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

import app.group.adapter.GroupListAdapter;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import adapter.GroupItemListener;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.GroupList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListFragment extends Fragment {
    RecyclerView recyclerView;
    GroupListAdapter adapter;
    private ViewGroup rootView;
    UserPrefs userSession;
    Timer refreshTimer;

    /**
     * groups holds the last parsed response. filteredGroups is the adapter's own list, edited only
     * in place, and row positions index into it.
     */
    ArrayList<GroupList> groups = new ArrayList<>();
    ArrayList<GroupList> filteredGroups = new ArrayList<>();
    private String searchQuery = "";
    GroupActionListener listener;

    /**
     * Each call cancels the pending timer. With queries set at 0 ms and 300 ms, filtering runs
     * once, about 900 ms after the first.
     */
    private void startRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        long interval = 600;

        // Waits briefly after the last query change, filters once, then stops the timer.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // While the fragment is detached, the tick stops the timer, as there is nothing
                // to filter.
                if (getActivity() == null) {
                    refreshTimer.cancel();
                    return;
                }
                // Filtering touches the adapter and views, so it runs on the main thread.
                getActivity().runOnUiThread(() -> {
                    GroupListFragment.this.filterGroups();
                    refreshTimer.cancel();
                });
            }
        }, interval, interval);
    }

    private void fetchGroups() {
        // When the fragment has no context, as when detached, no request is made.
        if (getContext() == null) {
            return;
        }

        String url = "https://social-app.example/app/apis/android/group/get_group_list_script.php";
        // Builds and sends the request in one chain. Only the URL and the listener are set here.
        JsonRequestBuilder.create(getContext())
                .setUrl(url)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONArray timelineArray = new JSONArray(response);
                            // groups is cleared only after the response parses as an array, so a
                            // non-array reply leaves it unchanged.
                            groups.clear();
                            for (int i = 0; i < timelineArray.length(); i++) {
                                JSONObject img = timelineArray.getJSONObject(i);
                                GroupList group = new GroupList();
                                group.setGroupId(img.getString("groupId"));
                                group.setGroupName(img.getString("groupName"));
                                group.setGroupPicture(img.getString("groupPicture"));
                                group.setGroupDescription(img.getString("groupDescription"));
                                groups.add(group);
                            }
                            // filteredGroups is cleared only after every entry has parsed. A
                            // JSONException partway through leaves the shown list and adapter
                            // unchanged, while groups keeps the entries parsed before the failure,
                            // and the next filterGroups call shows those.
                            filteredGroups.clear();
                            if (searchQuery.length() > 0) {
                                for (int i = 0; i < groups.size(); i++) {
                                    // Name and description are lowercased, but the query is
                                    // matched as given. For example, the query "hik" matches the
                                    // group "Hiking Club".
                                    if (groups.get(i).getGroupName().toLowerCase().contains(searchQuery) || groups.get(i).getGroupDescription().toLowerCase().contains(searchQuery)) {
                                        filteredGroups.add(groups.get(i));
                                    }
                                }
                            }
                            else {
                                filteredGroups.addAll(groups);
                            }
                            adapter.notifyDataSetChanged();
                            updateBlankState();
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
     * The container is looked up outside the try so that the catch can hide it. Any failure while
     * filling the panel leaves it hidden rather than half filled.
     */
    private void updateBlankState() {
        LinearLayout layout = rootView.findViewById(R.id.blankContainer);
        try {
            ImageView image = rootView.findViewById(R.id.blankImage);
            TextView title = rootView.findViewById(R.id.blankTitle);
            TextView message = rootView.findViewById(R.id.blankMessage);
            RelativeLayout inviteButtonContainer = rootView.findViewById(R.id.inviteButtonContainer);

            // An empty list with a query shows only a no-result title. An empty list without a
            // query shows the no-group image, text and invite button. A non-empty list hides the
            // panel.
            if (filteredGroups.size() == 0) {
                layout.setVisibility(View.VISIBLE);
                if (searchQuery.length() > 0) {
                    image.setVisibility(View.GONE);
                    title.setText(getString(R.string.explore_search_no_result_start) + searchQuery + getString(R.string.explore_search_no_result_end));
                    message.setVisibility(View.GONE);
                    inviteButtonContainer.setVisibility(View.GONE);
                }
                else {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ui_search_empty);
                    title.setText(getString(R.string.no_group));
                    message.setVisibility(View.VISIBLE);
                    message.setText(getString(R.string.no_group_message));
                    inviteButtonContainer.setVisibility(View.VISIBLE);
                }

            } else {
                layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            layout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filterGroups() {
        filteredGroups.clear();
        if (searchQuery.length() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getGroupName().toLowerCase().contains(searchQuery) || groups.get(i).getGroupDescription().toLowerCase().contains(searchQuery)) {
                    filteredGroups.add(groups.get(i));
                }
            }
        }
        else {
            filteredGroups.addAll(groups);
        }
        adapter.notifyDataSetChanged();
        updateBlankState();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement GroupActionListener, or attaching fails with ClassCastException.
        Activity activity = (Activity) context;

        try {
            listener = (GroupActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("should implement onStickerSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the friend-list layout, so the same view ids serve both fragments.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_friend_list, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        userSession = new UserPrefs(getContext());
        adapter = new GroupListAdapter(getContext(), filteredGroups, new GroupItemListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the filtered list, which is the list the adapter displays.
                GroupList group = filteredGroups.get(position);
                listener.onGroupSelected(group.getGroupId(), group.getGroupName(), group.getGroupPicture());
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Called after the adapter is set, because the success callback notifies it and updates
        // the blank panel.
        fetchGroups();

        return rootView;
    }

    /**
     * Stores the query at once and defers filtering. If the fetch has not answered yet, the
     * success callback applies the stored query.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
        startRefreshTimer();
    }

    /**
     * Implemented by the host activity to open the selected group.
     */
    public interface GroupActionListener {
        void onGroupSelected(String groupId, String groupName, String groupPicture);
    }
}
