package app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.search2.SearchPagerAdapter;

import com.daltetec.sestyc.Activities.Main.MainSearchActivity;
import com.daltetec.sestyc.Objects.HomeScreenObjects;
import com.daltetec.sestyc.Objects.MainSearchPageItem;
import com.daltetec.sestyc.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search tab of the main screen: a search bar that opens MainSearchActivity, above the explore
 * pages (trending posts, trending statuses, photos, statuses). The search hint and the search
 * pages come from the search section (type 2) of the home screen payload.
 */
public class SearchFragment extends Fragment {

    private AppBarLayout appBarLayout;
    private SearchPagerAdapter pagerAdapter;
    private String searchHint = "";
    private final ArrayList<MainSearchPageItem> searchPages = new ArrayList<>();

    public SearchFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_fragment_search, container, false);
        if (getContext() == null) return rootView;

        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        TextView searchBar = rootView.findViewById(R.id.searchBar);
        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        ViewPager viewPager = rootView.findViewById(R.id.viewPager);

        readSearchSection();
        searchBar.setHint(searchHint);
        searchBar.setOnClickListener(this::onSearchClick);

        // Titles in the adapter's page order: trending posts, trending statuses, photos, statuses.
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getContext());
        pagerAdapter.addTitle(getString(R.string.explore_tab_trending_post));
        pagerAdapter.addTitle(getString(R.string.explore_tab_trending_status));
        pagerAdapter.addTitle(getString(R.string.explore_tab_photos));
        pagerAdapter.addTitle(getString(R.string.search_tab_status));
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    /**
     * Takes the hint (in the app language) and the pages of the first type 2 section. A payload
     * without one leaves the hint empty and the page list empty.
     */
    private void readSearchSection() {
        try {
            JSONArray payload = new JSONObject(HomeScreenObjects.getHomeScreenPayload()).getJSONArray("payload");
            for (int i = 0; i < payload.length(); i++) {
                JSONObject section = payload.getJSONObject(i);
                if (section.getInt("type") == 2) {
                    JSONObject data = section.getJSONObject("data");
                    searchHint = data.getJSONObject("search_hint").getString(getString(R.string.lang));
                    searchPages.clear();
                    searchPages.addAll(MainSearchPageItem.parseSearchPages(requireContext(), data));
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSearchClick(View view) {
        Intent intent = new Intent(getContext(), MainSearchActivity.class);
        intent.putExtra("search_hint", searchHint);
        intent.putExtra("search_pages", searchPages);
        startActivity(intent);
    }

    /**
     * True once the view and its pages exist.
     */
    public boolean isReady() {
        return pagerAdapter != null && appBarLayout != null;
    }

    public void scrollToTopAndExpand() {
        appBarLayout.setExpanded(true);
        pagerAdapter.refreshTabs();
    }
}
