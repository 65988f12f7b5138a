package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.follow.SuggestionAdapter;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account search results for one keyword, as HashtagSearchFragment does for hashtags: the script
 * answers the keyword it searched and the matching users in "data"; a row opens the profile. A
 * page URL can be given (newInstance), otherwise the people search script is asked.
 */
public class UserSearchFragment extends Fragment {

    private static final String ARG_URL = "page_url";
    private static final String DEFAULT_URL = "https://social.example/app/apis/android/search/search_people_script.php";

    private final ArrayList<UserProfile> users = new ArrayList<>();
    private SuggestionAdapter adapter;
    private String query = "";

    RecyclerView resultList;
    RelativeLayout noResultContainer, loadingContainer;
    TextView noResultMessage;

    public UserSearchFragment() {
    }

    public static UserSearchFragment newInstance(String pageUrl) {
        UserSearchFragment fragment = new UserSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, pageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    private String searchUrl() {
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        return url != null && url.length() > 0 ? url : DEFAULT_URL;
    }

    @SuppressLint("SetTextI18n")
    private void updateNoResultView(boolean isShowing) {
        // Calls made before onCreateView find no views and change nothing.
        if (noResultContainer == null || getContext() == null) return;

        if (isShowing && query.length() > 0) {
            noResultContainer.setVisibility(View.VISIBLE);
            noResultMessage.setText(getString(R.string.explore_search_no_result_start) + query + getString(R.string.explore_search_no_result_end));
        } else {
            noResultContainer.setVisibility(View.GONE);
        }
    }

    private void searchUsers(String keyword) {
        Context context = getContext();
        if (context == null) return;

        JsonRequestBuilder.create(context)
                .setUrl(searchUrl())
                .addParam("keyword", keyword)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String stringResponse) {
                        if (!keyword.equals(query)) return;
                        loadingContainer.setVisibility(View.GONE);
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            // A reply for an older keyword is dropped.
                            if (!response.getString("keyword").equals(query)) return;

                            JSONArray data = response.getJSONArray("data");
                            FeedJsonMapper mapper = new FeedJsonMapper(context);
                            for (int i = 0; i < data.length(); i++) {
                                users.add(mapper.parseUser(data.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                            updateNoResultView(users.isEmpty());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            updateNoResultView(true);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingContainer.setVisibility(View.GONE);
                        updateNoResultView(true);
                    }
                })
                .send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_search_fragment, container, false);

        noResultContainer = rootView.findViewById(R.id.noResultContainer);
        loadingContainer = rootView.findViewById(R.id.loadingContainer);
        noResultMessage = rootView.findViewById(R.id.noResultMessage);
        resultList = rootView.findViewById(R.id.recyclerView);

        adapter = new SuggestionAdapter(getContext(), users);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(adapter);

        return rootView;
    }

    /**
     * Empties the results and shows the loader, ready for the next request.
     */
    public void resetSearch() {
        updateNoResultView(false);
        users.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (loadingContainer != null) loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Searches the new keyword; an empty one only clears the results.
     */
    public void updateQuery(String query) {
        this.query = query;
        resetSearch();
        if (query.length() > 0) {
            searchUsers(query);
        } else {
            if (loadingContainer != null) loadingContainer.setVisibility(View.GONE);
            updateNoResultView(false);
        }
    }
}
