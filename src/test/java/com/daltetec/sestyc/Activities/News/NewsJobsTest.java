package com.daltetec.sestyc.Activities.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.R;

import java.util.Map;

import backend.Json;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testutil.Finger;
import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part lifestyle, lifestyle-2 to -4: the news front page, categories, search and an article. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    @Before
    public void signIn() {
        SignedIn.newUser(rule.backend, "ann");
    }

    /** Row i of a list, once it holds n rows and has been laid out. */
    static View row(RecyclerView list, int n, int i) {
        BackendRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** lifestyle-2: the drawer's "News" opens the front page: the top strip, newest first, one tab per category;
     *  a card opens the article, "see all" the TRENDING list. */
    @Test
    public void frontPageShowsTopNewsAndCategoryTabs() {
        AppCompatActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        View first = row(news.findViewById(R.id.recyclerView), 4, 0);
        // The top strip's first card is on the screen when it opens.
        assertTrue(first.getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals("Top stories", text(news.findViewById(android.R.id.content), R.id.title));
        assertEquals("A short walk after dinner helped office workers sleep better.", text(first, R.id.displayContent));
        assertTrue(text(first, R.id.displayTimeStamp).startsWith("Health Post  •  "));

        // The BUSINESS tab (second) lists that category only.
        Fragment business = news.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        View rice = row(business.requireView().findViewById(R.id.recyclerView), 1, 0);
        assertEquals("Rice prices steady after harvest", text(rice, R.id.displayTitle));

        Finger.tap(first.findViewById(R.id.parent));
        Intent site = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsSiteActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("https://news.example/health/walking", site.getStringExtra("url"));

        Finger.tap(news.findViewById(R.id.seeAllButton));
        assertEquals("TRENDING", shadowOf(news).getNextStartedActivity().getStringExtra("category"));
    }

    /** lifestyle-2: a category lists its newest 15; scrolling down asks for the items below the lowest id held. */
    @Test
    public void categoryPagesOlderNewsOnScroll() {
        for (int i = 1; i <= 20; i++)
            rule.backend.content("news").add(Json.obj("category", "SPORTS", "source_name", "Sport Wire", "author", "B",
                    "title", "Match " + i, "description", "", "url", "https://news.example/sports/" + i, "image_url", "",
                    "time_stamp", "202501160800", "content", "Match report " + i));
        Intent intent = NewsIntents.newCategoryIntent(RuntimeEnvironment.getApplication(), "SPORTS");
        Activity sports = Robolectric.buildActivity(NewsCategoryActivity.class, intent).setup().get();
        RecyclerView list = sports.findViewById(R.id.recyclerView);
        assertEquals("Match 20", text(row(list, 15, 0), R.id.displayTitle));
        assertEquals(sports.getString(R.string.news_sport), text(sports.findViewById(android.R.id.content), R.id.actionBarTitle));

        list.scrollBy(0, 100_000);
        assertEquals("Home side wins the derby", text(row(list, 21, 20), R.id.displayTitle));
    }

    /** lifestyle-3: a search shows its matches and is kept in the user's history, which the next visit lists;
     *  a past search runs again from a tap and is deleted from its row. */
    @Test
    public void searchShowsMatchesAndKeepsHistory() {
        Activity search = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
        EditText input = search.findViewById(R.id.searchInput);
        BackendRule.idleUntil(() -> "Search news".equals(String.valueOf(input.getHint())));
        assertEquals(View.VISIBLE, search.findViewById(R.id.noSearchHistoryContainer).getVisibility());

        input.setText("rice");
        View found = row(search.findViewById(R.id.recyclerView), 1, 0);
        assertEquals("Rice prices steady after harvest", text(found, R.id.displayTitle));
        Finger.tap(found.findViewById(R.id.parent));
        assertEquals("https://news.example/business/rice-prices", shadowOf(search).getNextStartedActivity().getStringExtra("url"));

        Activity again = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
        View past = row(again.findViewById(R.id.historyRecyclerView), 1, 0);
        assertEquals("rice", text(past, R.id.textView));
        Finger.tap(past.findViewById(R.id.textView));
        assertEquals("rice", ((EditText) again.findViewById(R.id.searchInput)).getText().toString());
        row(again.findViewById(R.id.recyclerView), 1, 0);
        Finger.tap(again.findViewById(R.id.searchCancel));
        Finger.tap(past.findViewById(R.id.cancelButton));
        BackendRule.idleUntil(() -> rule.backend.content("news_search_history").all().isEmpty());
    }

    /** lifestyle-3: a search with no match says so, quoting it. */
    @Test
    public void searchWithoutMatchSaysNoResult() {
        Activity search = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
        EditText input = search.findViewById(R.id.searchInput);
        BackendRule.idleUntil(() -> "Search news".equals(String.valueOf(input.getHint())));
        input.setText("volcano");
        TextView message = search.findViewById(R.id.noResultMessage);
        BackendRule.idleUntil(() -> message.getText().length() > 0);
        assertEquals("No result for 'volcano', please try another keywords", message.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.noResultContainer).getVisibility());
    }

    /** lifestyle-4: the article opens in the page view; share offers it to a chat. */
    @Test
    public void articleLoadsAndSharesToAChat() {
        Intent intent = NewsIntents.newSiteIntent(RuntimeEnvironment.getApplication(), "https://news.example/sports/derby",
                "Sport Wire", "https://news.example/img/derby.jpg", "Home side wins the derby",
                "A late goal gave the home side the derby.", "Sport Wire  •  2 hours ago");
        AppCompatActivity site = Robolectric.buildActivity(NewsSiteActivity.class, intent).setup().get();
        assertEquals("Sport Wire", text(site.findViewById(android.R.id.content), R.id.actionBarTitle));
        assertEquals("https://news.example/sports/derby", shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());

        Finger.tap(site.findViewById(R.id.actionBarShare));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("Home side wins the derby", ((TextView) share.findViewById(R.id.displayTitle)).getText().toString());
        Finger.tap(share.findViewById(R.id.shareWoilo));
        Intent chat = shadowOf(site).getNextStartedActivity();
        assertEquals(SelectChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("https://news.example/sports/derby", chat.getStringExtra("news_url"));
    }
}
