/*
 * Shows archived videos in a three-column grid, lets the user tap videos to select them, and
 * unarchives the whole selection in one request. onCreateView builds the views and adapter and
 * starts loadArchivedVideos. The fragment owns archivedVideos and selectedPostIds and shares both
 * with the adapter, so every change to them is followed by notifyDataSetChanged. A successful load
 * stores the raw JSON in preferences, and a failed load falls back to that stored copy. After a
 * successful unarchive both lists are cleared and the list is fetched again.
 */
package app.archive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedVideoFragment extends Fragment {

    TextView blankView;
    TextView blankViewSub;
    ImageView blankIllustration;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    TextView unarchiveButton;
    RelativeLayout unarchiveButtonContainer;

    ArchivedVideoAdapter adapter;
    /**
     * Ids are kept in tap order, and the adapter numbers its badges from this order. Removing an
     * id shifts every later number down by one.
     */
    ArrayList<String> selectedPostIds = new ArrayList<>();
   /**
    * The same instance is passed to the adapter, so it must be changed in place and never
    * reassigned.
    */
   final ArrayList<JalrerixContent> archivedVideos = new ArrayList<>();

    UserPrefs session;
    PrefsStore preferences;

    public ArchivedVideoFragment() {}

    private void onUnarchiveClick(View view) {
        unarchiveSelected();
    }

    private void unarchiveSelected() {
        // Nothing is sent with an empty selection. A visible progress bar acts as the busy flag,
        // so taps during the first load or a pending unarchive are ignored.
        if (selectedPostIds.size() == 0) return;
        if (progressBar.getVisibility() == View.VISIBLE) return;

        // The grid is hidden and the progress bar shown, which also blocks repeat taps until a
        // response arrives.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder request = JsonRequestBuilder.create(getContext());
        request.setUrl("https://api.example/apis/android/moments/unarchive_moment_script.php")
                .addParam("post_id",  buildSelectedIdsParam())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String data) {
                        // A response can arrive after the fragment is detached, and getString
                        // would then throw, so the callback returns early.
                        if (getContext() == null) return;

                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject object = new JSONObject(data);
                            // Only result 1 counts as success. Any other value, a missing key or
                            // unparseable text shows the failure toast.
                            int result = object.getInt("result");

                            if (result == 1) {
                                Toast.makeText(getContext(), getString(R.string.unarchive_success), Toast.LENGTH_SHORT).show();
                                // loadArchivedVideos appends to archivedVideos, so the old items
                                // must be cleared first or every item would appear twice.
                                archivedVideos.clear();
                                selectedPostIds.clear();
                                loadArchivedVideos();
                                // The selection is now empty, so this hides the unarchive button.
                                updateUnarchiveButton();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.unarchive_failed), Toast.LENGTH_SHORT).show();
                            }

                        } catch(JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getString(R.string.unarchive_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError volleyError) {
                        if (getContext() == null) return;

                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), getString(R.string.unarchive_failed), Toast.LENGTH_SHORT).show();
                    }
                }).send();
    }

    /**
     * Gets the archived list as a JSON array and appends one JalrerixContent per element to
     * archivedVideos. Callers must empty the list first. The progress bar is hidden in every
     * outcome.
     */
    private void loadArchivedVideos() {
        JsonRequestBuilder request = JsonRequestBuilder.create(getContext());
        request.setUrl("https://api.example/apis/android/moments/archived/get_archived_videos.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String data) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONArray array = new JSONArray(data);
                            if (array.length() == 0) {
                                // An empty response is stored too. A later network failure then
                                // shows the empty state and not an older, non-empty list.
                                preferences.writeString("SAVED_POST_DATA_JSON", data);
                                recyclerView.setVisibility(View.GONE);
                                blankIllustration.setVisibility(View.VISIBLE);
                                blankView.setVisibility(View.VISIBLE);
                                blankViewSub.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);

                                for (int i = 0; i < array.length(); i++) {
                                    // If an element cannot be read, the catch below shows the
                                    // empty state. Items already appended stay in the list.
                                    JalrerixContent content = new JalrerixContent(getContext(), array.getJSONObject(i));
                                    archivedVideos.add(content);
                                }

                                adapter.notifyDataSetChanged();
                                // The response is stored only after every element has been read,
                                // so the stored copy is a response that parsed fully.
                                preferences.writeString("SAVED_POST_DATA_JSON", data);
                            }

                        } catch (JSONException e) {
                            // Text that is not a JSON array shows the empty state and leaves the
                            // stored copy unchanged.
                            e.printStackTrace();
                            recyclerView.setVisibility(View.GONE);
                            blankIllustration.setVisibility(View.VISIBLE);
                            blankView.setVisibility(View.VISIBLE);
                            blankViewSub.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError volleyError) {
                        // Falls back to the last cached response
                        String savedData = preferences.readString("SAVED_POST_DATA_JSON");
                        // Only a non-empty stored string is parsed; it goes through the same steps
                        // as a live response.
                        if (savedData.length() > 0) {
                            progressBar.setVisibility(View.GONE);

                            try {
                                JSONArray array = new JSONArray(preferences.readString("SAVED_POST_DATA_JSON"));

                                if (array.length() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    blankIllustration.setVisibility(View.VISIBLE);
                                    blankView.setVisibility(View.VISIBLE);
                                    blankViewSub.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < array.length(); i++) {
                                        JalrerixContent content = new JalrerixContent(getContext(), array.getJSONObject(i));
                                        archivedVideos.add(content);
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e1) {
                                // If the stored copy cannot be parsed, only the progress bar is
                                // hidden. The grid and the empty state stay as they were.
                                e1.printStackTrace();
                            }

                        } else {
                            // Nothing is stored, so the empty state is shown.
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            blankIllustration.setVisibility(View.VISIBLE);
                            blankView.setVisibility(View.VISIBLE);
                            blankViewSub.setVisibility(View.VISIBLE);
                        }
                    }
                }).send();
    }

    // Quoted, comma-separated id list in parentheses, starting with '0'
    private String buildSelectedIdsParam() {
        // Example: selected ids 12 and 7 give ('0','12','7'). The leading '0' keeps the
        // parentheses from ever being empty. Ids are copied in as they are.
        StringBuilder result = new StringBuilder();

        result.append("('0'");
        for (int i = 0; i < selectedPostIds.size(); i++) {
            result.append(",").append("'").append(selectedPostIds.get(i)).append("'");
        }
        result.append(")");

        return result.toString();
    }

    @SuppressLint("SetTextI18n")
    private void updateUnarchiveButton() {
        if (selectedPostIds.size() > 0) {
            unarchiveButtonContainer.setVisibility(View.VISIBLE);
            // The listener is set again each time the button appears. It is the same method, so
            // setting it twice changes nothing.
            unarchiveButton.setOnClickListener(this::onUnarchiveClick);
        } else {
            unarchiveButtonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archived_video, container, false);
        session = new UserPrefs(getContext());
        preferences = new PrefsStore(getContext());

        blankIllustration = view.findViewById(R.id.blankIllustration);
        blankView = view.findViewById(R.id.blankView);
        blankViewSub = view.findViewById(R.id.blankViewSub);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        unarchiveButton = view.findViewById(R.id.unarchiveButton);
        unarchiveButtonContainer = view.findViewById(R.id.unarchiveButtonContainer);

        // The adapter gets these exact list instances, which is why later changes only need
        // notifyDataSetChanged.
        adapter = new ArchivedVideoAdapter(getContext(), archivedVideos, selectedPostIds, new ArchivedVideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Toggles the selection of the tapped video
                if (selectedPostIds.contains(archivedVideos.get(position).getPostId())) {
                    for (int i = 0; i < selectedPostIds.size(); i++) {
                        if (selectedPostIds.get(i).equals(archivedVideos.get(position).getPostId())) {
                            selectedPostIds.remove(i);
                            break;
                        }
                    }
                } else {
                    selectedPostIds.add(archivedVideos.get(position).getPostId());
                }

                // A full refresh is needed because one removal can renumber every later badge, not
                // just the tapped cell.
                adapter.notifyDataSetChanged();
                updateUnarchiveButton();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);

        // The fragment starts in the loading state. This also makes unarchiveSelected ignore taps
        // until the first load finishes.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // This three-column grid manager is the one attached, so items appear three to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        loadArchivedVideos();
        // The selection starts empty, so this hides the unarchive button at first.
        updateUnarchiveButton();

        return view;
    }
}
