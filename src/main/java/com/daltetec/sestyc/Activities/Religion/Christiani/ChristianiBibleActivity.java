/*
 * Runs a Bible reader screen that loads the book list from a server and shows one chapter of
 * verses at a time. init fills the two testament lists and merges them into allBooks, and the
 * first successful load calls selectFirstBook. The book, chapter and verse pickers, and the next
 * and previous buttons, change the shared bookNumber, chapterNumber and verseNumber strings and
 * then call loadVerses. loadVerses fetches the chapter, rebuilds verseItems for the adapter and
 * then rebinds the navigation buttons with fresh indices. The resetVerseOnLoad flag tells
 * loadVerses to select the first verse after a book or chapter change.
 */
package com.daltetec.sestyc.Activities.Religion.Christiani;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.BibleChooserSheet;
import app.picker.ChapterChooserSheet;
import app.picker.VerseChooserSheet;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Religion.Object.BibleObject;
import com.daltetec.sestyc.Activities.Religion.Object.CountObject;
import com.daltetec.sestyc.Activities.Religion.Object.ReligionTextObject;
import com.daltetec.sestyc.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;

import religion.adapter.BibleVerseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChristianiBibleActivity extends AppCompatActivity {

    private final ArrayList<BibleObject> oldTestamentBooks = new ArrayList<>();
    private final ArrayList<BibleObject> newTestamentBooks = new ArrayList<>();
    /**
     * Holds the first testament's books followed by the second's, in server order. The navigation
     * methods move through books by index in this list.
     */
    private final ArrayList<BibleObject> allBooks = new ArrayList<>();
    /**
     * Holds the keys of the current book's chapter JSON as strings, in key iteration order.
     * loadChapters replaces the contents in place.
     */
    private final ArrayList<CountObject> chapters = new ArrayList<>();
    /**
     * Holds the verse keys of the loaded chapter. loadVerses refills it, and the verse picker
     * shows it.
     */
    private final ArrayList<CountObject> verses = new ArrayList<>();
    /**
     * The adapter receives this same list in onCreate, so it is cleared and refilled in place and
     * never replaced.
     */
    private final ArrayList<ReligionTextObject> verseItems = new ArrayList<>();

    /**
     * All positions are kept as strings. bookId is only checked for being set, by
     * showChapterPicker.
     */
    String bookNumber, chapterNumber, verseNumber, bookId;
    /**
     * Only the first successful init auto-selects a book. Later init calls, made from a book-area
     * tap, only refresh the lists.
     */
    private boolean firstLoad = true;
    /**
     * Set by every book or chapter change and cleared by loadVerses once it has picked the first
     * verse. A verse selection leaves it false, so the chosen verse is kept.
     */
    private boolean resetVerseOnLoad = false;

    private TextView verseText;
    private TextView chapterText, bookText;
    private RecyclerView verseList;
    private BibleVerseAdapter adapter;
    private RelativeLayout loadingContainer;

    private FloatingActionButton previousButton, nextButton;
    private final UserPrefs themeManager = new UserPrefs(this);

    /* =========================================================
       INDEX LOOKUP HELPERS
       ========================================================= */
    private int indexOfBook(String bookNumber) {
        // Linear scan that keeps the last match. It returns 0 when nothing matches, so an unknown
        // number acts like the first book. A non-numeric bookNumber throws NumberFormatException.
        int index = 0;
        for (int i = 0; i < allBooks.size(); i++) {
            if (allBooks.get(i).getBookNumber() == Integer.parseInt(bookNumber)) {
                index = i;
            }
        }
        return index;
    }
    private int indexOfChapter(String chapterNumber) {
        // String comparison against the chapter keys, for example keys "1","2","3" with "3" gives
        // 2. It returns 0 when nothing matches.
        int index = 0;
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getCount().equals(chapterNumber)) {
                index = i;
            }
        }
        return index;
    }

    /* =========================================================
       SCROLL BEHAVIOR
       ========================================================= */
    private void setupScrollListener() {
        verseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down hides both buttons only when both are visible, and scrolling up
                // shows both only when both are hidden. A mixed state is left as it is.
                if (dy > 0) {
                    // scroll down
                    if (nextButton.isShown() && previousButton.isShown()) {
                        nextButton.hide();
                        previousButton.hide();
                    }
                } else if (dy < 0) {
                    // scroll up
                    if (!nextButton.isShown() && !previousButton.isShown()) {
                        nextButton.show();
                        previousButton.show();
                    }
                }
            }
        });
    }

    /* =========================================================
       CLICK HANDLERS
       ========================================================= */
    private void onBackClick(View v) {
        onBackPressed();
    }
    private void onBookClick(View v) {
        // An empty list means init has not yet succeeded, so the tap retries init instead of
        // opening an empty picker. If firstLoad is still true, a successful retry also selects the
        // first book.
        if (allBooks.isEmpty()) {
            init();
            return;
        }
        showBookPicker();
    }
    private void onChapterClick(View v) {
        showChapterPicker();
    }
    private void onVerseClick(View v) {
        showVersePicker();
    }

    /* =========================================================
       NAVIGATION
       ========================================================= */
    private void goNext(int chapterIndex, int bookIndex, View v) {
        // chapterIndex and bookIndex were captured by bindNavigationButtons after the last
        // successful load. The list stays hidden and the loader visible until loadVerses gets a
        // result of "1" or its request fails.
        loadingContainer.setVisibility(View.VISIBLE);
        verseList.setVisibility(View.GONE);

        // If already at last book AND last chapter -> start from first book
        if (bookNumber.equals(String.valueOf(allBooks.size())) && chapterIndex == chapters.size() - 1) {
            resetVerseOnLoad = true;
            bookNumber = String.valueOf(allBooks.get(0).getBookNumber());
            setColoredText(allBooks.get(0).getBookTitle(), bookText);
            bookId = String.valueOf(allBooks.get(0).getChapterCount());
            // loadChapters must run before chapters.get(0) is read, because it replaces chapters
            // with the new book's chapter keys.
            loadChapters(allBooks.get(0).getVerseCount());
            chapterNumber = chapters.get(0).getCount();
            setColoredText(chapterNumber, chapterText);
            loadVerses();
        } else if (chapterIndex < chapters.size() - 1) {
            // Normal next chapter
            resetVerseOnLoad = true;
            // Advances to the next chapter key while keeping the current book, for example index 2
            // leads to key chapters[3].
            chapterNumber = chapters.get(chapterIndex + 1).getCount();
            setColoredText(chapterNumber, chapterText);
            loadVerses();
        } else {
            // Move to next book
            resetVerseOnLoad = true;
            // bookIndex + 1 is the following entry of allBooks, and its first chapter is selected
            // below.
            bookNumber = String.valueOf(allBooks.get(bookIndex + 1).getBookNumber());
            setColoredText(allBooks.get(bookIndex + 1).getBookTitle(), bookText);
            bookId = String.valueOf(allBooks.get(bookIndex + 1).getChapterCount());
            loadChapters(allBooks.get(bookIndex + 1).getVerseCount());
            chapterNumber = chapters.get(0).getCount();
            setColoredText(chapterNumber, chapterText);
            loadVerses();
        }

    }
    private void goPrevious(int chapterIndex, int bookIndex, View v) {
        loadingContainer.setVisibility(View.VISIBLE);
        // The wrap test below compares chapterIndex with the first chapter's number minus one.
        // With a first key of "1", it matches at index 0 on the first book and jumps to the last
        // chapter of the last book.
        verseList.setVisibility(View.GONE);

        // If already at first book AND first chapter -> start from last book last chapter
        if (bookNumber.equals(String.valueOf(allBooks.get(0).getBookNumber())) && chapterIndex == Integer.parseInt(chapters.get(0).getCount()) - 1) {
            resetVerseOnLoad = true;
            bookNumber = String.valueOf(allBooks.get(allBooks.size() - 1).getBookNumber());
            setColoredText(allBooks.get(allBooks.size() - 1).getBookTitle(), bookText);
            bookId = String.valueOf(allBooks.get(allBooks.size() - 1).getChapterCount());
            loadChapters(allBooks.get(allBooks.size() - 1).getVerseCount());
            chapterNumber = chapters.get(chapters.size() - 1).getCount();
            setColoredText(chapterNumber, chapterText);
            loadVerses();
        } else if (chapterIndex > 0) {
            // Normal previous chapter
            resetVerseOnLoad = true;
            // Steps back one chapter key within the same book.
            chapterNumber = chapters.get(chapterIndex - 1).getCount();
            setColoredText(chapterNumber, chapterText);
            loadVerses();
        } else {
            // Move to previous book -> last chapter
            resetVerseOnLoad = true;
            bookNumber = String.valueOf(allBooks.get(bookIndex - 1).getBookNumber());
            setColoredText(allBooks.get(bookIndex - 1).getBookTitle(), bookText);
            bookId = String.valueOf(allBooks.get(bookIndex - 1).getChapterCount());
            loadChapters(allBooks.get(bookIndex - 1).getVerseCount());
            // Entering the previous book opens its last chapter, so reading backwards continues
            // without a gap.
            chapterNumber = chapters.get(chapters.size() - 1).getCount();
            setColoredText(chapterNumber, chapterText);
            loadVerses();
        }

    }

    /* =========================================================
       APPLY SELECTIONS
       ========================================================= */
    private void applyBookSelection(String name, String number, String id, JSONObject chapterJson) {
        // Called by the book picker with the chosen book's title, number, id and chapter JSON. The
        // loader covers the list until loadVerses finishes.
        loadingContainer.setVisibility(View.VISIBLE);
        verseList.setVisibility(View.GONE);
        resetVerseOnLoad = true;
        setColoredText(name, bookText);
        bookNumber = number;
        this.bookId = id;
        loadChapters(chapterJson);
        // The first chapter is selected only when a chapter was already set. Otherwise
        // chapterNumber stays null and the guard below skips the load.
        if (chapterNumber != null) {
            chapterNumber = chapters.get(0).getCount();
            setColoredText(chapterNumber, chapterText);
        }
        if (bookNumber != null && chapterNumber != null) {
            loadVerses();
        }
    }
    private void applyChapterSelection(String chapter) {
        // Changing the chapter resets the highlighted verse to the first one on load.
        resetVerseOnLoad = true;
        chapterNumber = chapter;
        setColoredText(chapter, chapterText);
        if (bookNumber != null && chapterNumber != null) {
            loadVerses();
        }
    }
    private void applyVerseSelection(String verse) {
        // resetVerseOnLoad is not set here, so loadVerses keeps this verse and marks its item as
        // checked. The whole chapter is fetched again.
        verseNumber = verse;
        setColoredText(verse, verseText);
        loadVerses();
    }

    /* =========================================================
          LOAD DATA
       ========================================================= */
    private void loadVerses() {
        // Always sends "1" as verse_number. The chosen verse only decides which item is marked
        // checked in the list.
        JsonRequestBuilder
                .create(this.getApplicationContext())
                .setUrl("https://app.example/apis/android/religion/protestan/bible_search.php")
                .addParam("book_number", bookNumber)
                .addParam("chapter_number", chapterNumber)
                .addParam("verse_number", "1")
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A result of "1" is success. Any other result shows a warning, while
                            // the loader stays visible and the list stays hidden.
                            if (json.getString("result").equals("1")) {
                                loadingContainer.setVisibility(View.GONE);
                                verseList.setVisibility(View.VISIBLE);
                                // Reads the verse data from index 1 of the "chapters" array. Its
                                // keys are verse numbers, and each value is that verse's JSON
                                // object.
                                JSONObject chapterJson = json.getJSONArray("chapters").getJSONObject(1);

                                verseItems.clear();
                                verses.clear();
                                Iterator<String> keys = chapterJson.keys();
                                while (keys.hasNext()) {
                                    verses.add(new CountObject(keys.next()));
                                }

                                // Select the first verse after a book or chapter change
                                if (resetVerseOnLoad) {
                                    // Uses the first key of the chapter, so this needs at least
                                    // one verse in the response.
                                    verseNumber = verses.get(0).getCount();
                                    setColoredText(verses.get(0).getCount(), verseText);
                                    resetVerseOnLoad = false;
                                }

                                // Runs i from 1 through length and reads index i-1, so each key in
                                // verses is visited once, in order. Only the key equal to
                                // verseNumber is marked checked.
                                for (int i = 1; i <= chapterJson.length(); i++) {
                                    // Compare verse[i-1] with current verseNumber and set checked
                                    if (verses.get(i - 1).getCount().equals(verseNumber)) {
                                        verseItems.add(new ReligionTextObject(verses.get(i - 1).getCount(), true, chapterJson.getJSONObject(verses.get(i - 1).getCount())));
                                    } else {
                                        verseItems.add(new ReligionTextObject(verses.get(i - 1).getCount(), false, chapterJson.getJSONObject(verses.get(i - 1).getCount())));
                                    }
                                }

                                adapter.notifyDataSetChanged();
                                // Rebinding after each successful load makes the buttons capture
                                // the indices of the newly loaded book and chapter.
                                bindNavigationButtons();

                            } else {
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed, and the loader remains visible.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A failed request brings the list back with its previous contents and
                        // shows a warning.
                        loadingContainer.setVisibility(View.GONE);
                        verseList.setVisibility(View.VISIBLE);
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                })
                .send();
    }
    /**
     * Replaces chapters with the keys of the given JSON. An empty object leaves chapters empty,
     * and the callers' chapters.get(0) would then throw.
     */
    private void loadChapters(JSONObject chapterJson) {
        chapters.clear();
        for (Iterator<String> it = chapterJson.keys(); it.hasNext(); ) {
            chapters.add(new CountObject(it.next()));
        }
    }
    /**
     * Selects the first book of allBooks and its first chapter, then loads that chapter with the
     * first verse chosen.
     */
    private void selectFirstBook() {
        resetVerseOnLoad = true;
        bookNumber = String.valueOf(allBooks.get(0).getBookNumber());
        setColoredText(allBooks.get(0).getBookTitle(), bookText);
        bookId = String.valueOf(allBooks.get(0).getChapterCount());
        loadChapters(allBooks.get(0).getVerseCount());
        chapterNumber = chapters.get(0).getCount();
        setColoredText(chapterNumber, chapterText);
        loadVerses();
    }

    private void bindNavigationButtons() {
        // Looks up the chapter index from the displayed chapter text, which setColoredText keeps
        // equal to chapterNumber. Both indices are copied into the lambdas and stay fixed until
        // the next successful load rebinds them.
        int chapterIndex = indexOfChapter(chapterText.getText().toString());
        int bookIndex = indexOfBook(bookNumber);
        nextButton.setOnClickListener(v -> goNext(chapterIndex, bookIndex, v));
        previousButton.setOnClickListener(v -> goPrevious(chapterIndex, bookIndex, v));
    }
    private void setColoredText(String text, TextView textView) {
        textView.setText(text);
        // Each call picks the text color from the current theme setting, so re-setting a label
        // also refreshes its color.
        if (!themeManager.isDarkMode()) {
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_primary_dark));
        } else {
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_primary_light));
        }
    }

    private void showBookPicker() {
        BibleChooserSheet.create(getApplicationContext())
                .setTestaments(oldTestamentBooks, newTestamentBooks)
                .setListener(
                        (name, number, id, chapterJson) ->
                                applyBookSelection(name, number, id, chapterJson))
                .showIn(getSupportFragmentManager());
    }
    private void showChapterPicker() {
        // bookId is set by selectFirstBook, by the navigation methods and by applyBookSelection.
        // Before any of these runs, a tap on the chapter area does nothing.
        if (bookId != null && !bookId.isEmpty()) {
            ChapterChooserSheet.create(getApplicationContext())
                    .setChapters(chapters)
                    .setListener(this::applyChapterSelection)
                    .showIn(getSupportFragmentManager());
        }
    }
    private void showVersePicker() {
        // verses is a final, initialised list, so the picker opens even before a chapter has
        // loaded, with an empty list.
        if (verses != null) {
            VerseChooserSheet.create(getApplicationContext())
                    .setVerses(verses)
                    .setListener(this::applyVerseSelection)
                    .showIn(getSupportFragmentManager());
        }
    }
    private void init() {
        JsonRequestBuilder
                .create(this.getApplicationContext())
                .setUrl("https://app.example/apis/android/religion/protestan/bible_init.php")
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Both arrays sit under "bible_data". A missing key throws
                            // JSONException, which leaves all lists as they were before.
                            JSONArray oldTestamentArray = json.getJSONObject("bible_data").getJSONArray("perjanjian_lama");
                            JSONArray newTestamentArray = json.getJSONObject("bible_data").getJSONArray("perjanjian_baru");

                            // Perjanjian lama
                            oldTestamentBooks.clear();
                            for (int i = 0; i < oldTestamentArray.length(); i++) {
                                JSONObject chapterJson = oldTestamentArray.getJSONObject(i);
                                oldTestamentBooks.add(new BibleObject(getApplicationContext(), chapterJson));
                            }

                            // Perjanjian Baru
                            newTestamentBooks.clear();
                            for (int i = 0; i < newTestamentArray.length(); i++) {
                                JSONObject chapterJson = newTestamentArray.getJSONObject(i);
                                newTestamentBooks.add(new BibleObject(getApplicationContext(), chapterJson));
                            }
                            // Rebuilt as the first testament followed by the second, so indices in
                            // allBooks follow reading order across both.
                            allBooks.clear();
                            allBooks.addAll(oldTestamentBooks);
                            allBooks.addAll(newTestamentBooks);

                            if (firstLoad) {
                                firstLoad = false;
                                selectFirstBook();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError error) {
                        // No retry happens here. A later tap on the book area calls init again
                        // while allBooks is empty.
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                })
                .send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_bible);

        ImageView actionBack = findViewById(R.id.actionBarBack);
        LinearLayout clickAreaBook = findViewById(R.id.clickAreaBook);
        LinearLayout clickAreaChapter = findViewById(R.id.clickAreaChapter);
        LinearLayout clickAreaVerse = findViewById(R.id.clickAreaVerse);

        loadingContainer = findViewById(R.id.loadingContainer);
        bookText = findViewById(R.id.displayBook);
        verseText = findViewById(R.id.displayVerse);
        chapterText = findViewById(R.id.displayChapter);
        verseList = findViewById(R.id.recyclerView);
        previousButton = findViewById(R.id.floatingActionButtonPrevious);
        nextButton = findViewById(R.id.floatingActionButtonNext);

        actionBack.setOnClickListener(this::onBackClick);

        // init's response handler uses adapter, which is created at the end of this method.
        init();
        setupScrollListener();

        clickAreaBook.setOnClickListener(this::onBookClick);
        clickAreaChapter.setOnClickListener(this::onChapterClick);
        clickAreaVerse.setOnClickListener(this::onVerseClick);

        // The adapter is bound to verseItems, which loadVerses refills before calling
        // notifyDataSetChanged.
        adapter = new BibleVerseAdapter(getApplicationContext(), verseItems);
        verseList.setAdapter(adapter);
    }
}
