/*
 * Bottom sheet that lists who viewed a story, with a viewer count and a search by name.
 * setupDialog shows either an empty-state panel or a RecyclerView backed by a StoryViewAdapter
 * over the given list. The sheet is its own TextWatcher: onTextChanged filters the full storyViews
 * list by case-insensitive substring match on display name. It then either swaps the adapter's
 * items or shows a not-found panel in the empty-state area. Filtering always starts again from the
 * full list, so each keystroke yields a fresh result, and an empty query puts every viewer back.
 */
package app.story.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.story.StoryViewAdapter;

import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class StoryViewsDialog extends BottomSheetDialogFragment implements TextWatcher {
    /**
     * Kept as the caller passed it and handed to the adapter unchanged; search results are built
     * as separate lists.
     */
    private final ArrayList<StoryView> storyViews;

    private TextInputLayout searchInputLayout;

    private TextInputEditText searchInput;

    private LinearLayout emptyStateLayout;
    private LinearLayout existContainer;

    private TextView statusText;
    private TextView messageText;

    private StoryDialogListener listener;

    /**
     * Stays null when the list is empty, which is how onTextChanged knows to do nothing.
     */
    private StoryViewAdapter adapter;

    public StoryViewsDialog(ArrayList<StoryView> storyViews) {
        this.storyViews = storyViews;
    }

    /**
     * Used by the system when it recreates the sheet; the viewer list starts empty.
     */
    public StoryViewsDialog() {
        this(new ArrayList<>());
    }

    public static StoryViewsDialog create(ArrayList<StoryView> storyViews) {
        return new StoryViewsDialog(storyViews);
    }

    public StoryViewsDialog setListener(StoryDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void display(FragmentManager manager) {
        super.show(manager, getTag());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @SuppressLint({"RestrictedApi", "SetTextI18n"})
    @Override
    public void setupDialog(Dialog dialog, int style) {
        if (listener != null) {
            listener.onDialogShown();
        }

        View view = View.inflate(getContext(), R.layout.bs_story_view, null);
        dialog.setContentView(view);

        ((View)view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        searchInputLayout = view.findViewById(R.id.searchInputLayout);

        searchInput = view.findViewById(R.id.searchInput);
        searchInput.addTextChangedListener(this);

        TextView userCounterTextView = view.findViewById(R.id.userCounterText);
        TextView userCounter = view.findViewById(R.id.userCounter);
        // With exactly one viewer the counter fields are set only when the lang string is "eng"
        // (giving "1" and "User"), and otherwise keep their layout text. With, say, 3 viewers they
        // show "3" and the story_viewer_count_text string.
        if (storyViews.size() == 1) {
            if (requireContext().getString(R.string.lang).equals("eng")) {
                userCounter.setText(String.valueOf(storyViews.size()));
                userCounterTextView.setText("User");
            }
        } else {
            userCounter.setText(String.valueOf(storyViews.size()));
            userCounterTextView.setText(requireContext().getString(R.string.story_viewer_count_text));
        }


        ((ImageView)view.findViewById(R.id.closeButton)).setOnClickListener(this::onCloseClicked);

        // Empty state layout
        emptyStateLayout = view.findViewById(R.id.storyViewsIllustration);
        statusText = view.findViewById(R.id.storyViewsStatus);
        messageText = view.findViewById(R.id.storyViewsMessage);
        existContainer = view.findViewById(R.id.storyViewExistContainer);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // With no viewers, no adapter is created and the search field is hidden. onTextChanged
        // then returns at once, as a sheet the system rebuilds still gets its saved search text.
        if (storyViews.isEmpty()) {
            emptyStateLayout.setVisibility(View.VISIBLE);
            statusText.setText(requireContext().getString(R.string.no_story_view));
            messageText.setText(requireContext().getString(R.string.no_story_view_message));
            existContainer.setVisibility(View.GONE);

            searchInputLayout.setVisibility(View.GONE);
        } else {
            emptyStateLayout.setVisibility(View.GONE);
            existContainer.setVisibility(View.VISIBLE);

            // The adapter starts with the same list object that an empty query later restores.
            adapter = new StoryViewAdapter(getContext(), storyViews);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Dismissing goes through onDismiss, so the listener still hears onDismissed.
     */
    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @SuppressLint("SetTextI18n")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter == null) return;
        // Highlight the search box stroke while focused
        if (searchInput.isFocused()) {
            searchInputLayout.setBoxStrokeColor(ContextCompat.getColor(requireContext(), R.color.primary_blue));
            searchInputLayout.setBoxStrokeWidth(1);
        } else {
            searchInputLayout.setBoxStrokeWidth(0);
        }

        // Both sides are lowercased with Locale.ROOT, so "an" matches "Dani" and "ANNA". An empty
        // query matches every entry, because contains("") is true.
        ArrayList<StoryView> results = new ArrayList<>();
        for (StoryView entry : storyViews) {
            if (entry.getDisplayName().toLowerCase(Locale.ROOT).contains(Objects.requireNonNull(searchInput.getText()).toString().toLowerCase(Locale.ROOT))) {
                results.add(entry);
            }
        }

        // A non-empty query shows either the matches or the not-found panel; an empty query
        // restores the full list.
        if (!(Objects.requireNonNull(searchInput.getText()).toString().isEmpty())) {
            if (!results.isEmpty()) {
                emptyStateLayout.setVisibility(View.GONE);
                existContainer.setVisibility(View.VISIBLE);
                adapter.setItems(results);
            } else {
                emptyStateLayout.setVisibility(View.VISIBLE);
                // For lang "id" a fixed sentence wraps the query. Other languages append the
                // quoted query to a string resource, so "zz" gives the not-found text followed by
                // "zz" in quotes.
                if (requireContext().getString(R.string.lang).equals("id")) {
                    statusText.setText("Hasil pencarian \"" + searchInput.getText().toString() + "\" tidak dapat ditemukan");
                } else {
                    statusText.setText(requireContext().getString(R.string.story_views_search_not_found) + " \"" + searchInput.getText().toString() + "\"");
                }
                messageText.setText(requireContext().getString(R.string.message_search_not_found));
                // The adapter keeps its previous items while hidden; the next matching query
                // replaces them.
                existContainer.setVisibility(View.GONE);
            }
        } else {
            emptyStateLayout.setVisibility(View.GONE);
            existContainer.setVisibility(View.VISIBLE);

            adapter.setItems(storyViews);
        }
    }

    /**
     * Nothing to do after a change: all filtering happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
