/*
 * Loads the user's archived stories into a three-column grid and opens the story player at the
 * tapped story. loadArchivedStories parses the response's data object into storyData, then copies
 * its story list into stories, the list ArchivedStoryAdapter draws from. storyData stays null
 * until a live or cached load succeeds, so taps before then do nothing. On a network error the
 * last cached data object is used instead.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Story.StoryPlayerActivity;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedStoryFragment extends Fragment {
    UserPrefs userPrefs;
    PrefsStore savedDataStore;
    ImageView blankIllustration;
    TextView blankView;
    TextView blankViewSub;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    ArchivedStoryAdapter adapter;
    ArrayList<StoryList> stories = new ArrayList<>();
    /**
     * Null until a load parses. Both load paths replace it together with stories.
     */
    StoryData storyData;

    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist.
     */
    public ArchivedStoryFragment() {
    }

    private void loadArchivedStories() {
        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/android/moments/archived/get_archived_story.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context callerContext, String response) {
                        // Expects an object whose data field holds a stories array. A missing
                        // field throws JSONException and leads to the blank state below.
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject json = new JSONObject(response);
                            JSONObject data = json.getJSONObject("data");
                            JSONArray storiesArray = data.getJSONArray("stories");

                            if (storiesArray.length() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                blankIllustration.setVisibility(View.VISIBLE);
                                blankView.setVisibility(View.VISIBLE);
                                blankViewSub.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);

                                FeedJsonMapper jsonMapper = new FeedJsonMapper(getContext());

                                // The mapper reads the whole data object, not just stories.
                                // stories is cleared and then refilled, so repeated loads replace
                                // its contents instead of appending.
                                storyData = jsonMapper.parseStoryData(getContext(), data);
                                stories.clear();
                                stories.addAll(storyData.getStoryList());

                                adapter.notifyDataSetChanged();
                                // Only data with a non-empty stories array is cached. It uses the
                                // same key that ArchivedPhotosFragment uses for its response.
                                savedDataStore.writeString("SAVED_POST_DATA_JSON", String.valueOf(data));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            recyclerView.setVisibility(View.GONE);
                            blankIllustration.setVisibility(View.VISIBLE);
                            blankView.setVisibility(View.VISIBLE);
                            blankViewSub.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context callerContext, VolleyError error) {
                        // On a network error, a non-empty cached string is parsed as the data
                        // object and passed through the same mapper.
                        int savedPosDataLen = savedDataStore.readString("SAVED_POST_DATA_JSON").length();

                        if (savedPosDataLen > 0) {
                            progressBar.setVisibility(View.GONE);

                            try {
                                JSONObject data = new JSONObject(savedDataStore.readString("SAVED_POST_DATA_JSON"));

                                // data.length() counts the object's fields, not its stories, so
                                // any cached object with fields goes to the else branch.
                                if (data.length() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    blankIllustration.setVisibility(View.VISIBLE);
                                    blankView.setVisibility(View.VISIBLE);
                                    blankViewSub.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    FeedJsonMapper jsonMapper = new FeedJsonMapper(getContext());

                                    storyData = jsonMapper.parseStoryData(getContext(), data);
                                    stories.clear();
                                    stories.addAll(storyData.getStoryList());

                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                // A cached value that does not parse is only logged. The progress
                                // bar is already hidden.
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

    private void openStoryPlayer(int position) {
        // These checks ignore taps after the fragment has detached, or before any load has set
        // storyData.
        if (getActivity() != null) {
            if (storyData != null) {
                // Every story before the tapped one is marked viewed. Tapping position 2 marks
                // items 0 and 1 and leaves item 2 unchanged.
                for (int i = 0; i < position; i++) {
                    storyData.getStoryList().get(i).setViewed(true);
                }

                // The player receives a one-entry list holding this archive's StoryData.
                ArrayList<StoryData> storyContentList = new ArrayList<>();
                storyContentList.add(storyData);
                startActivity(StoryPlayerActivity.createIntent(getActivity(), storyContentList, false, 0, position));
                // The slide-up transition replaces the default activity animation for this launch.
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archived_story, container, false);

        userPrefs = new UserPrefs(getContext());
        savedDataStore = new PrefsStore(getContext());

        blankIllustration = view.findViewById(R.id.blankIllustration);
        blankView = view.findViewById(R.id.blankView);
        blankViewSub = view.findViewById(R.id.blankViewSub);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);

        // The request is sent before adapter is assigned below. Its callbacks call
        // adapter.notifyDataSetChanged, so they must not run until onCreateView has finished.
        loadArchivedStories();

        ArchivedStoryFragment fragment = this;
        adapter = new ArchivedStoryAdapter(getContext(), stories, position -> fragment.openStoryPlayer(position));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // The grid stays hidden behind the progress bar until a load callback shows either the
        // grid or the blank state.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;
    }
}
