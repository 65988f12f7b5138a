/*
 * Lets the user choose at most three tags from a list fetched from the server, filters that list
 * live as the user types, and returns the choice to the caller. Callers start the screen with
 * createIntent, passing the current selection under "SELECTED_TAG", and the done button returns it
 * under the same key with RESULT_OK. allTags holds every fetched tag, filteredTags holds the tags
 * matching the search and backs the main list, and selectedTags is handed to both adapters. A tap
 * on a list row appends to selectedTags; a remove tap in the horizontal strip deletes from it.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.JalrerixTag;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import app.launch.SelectedTagAdapter;
import app.launch.TagSelectionAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVideoCategoryActivity extends AppCompatActivity {
    private EditText searchInput;
    private ImageView closeIcon;
    private LinearLayout mainContainer;
    /**
     * The full fetched list, never filtered; it is the source for filterTags.
     */
    ArrayList<JalrerixTag> allTags = new ArrayList<>();
    /**
     * The main adapter's data, filled and emptied in place. Tap positions index into this list,
     * not into allTags.
     */
    ArrayList<JalrerixTag> filteredTags = new ArrayList<>();
    /**
     * Replaced in onCreate by the list from the intent before either adapter is built, so callers
     * are expected to pass one, as createIntent does.
     */
    ArrayList<JalrerixTag> selectedTags = new ArrayList<>();
    TagSelectionAdapter allTagsAdapter;
    SelectedTagAdapter selectedTagsAdapter;
    UserPrefs appHelper = new UserPrefs(this);

    //------------------------------------------------------------------------------------
    TagSelectionAdapter.OnTagClickListener tagClickListener = new TagSelectionAdapter.OnTagClickListener() {
        @Override
        public void onTagClick(int position) {
            // At most 3 tags may be selected; with 3 already chosen, a fourth tap only shows a
            // toast. The tag added is the one at that row of the current filtered list.
            if (selectedTags.size() < 3) {
                selectedTags.add(filteredTags.get(position));
                selectedTagsAdapter.notifyItemInserted(selectedTags.size() - 1);
            } else {
                String message = "";
                // The message language follows the R.string.lang resource.
                if (getString(R.string.lang).equals("id")) {
                    message = "Hanya dapat memilih 3 kategori.";
                } else {
                    message = "Can only select 3 category.";
                }
                CustomToast2.showToast(getApplicationContext(), message);
            }
        }
    };

    //------------------------------------------------------------------------------------
    SelectedTagAdapter.OnTagRemoveListener removeTagListener = new SelectedTagAdapter.OnTagRemoveListener() {
        @Override
        public void onRemove(int position) {
            // Removes by slot in selectedTags and redraws the whole strip.
            selectedTags.remove(position);
            selectedTagsAdapter.notifyDataSetChanged();
        }
    };

    //------------------------------------------------------------------------------------
    private void init() {
        // Fetches the tag list. The progress bar shows until a response or an error, and the main
        // container is shown only after every entry parses.
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://app.example/apis/android/jalrerix/jalrerix_get_tag_list.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(ProgressBar.GONE);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONArray tagList = jsonObject.getJSONArray("tag_list");
                            for (int i = 0; i < tagList.length(); i++) {
                                JSONObject data = tagList.getJSONObject(i);
                                // The display name is read from the tag_name object using the
                                // app's lang code as the key; for example, when lang is "en" it
                                // reads tag_name["en"].
                                JalrerixTag selectTag = new JalrerixTag(
                                        data.getString("tag_id"),
                                        data.getJSONObject("tag_name").getString(getString(R.string.lang)),
                                        data.getInt("tag_color"),
                                        data.getInt("video_count")
                                );
                                // Each tag goes into both lists, so the unfiltered list shows
                                // everything at first.
                                filteredTags.add(selectTag);
                                allTags.add(selectTag);
                            }
                            allTagsAdapter.notifyDataSetChanged();
                            mainContainer.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            // A missing key or wrong type in any entry stops the loop. Tags parsed
                            // before that point stay in the lists, but the container stays hidden.
                            e.printStackTrace();
                            // On bad JSON the progress bar is hidden and the user is told the
                            // list could not be loaded.
                            progressBar.setVisibility(ProgressBar.GONE);
                            String message;
                            if (getString(R.string.lang).equals("id")) {
                                message = "Gagal memuat kategori.";
                            } else {
                                message = "Failed to load categories.";
                            }
                            CustomToast2.showToast(getApplicationContext(), message);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network error only hides the progress bar; the container stays hidden
                        // and no message is shown.
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }).send();
    }

    //------------------------------------------------------------------------------------
    private void filterTags(String query) {

        // Case-insensitive substring match on the tag name, so "mus" matches "Music". An empty
        // query restores every tag.
        if (query.length() > 0) {
            ArrayList<JalrerixTag> temp = new ArrayList<>();
            for (int i = 0; i < allTags.size(); i++) {
                if (allTags.get(i).getTagName().toLowerCase().contains(query.toLowerCase())) {
                    temp.add(allTags.get(i));
                }
            }
            filteredTags.clear();
            // Matches are gathered into temp first and then copied in place, because the adapter
            // holds filteredTags itself.
            filteredTags.addAll(temp);
        } else {
            filteredTags.clear();
            filteredTags.addAll(allTags);
        }

        allTagsAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the list as a Serializable extra under the key onCreate reads, so JalrerixTag must be
     * Serializable for this to work.
     */
    public static Intent createIntent(Context context, ArrayList<JalrerixTag> selectedTag) {
        Intent intent = new Intent(context, SelectVideoCategoryActivity.class);
        intent.putExtra("SELECTED_TAG", selectedTag);
        return intent;
    }

    //------------------------------------------------------------------------------------
    // ON CLICK
    //------------------------------------------------------------------------------------
    private void onClearSearchClick(View v) {
        // Clearing the text fires afterTextChanged, which hides this icon and restores the full
        // list.
        searchInput.setText("");
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onDoneClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("SELECTED_TAG", selectedTags);
        // The result is set before the screen finishes, so the caller receives the list.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    //------------------------------------------------------------------------------------
    private void applyAppTheme() {
        // Dark theme when the user preference is on or app-wide night mode is forced on. It must
        // run before super.onCreate.
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    //------------------------------------------------------------------------------------
    private void onSearchTextChanged(String query) {
        if (query.length() > 0) {
            // Starts the show animation only when the icon is hidden, so typing more characters
            // does not restart it.
            if (!(closeIcon.getVisibility() == View.VISIBLE)) {
                closeIcon.setVisibility(View.VISIBLE);
                closeIcon.animate().rotation(-90f).scaleY(1.0f).scaleX(1.0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        closeIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        } else {
            if (!(closeIcon.getVisibility() == View.GONE)) {
                // The icon becomes GONE only when the shrink animation ends, so it stays visible
                // while it shrinks.
                closeIcon.animate().rotation(90f).scaleY(0.0f).scaleX(0.0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        closeIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
        // Filtering runs on every text change, including the clear from the close icon.
        filterTags(query);
    }

    //------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme first, then layout, then the incoming selection, then views. The adapters must be
        // built after selectedTags is replaced so they share that list.
        applyAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_category);

        selectedTags = (ArrayList<JalrerixTag>) getIntent().getSerializableExtra("SELECTED_TAG");

        mainContainer = findViewById(R.id.mainContainer);

        searchInput = findViewById(R.id.searchInput);
        closeIcon = findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(this::onClearSearchClick);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        allTagsAdapter = new TagSelectionAdapter(SelectVideoCategoryActivity.this, filteredTags, selectedTags, tagClickListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(SelectVideoCategoryActivity.this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(allTagsAdapter);

        RecyclerView recyclerViewRecent = findViewById(R.id.recyclerViewSelected);
        selectedTagsAdapter = new SelectedTagAdapter(SelectVideoCategoryActivity.this, selectedTags, removeTagListener);
        RecyclerView.LayoutManager layoutManagerRecent = new LinearLayoutManager(SelectVideoCategoryActivity.this);
        ((LinearLayoutManager) layoutManagerRecent).setOrientation(RecyclerView.HORIZONTAL);
        recyclerViewRecent.setLayoutManager(layoutManagerRecent);
        recyclerViewRecent.setItemAnimator(new DefaultItemAnimator());
        recyclerViewRecent.setAdapter(selectedTagsAdapter);

        // The fetch starts after allTagsAdapter exists, because onSuccess notifies it.
        init();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged carries the final text, which drives both the icon animation
                // and filtering.
                onSearchTextChanged(s.toString());
            }
        });

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClick);

        ImageView doneButton = findViewById(R.id.actionBarFinish);
        doneButton.setOnClickListener(this::onDoneClick);
    }
}
