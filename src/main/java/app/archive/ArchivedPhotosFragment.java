/*
 * Shows the user's archived posts in a three-column grid, lets the user pick several, and sends
 * the picked ids to the server to unarchive them. The galleries and selectedIds lists are shared
 * with ArchivedGalleryAdapter: the adapter draws from them, the selection callback edits
 * selectedIds, and loadArchivedPhotos appends to galleries. A visible progress bar marks a request
 * in flight and blocks a second unarchive. After a successful unarchive both lists are emptied and
 * the grid is reloaded from the server. When loading fails, the last cached response is shown
 * instead.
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
import app.util.FeedJsonMapper;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.ProfileGallery;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedPhotosFragment extends Fragment {
    UserPrefs userPrefs;
    PrefsStore savedDataStore;
    ImageView blankIllustration;
    TextView blankView;
    TextView blankViewSub;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    ArchivedGalleryAdapter adapter;
    final ArrayList<ProfileGallery> galleries = new ArrayList<>();
    /**
     * Ids in the order they were picked. The adapter numbers cells by this order, and the list is
     * posted as the request's id list.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    TextView unarchiveButton;
    RelativeLayout unarchiveButtonContainer;

    int itemCount = 0;

    private void unarchiveSelected() {
        // Nothing is sent for an empty selection. The progress bar is visible during both the
        // first load and a pending unarchive, so this check also blocks repeated taps at those
        // times.
        if (selectedIds.size() == 0 || progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/android/moments/unarchive_moment_script.php")
                .addParam("post_id", buildPostIdList())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context callerContext, String response) {
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        // The views were already restored above. The null check stops the toasts
                        // and the reload once the fragment is detached.
                        if (getContext() != null) {
                            try {
                                JSONObject result = new JSONObject(response);
                                int resultCode = result.getInt("result");

                                // Only a result field of 1 counts as success. Any other value, or
                                // a body that is not a JSON object, shows the failure toast and
                                // keeps the selection.
                                if (resultCode == 1) {
                                    Toast.makeText(getContext(), getString(R.string.unarchive_success), Toast.LENGTH_SHORT).show();

                                    // galleries is cleared first because loadArchivedPhotos
                                    // appends to it rather than replacing it. Clearing selectedIds
                                    // makes updateUnarchiveButton hide the button.
                                    galleries.clear();
                                    selectedIds.clear();
                                    loadArchivedPhotos();
                                    updateUnarchiveButton();
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.unarchive_failed), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), getString(R.string.unarchive_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Context callerContext, VolleyError error) {
                        // On failure the grid is shown again and the selection is kept, so the
                        // user can tap again.
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getString(R.string.unarchive_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .send();
    }

    private void loadArchivedPhotos() {
        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/android/moments/archived/get_archived_photos.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context callerContext, String response) {
                        // Expects a JSON array of post objects. Each object carries post_type as a
                        // string, which is parsed to an int so the adapter can choose its branch.
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONArray json = new JSONArray(response);

                            // An empty array shows the blank state and leaves the saved copy
                            // untouched.
                            if (json.length() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                blankIllustration.setVisibility(View.VISIBLE);
                                blankView.setVisibility(View.VISIBLE);
                                blankViewSub.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);

                                FeedJsonMapper jsonMapper = new FeedJsonMapper(getContext());

                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject jsonContent = json.getJSONObject(i);

                                    ProfileGallery gallery = jsonMapper.parseProfileGallery(jsonContent);
                                    int postType = Integer.parseInt(jsonContent.getString("post_type"));

                                    gallery.setPostType(postType);

                                    galleries.add(gallery);
                                }

                                // The raw response is cached only after every item has parsed. The
                                // key is also written by ArchivedStoryFragment with its own data.
                                adapter.notifyDataSetChanged();
                                savedDataStore.writeString("SAVED_POST_DATA_JSON", response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that fails to parse shows the blank state. Items added before
                            // the failure stay in galleries.
                            recyclerView.setVisibility(View.GONE);
                            blankIllustration.setVisibility(View.VISIBLE);
                            blankView.setVisibility(View.VISIBLE);
                            blankViewSub.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context callerContext, VolleyError error) {
                        // On a network error, a non-empty cached response is parsed the same way
                        // as a live one. With nothing cached, the blank state is shown.
                        int savedPosDataLen = savedDataStore.readString("SAVED_POST_DATA_JSON").length();

                        if (savedPosDataLen > 0) {
                            progressBar.setVisibility(View.GONE);

                            try {
                                JSONArray json = new JSONArray(savedDataStore.readString("SAVED_POST_DATA_JSON"));

                                if (json.length() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    blankIllustration.setVisibility(View.VISIBLE);
                                    blankView.setVisibility(View.VISIBLE);
                                    blankViewSub.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);

                                    FeedJsonMapper jsonMapper = new FeedJsonMapper(getContext());

                                    for (int i = 0; i < json.length(); i++) {
                                        JSONObject jsonContent = json.getJSONObject(i);

                                        ProfileGallery gallery = jsonMapper.parseProfileGallery(jsonContent);
                                        int postType = Integer.parseInt(jsonContent.getString("post_type"));

                                        gallery.setPostType(postType);

                                        galleries.add(gallery);
                                    }

                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                // A cached value that fails to parse is only logged. The progress
                                // bar is already hidden and the grid is left as it was.
                                e1.printStackTrace();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            blankIllustration.setVisibility(View.VISIBLE);
                            blankView.setVisibility(View.VISIBLE);
                            blankViewSub.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .send();
    }

    // Produces a parenthesised, quoted id list such as ('0','12','34')
    private String buildPostIdList() {
        // Starting with '0' means an empty selection still produces ('0'). Ids are inserted as
        // they are, in selection order, so ["5"] gives ('0','5').
        StringBuilder builder = new StringBuilder("('0'");
        for (int i = 0; i < selectedIds.size(); i++) {
            builder.append(",'").append(selectedIds.get(i)).append("'");
        }
        return builder.append(")").toString();
    }

    private void onUnarchiveClick(View view) {
        unarchiveSelected();
    }

    @SuppressLint("SetTextI18n")
    private void updateUnarchiveButton() {
        // The click listener is set again on every call. The container is visible only while at
        // least one id is selected.
        if (selectedIds.size() > 0) {
            unarchiveButtonContainer.setVisibility(View.VISIBLE);
            ArchivedPhotosFragment fragment = this;
            unarchiveButton.setOnClickListener(v -> fragment.onUnarchiveClick(v));
        } else {
            unarchiveButtonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_archived_photos, container, false);

        userPrefs = new UserPrefs(getContext());
        savedDataStore = new PrefsStore(getContext());

        blankIllustration = view.findViewById(R.id.blankIllustration);
        blankView = view.findViewById(R.id.blankView);
        blankViewSub = view.findViewById(R.id.blankViewSub);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        unarchiveButton = view.findViewById(R.id.unarchiveButton);
        unarchiveButtonContainer = view.findViewById(R.id.unarchiveButtonContainer);

        // Toggles the tapped post's id in selectedIds. An id is only added when it is absent, so
        // the loop finds and removes the single match.
        adapter = new ArchivedGalleryAdapter(getContext(), galleries, selectedIds, new ArchivedGalleryAdapter.SelectionListener() {
            @Override
            public void onItemClick(int position) {
                if (selectedIds.contains(galleries.get(position).getPostId())) {
                    for (int i = 0; i < selectedIds.size(); i++) {
                        if (selectedIds.get(i).equals(galleries.get(position).getPostId())) {
                            selectedIds.remove(i);
                            break;
                        }
                    }
                } else {
                    selectedIds.add(galleries.get(position).getPostId());
                }

                // Every cell is rebound, not just the tapped one, because removing an id renumbers
                // the later picks. Removing A from [A,B,C] makes B show 1 and C show 2.
                adapter.notifyDataSetChanged();
                updateUnarchiveButton();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // The grid stays hidden behind the progress bar until the first load callback shows either
        // the grid or the blank state.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Fields outlive the view, so if the view is created again on the same fragment, galleries
        // may still hold earlier items. It is emptied here before loadArchivedPhotos appends.
        // selectedIds is kept, and updateUnarchiveButton reflects it.
        galleries.clear();
        loadArchivedPhotos();
        updateUnarchiveButton();

        return view;
    }
}
