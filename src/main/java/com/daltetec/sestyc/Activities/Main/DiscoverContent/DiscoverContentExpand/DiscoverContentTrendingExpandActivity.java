package com.daltetec.sestyc.Activities.Main.DiscoverContent.DiscoverContentExpand;

import com.daltetec.sestyc.MomentStorage;
import com.daltetec.sestyc.Objects.Moment;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the posts of a trending discover page, handed over through MomentStorage by the discover
 * screen. Nothing stored lists nothing.
 */
public class DiscoverContentTrendingExpandActivity extends DiscoverContentExpandActivity {

    @Override
    protected ArrayList<Moment> loadMoments() {
        try {
            return MomentStorage.loadMoments(this);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
