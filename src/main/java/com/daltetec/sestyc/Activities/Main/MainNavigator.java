package com.daltetec.sestyc.Activities.Main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.ChatDatabaseHelper;
import app.util.InboxCounter;

import com.daltetec.sestyc.R;

/**
 * The bottom tab bar of the main screen: home (0), search (1), chat (2) and profile (3). It marks
 * the selected tab, shows the unread badges and reports taps to the listener. Tapping another tab
 * selects it (onTabSelected, then the tab's on...TabChanged with isRefresh false); tapping the tab
 * already selected only calls its on...TabChanged with isRefresh true.
 * All four groups of views must be handed over before initialize().
 */
public class MainNavigator {

    public interface NavigatorListener {
        void onSearchTabChanged(boolean isRefresh);

        void onChatTabChanged(boolean isRefresh);

        void onHomeTabChanged(boolean isRefresh);

        void onProfileTabChanged(boolean isRefresh);

        void onTabSelected(int tabIndex);
    }

    private static final int TAB_COUNT = 4;

    private final Context context;
    private final boolean darkMode;
    private final NavigatorListener listener;
    private int selectedTab;
    private boolean initialized = false;

    private final LinearLayout[] containers = new LinearLayout[TAB_COUNT];
    private final ImageView[] icons = new ImageView[TAB_COUNT];
    private final ImageView[] badges = new ImageView[TAB_COUNT];
    private final TextView[] labels = new TextView[TAB_COUNT];

    public MainNavigator(Context context, boolean darkMode, int initialTab, NavigatorListener listener) {
        this.context = context;
        this.darkMode = darkMode;
        // A launch extra outside 0 to 3 starts on home.
        this.selectedTab = initialTab >= 0 && initialTab < TAB_COUNT ? initialTab : 0;
        this.listener = listener;
    }

    public void setTabContainers(LinearLayout home, LinearLayout search, LinearLayout chat, LinearLayout profile) {
        containers[0] = home;
        containers[1] = search;
        containers[2] = chat;
        containers[3] = profile;
    }

    public void setTabIcons(ImageView home, ImageView search, ImageView chat, ImageView profile) {
        icons[0] = home;
        icons[1] = search;
        icons[2] = chat;
        icons[3] = profile;
    }

    public void setBadgeViews(ImageView home, ImageView search, ImageView chat, ImageView profile) {
        badges[0] = home;
        badges[1] = search;
        badges[2] = chat;
        badges[3] = profile;
    }

    public void setTabLabels(TextView home, TextView search, TextView chat, TextView profile) {
        labels[0] = home;
        labels[1] = search;
        labels[2] = chat;
        labels[3] = profile;
    }

    /**
     * Wires the taps and paints the starting tab. The starting tab's fragment is added by the
     * activity itself, so no listener call is made here.
     */
    public void initialize() {
        for (int i = 0; i < TAB_COUNT; i++) {
            final int tabIndex = i;
            containers[i].setOnClickListener(v -> clickTab(tabIndex));
        }
        initialized = true;
        updateTabViews();
        refreshCounts();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSelected(int tabIndex) {
        return selectedTab == tabIndex;
    }

    /**
     * Same as a tap on the tab.
     */
    public void clickTab(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= TAB_COUNT) return;

        boolean isRefresh = tabIndex == selectedTab;
        if (!isRefresh) {
            selectedTab = tabIndex;
            updateTabViews();
            listener.onTabSelected(tabIndex);
        }

        switch (tabIndex) {
            case 0:
                listener.onHomeTabChanged(isRefresh);
                break;
            case 1:
                listener.onSearchTabChanged(isRefresh);
                break;
            case 2:
                listener.onChatTabChanged(isRefresh);
                break;
            case 3:
                listener.onProfileTabChanged(isRefresh);
                break;
        }
        refreshCounts();
    }

    /**
     * Home shows a badge for unread notifications, chat for unread messages and profile for
     * profile events. A selected tab shows no badge; its screen shows the counts itself.
     */
    public void refreshCounts() {
        if (!initialized) return;
        InboxCounter inboxCounter = new InboxCounter(context);
        ChatDatabaseHelper chatDatabase = new ChatDatabaseHelper(context);

        showBadge(0, inboxCounter.getTotalCount() > 0);
        showBadge(1, false);
        showBadge(2, chatDatabase.getTotalUnreadCount() > 0);
        showBadge(3, inboxCounter.getProfileCount() > 0);
    }

    private void showBadge(int tabIndex, boolean show) {
        if (badges[tabIndex] != null) {
            badges[tabIndex].setVisibility(show && tabIndex != selectedTab ? View.VISIBLE : View.GONE);
        }
    }

    private void updateTabViews() {
        int selectedColor = ContextCompat.getColor(context, R.color.primary_blue);
        int idleColor = ContextCompat.getColor(context, darkMode ? R.color.font_secondary_dark : R.color.font_secondary_light);
        for (int i = 0; i < TAB_COUNT; i++) {
            int color = i == selectedTab ? selectedColor : idleColor;
            if (icons[i] != null) icons[i].setImageTintList(ColorStateList.valueOf(color));
            if (labels[i] != null) labels[i].setTextColor(color);
        }
    }
}
