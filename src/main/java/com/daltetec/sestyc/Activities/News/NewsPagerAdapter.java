/*
 * Supplies a fixed set of seven news category tabs to a ViewPager. Each position maps to a
 * category key, and the tab title is a localized string resource. Each page is a new
 * NewsCategoryFragment that receives its key as the "category" argument.
 */
package com.daltetec.sestyc.Activities.News;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.common.PlaceholderFragment;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class NewsPagerAdapter extends FragmentPagerAdapter {
    // Initial Data
    private final ArrayList<String> categories = new ArrayList<>();
    private final Context context;

    // Constructor
    public NewsPagerAdapter(@NonNull FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;

        // This order sets the tab positions 0 to 6. The keys are the values each fragment sends as
        // its category.
        categories.add("TRENDING");
        categories.add("BUSINESS");
        categories.add("SPORTS");
        categories.add("ENTERTAINMENT");
        categories.add("TECHNOLOGY");
        categories.add("HEALTH");
        categories.add("SCIENCE");
    }

    // Functions
    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            switch (categories.get(position)) {
                case "TRENDING":
                    // The TRENDING tab is labelled with the news_all string.
                    return getStringSafe(R.string.news_all);

                case "BUSINESS":
                    return getStringSafe(R.string.news_business);

                case "SPORTS":
                    return getStringSafe(R.string.news_sport);

                case "ENTERTAINMENT":
                    return getStringSafe(R.string.news_entertainment);

                case "TECHNOLOGY":
                    return getStringSafe(R.string.news_technology);

                case "HEALTH":
                    return getStringSafe(R.string.news_health);

                case "SCIENCE":
                    return getStringSafe(R.string.news_science);

                default:
                    // Any unknown key falls back to the news_all label.
                    return getStringSafe(R.string.news_all);
            }

        } catch (Exception e) {
            // A position outside the list throws in get and ends up with an empty title.
            return "";
        }
    }

    // Safe to return context getString() using this function
    private String getStringSafe(int res) {
        // Without a context, the tab gets an empty title instead of a resource lookup.
        if (context == null) {
            return "";
        }

        return context.getString(res);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        try {
            // Positions past the last category get a PlaceholderFragment.
            if (position < categories.size()) {
                Fragment fragment = new NewsCategoryFragment();
                Bundle bundle = new Bundle();
                // NewsCategoryFragment.onCreateView reads this key back with requireArguments.
                bundle.putString("category", categories.get(position));
                fragment.setArguments(bundle);
                return fragment;

            } else {
                return new PlaceholderFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new PlaceholderFragment();
        }
    }
}
