/*
 * Shows a tabbed chat list with a search box, and forwards every edit of the search text to the
 * tab adapter as the current query. onCreate applies the status-bar theme before inflating the
 * layout. It then builds the adapter over the support fragment manager, links the tab strip to the
 * pager and wires the back button to normal back navigation.
 */
package com.daltetec.sestyc.Activities.Messaging.Delete;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.chat.tabs.ChatTabsAdapter;

import app.util.ChatDatabaseHelper;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

public class DeleteChatActivity extends androidx.appcompat.app.AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    ChatTabsAdapter pagerAdapter;
    ChatDatabaseHelper chatStore;
    private ImageView backButton;

    private void onBackClicked(View view){
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.applyTheme(this);

        setContentView(R.layout.activity_delete_chat);

        chatStore = new ChatDatabaseHelper(getApplicationContext());
        pagerAdapter = new ChatTabsAdapter(getSupportFragmentManager(), getApplicationContext());

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        backButton = findViewById(R.id.actionBarBack);

        backButton.setOnClickListener(this::onBackClicked);

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive instead of destroying them
        // when they go off screen.
        viewPager.setOffscreenPageLimit(2);
        // Runs after setAdapter so the tab strip builds its tabs from the adapter that was just
        // attached.
        tabLayout.setupWithViewPager(viewPager);

        EditText searchInput = findViewById(R.id.searchInput);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read after the edit has been applied, so clearing the box passes an
                // empty string to the adapter rather than skipping the update.
                String text = s.toString();
                pagerAdapter.setSearchQuery(text);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
