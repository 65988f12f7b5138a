/*
 * Shows one Bible chapter at a time, fetched from a web service, with sheets for picking the book,
 * chapter and verse, and floating buttons for the next and previous chapter. init loads the book
 * list into the three testament lists and allBooks, and its first success calls resetToFirstBook.
 * Every move sets bookNumber and chapterNumber, rebuilds chapters when the book changes, and calls
 * loadVerses. loadVerses refills verses and verseItems, flags the selected verse and rebinds the
 * buttons. selectFirstVerse is set before a move so that the reply which follows chooses the
 * chapter's first verse.
 */
package com.daltetec.sestyc.Activities.Religion.Catholic;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import religion.adapter.BibleVerseAdapter;

public class CatholicBibleActivity extends AppCompatActivity {
    private RelativeLayout loadingContainer;
    private RecyclerView recyclerView;
    private BibleVerseAdapter versesAdapter;
    private TextView bookDisplay, chapterDisplay, verseDisplay;
    private FloatingActionButton nextButton, previousButton;


    /**
     * The current book, chapter and verse are kept as strings, as the server and the pickers use
     * them. bookNumber is parsed with Integer.parseInt in findBookIndex, so it must hold digits.
     * bookAbbreviation takes each book's getChapterCount value, and showChapterDialog opens only
     * once it is non-empty.
     */
    String bookNumber, chapterNumber, verseNumber, bookAbbreviation;
    /**
     * init fills these lists from the three arrays of "bible_data". allBooks joins them in old,
     * new, deuterocanon order, and its list index is what the next and previous buttons step
     * through.
     */
    private final ArrayList<BibleObject> oldTestamentBooks = new ArrayList<>();
    private final ArrayList<BibleObject> newTestamentBooks = new ArrayList<>();
    private final ArrayList<BibleObject> deuterocanonBooks = new ArrayList<>();
    private final ArrayList<BibleObject> allBooks = new ArrayList<>();
    /**
     * chapters holds the keys of the current book's getVerseCount object, in iteration order.
     * verses holds the keys of the last loaded chapter. verseItems is the adapter's backing list
     * and is cleared and refilled in place on each load.
     */
    private final ArrayList<CountObject> chapters = new ArrayList<>();
    private final ArrayList<CountObject> verses = new ArrayList<>();
    private final ArrayList<ReligionTextObject> verseItems = new ArrayList<>();

    /**
     * initialLoad lets only the first successful init jump to the first book. selectFirstVerse is
     * set before each new chapter request; the next successful loadVerses then picks the chapter's
     * first verse and clears it. A pick from the verse sheet leaves it false, so the chosen verse
     * stays marked.
     */
    private boolean initialLoad = true, selectFirstVerse = false;


    /**
     * Read on every setLocalizedText call to choose the text colour.
     */
    private final UserPrefs themeHelper = new UserPrefs(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_bible);


        ImageView backButton = findViewById(R.id.actionBarBack);
        LinearLayout areaBook = findViewById(R.id.clickAreaBook);
        LinearLayout areaChapter = findViewById(R.id.clickAreaChapter);
        LinearLayout areaVerse = findViewById(R.id.clickAreaVerse);

        loadingContainer = findViewById(R.id.loadingContainer);

        bookDisplay = findViewById(R.id.displayBook);
        verseDisplay = findViewById(R.id.displayVerse);
        chapterDisplay = findViewById(R.id.displayChapter);
        recyclerView = findViewById(R.id.recyclerView);
        previousButton = findViewById(R.id.floatingActionButtonPrevious);
        nextButton = findViewById(R.id.floatingActionButtonNext);

        backButton.setOnClickListener(this::onBackClicked);

        // init starts the book-list request; its first successful reply calls resetToFirstBook,
        // which requests the first chapter.
        init();
        setupScrollListener();

        areaBook.setOnClickListener(this::onBookClicked);
        areaChapter.setOnClickListener(this::onChapterClicked);
        areaVerse.setOnClickListener(this::onVerseClicked);

        versesAdapter = new BibleVerseAdapter(getApplicationContext(), verseItems);
        recyclerView.setAdapter(versesAdapter);
    }

    private void setupScrollListener() {
        // Hides both floating buttons while the list scrolls down and shows them on any upward
        // scroll. Each branch acts only when both buttons share the same state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Scrolling down - hide buttons
                    if (nextButton.isShown() && previousButton.isShown()) {
                        nextButton.hide();
                        previousButton.hide();
                    }
                } else if (dy < 0) {
                    // Scrolling up - show buttons
                    if (!nextButton.isShown() && !previousButton.isShown()) {
                        nextButton.show();
                        previousButton.show();
                    }
                }
            }
        });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    // With no books yet (the first load failed), a tap on the book asks for them again.
    private void onBookClicked (View view) { if (allBooks.isEmpty()) init(); else showBookDialog(); }
    /**
     * The chapter sheet lists the current book's chapters, and the verse sheet lists the verses of
     * the last loaded chapter.
     */
    private void onChapterClicked (View view) { showChapterDialog(); }
    private void onVerseClicked (View view) { showVerseDialog(); }

    /**
     * Moves one chapter forward using the indexes captured by setNavigationListeners at the last
     * successful load. Inside a book it takes chapters[activeChapterIndex + 1]: index 2 of 10
     * chapters gives the chapter at index 3. On the last chapter it moves to
     * allBooks[activeBookIndex + 1] and that book's first chapter.
     */
    private void onNextClicked (int activeChapterIndex, int activeBookIndex, View view) {
        // The loader stays up until loadVerses gets a reply, and a result other than "1" leaves it
        // showing.
        loadingContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Wraps to the first book when bookNumber equals the number of books as text and the last
        // chapter is active. For example, with 5 books, bookNumber "5" on its last chapter goes to
        // allBooks[0], chapter one.
        if (bookNumber.equals(String.valueOf(allBooks.size())) && activeChapterIndex == chapters.size() -1) {
            selectFirstVerse = true;
            bookNumber = String.valueOf(allBooks.get(0).getBookNumber());
            setLocalizedText(allBooks.get(0).getBookTitle(), bookDisplay);
            bookAbbreviation = String.valueOf(allBooks.get(0).getChapterCount());
            // loadChapters must run before chapters.get(0), because it replaces the list with the
            // new book's chapter keys.
            loadChapters(allBooks.get(0).getVerseCount());
            chapterNumber = chapters.get(0).getCount();
            setLocalizedText(chapterNumber, chapterDisplay);
            loadVerses();
        } else {
            if (activeChapterIndex < chapters.size() -1) {
                selectFirstVerse = true;
                chapterNumber = chapters.get(activeChapterIndex + 1).getCount();
                setLocalizedText(chapterNumber, chapterDisplay);
                loadVerses();
            } else {
                selectFirstVerse = true;
                bookNumber = String.valueOf(allBooks.get(activeBookIndex + 1).getBookNumber());
                setLocalizedText(allBooks.get(activeBookIndex + 1).getBookTitle(), bookDisplay);
                bookAbbreviation = String.valueOf(allBooks.get(activeBookIndex + 1).getChapterCount());
                loadChapters(allBooks.get(activeBookIndex + 1).getVerseCount());
                chapterNumber = chapters.get(0).getCount();
                setLocalizedText(chapterNumber, chapterDisplay);
                loadVerses();
            }
        }
    }

    /**
     * Mirrors onNextClicked: it steps to the previous chapter, or to the last chapter of the
     * previous book, with the same captured indexes.
     */
    private void onPreviousClicked (int activeChapterIndex, int activeBookIndex, View view) {
        loadingContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Wraps to the last book's last chapter when bookNumber matches the first book and the
        // active index equals the first chapter's number minus one. That index is 0 when chapters
        // start at "1".
        if (bookNumber.equals(String.valueOf(allBooks.get(0).getBookNumber())) && activeChapterIndex == Integer.parseInt(chapters.get(0).getCount()) - 1) {
            selectFirstVerse = true;
            bookNumber = String.valueOf(allBooks.get(allBooks.size() - 1).getBookNumber());
            setLocalizedText(allBooks.get(allBooks.size() - 1).getBookTitle(), bookDisplay);
            bookAbbreviation = String.valueOf(allBooks.get(allBooks.size() - 1).getChapterCount());
            loadChapters(allBooks.get(allBooks.size() - 1).getVerseCount());
            chapterNumber = chapters.get(chapters.size() - 1).getCount();
            setLocalizedText(chapterNumber, chapterDisplay);
            loadVerses();
        } else {
            if (activeChapterIndex > 0) {
                selectFirstVerse = true;
                chapterNumber = chapters.get(activeChapterIndex - 1).getCount();
                setLocalizedText(chapterNumber, chapterDisplay);
                loadVerses();
            } else {
                selectFirstVerse = true;
                bookNumber = String.valueOf(allBooks.get(activeBookIndex - 1).getBookNumber());
                setLocalizedText(allBooks.get(activeBookIndex - 1).getBookTitle(), bookDisplay);
                bookAbbreviation = String.valueOf(allBooks.get(activeBookIndex - 1).getChapterCount());
                loadChapters(allBooks.get(activeBookIndex - 1).getVerseCount());
                chapterNumber = chapters.get(chapters.size() - 1).getCount();
                setLocalizedText(chapterNumber, chapterDisplay);
                loadVerses();
            }
        }
    }

    /**
     * Returns the position in allBooks whose book number equals bookNumber parsed as an int. With
     * several matches the last one wins, and with none it returns 0, so navigation then acts as if
     * the first book were open. A non-numeric bookNumber throws NumberFormatException.
     */
    private int findBookIndex(String bookNumber){
        int index = 0;
        for (int i = 0; i < allBooks.size(); i++) {
            if (allBooks.get(i).getBookNumber() == Integer.parseInt(bookNumber)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Does the same scan over chapters by exact string match of the key; the last match wins and
     * no match gives 0.
     */
    private int findChapterIndex(String chapter) {
        int index = 0;
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getCount().equals(chapter)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Handles a pick from the book sheet. It shows the book and replaces chapters from the JSON
     * object the sheet passes. When a chapter was already set, it moves to the book's first
     * chapter and loads it at its first verse; before any chapter is set, nothing is requested.
     */
    private void onVerseSelected(String bookTitle, String bookNumber, String bookAbbr, JSONObject verses) {
        loadingContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        selectFirstVerse = true;

        setLocalizedText(bookTitle, bookDisplay);
        this.bookNumber = bookNumber;
        bookAbbreviation = bookAbbr;
        loadChapters(verses);

        if (chapterNumber != null) {
            chapterNumber = chapters.get(0).getCount();
            setLocalizedText(chapterNumber, chapterDisplay);
        }

        if (this.bookNumber != null && chapterNumber != null) {
            loadVerses();
        }
    }

    /**
     * Despite its name, handles a pick from the chapter sheet: it keeps the current book and loads
     * the chosen chapter, opening at its first verse.
     */
    private void onBookSelected(String chapter) {
        loadingContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        selectFirstVerse = true;

        chapterNumber = chapter;
        setLocalizedText(chapter, chapterDisplay);

        if (this.bookNumber != null && this.chapterNumber != null) {
            loadVerses();
        }
    }

    /**
     * Marks the chosen verse by reloading the whole chapter. selectFirstVerse is normally false
     * here, so loadVerses keeps this verseNumber and flags its item.
     */
    private void onVerseNumberSelected(String verse) {
        verseNumber = verse;
        setLocalizedText(verse, verseDisplay);
        
        loadVerses();
    }

    /**
     * Requests the current book and chapter. verse_number is always sent as "1"; the chosen verse
     * is marked on the client instead.
     */
    private void loadVerses() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/religion/catholic/bible_search.php")
                .addParam("book_number", bookNumber)
                .addParam("chapter_number", chapterNumber)
                .addParam("verse_number", "1")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String result) {
                        try {
                            JSONObject jsonResponse = new JSONObject(result);
                            String response = jsonResponse.getString("result");

                            if (response.equals("1")) {
                                loadingContainer.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                // The verses come from the second element of the "chapters" array.
                                // It is an object keyed by verse number, whose values are JSON
                                // objects handed to ReligionTextObject.
                                JSONArray jsonArray = jsonResponse.getJSONArray("chapters");
                                JSONObject chapterContent = jsonArray.getJSONObject(1);

                                verseItems.clear();
                                verses.clear();

                                // Verse order follows the key order of chapterContent, and
                                // verses.get(0) below is whichever key comes first.
                                Iterator<String> verseKeys = chapterContent.keys();
                                while (verseKeys.hasNext()) {
                                    String verse = verseKeys.next();
                                    CountObject verseItem = new CountObject(verse);
                                    verses.add(verseItem);
                                }

                                // Runs only after a book, chapter or navigation change. The first
                                // key becomes the selected verse, and the flag is cleared so later
                                // verse picks are kept.
                                if (selectFirstVerse) {
                                    verseNumber = verses.get(0).getCount();
                                    setLocalizedText(verses.get(0).getCount(), verseDisplay);
                                    selectFirstVerse = false;
                                }

                                // Builds one item per verse in key order and flags only the key
                                // equal to verseNumber. With keys "1" to "20" and verseNumber "7",
                                // only the seventh item is flagged; if verseNumber matches no key,
                                // no item is flagged.
                                for (int i = 1; i <= chapterContent.length(); i++) {
                                    if (verses.get(i - 1).getCount().equals(verseNumber)) {
                                        ReligionTextObject verseText = new ReligionTextObject(verses.get(i - 1).getCount(), true, chapterContent.getJSONObject(verses.get(i - 1).getCount()));
                                        verseItems.add(verseText);
                                    } else {
                                        ReligionTextObject verseText = new ReligionTextObject(verses.get(i - 1).getCount(), false, chapterContent.getJSONObject(verses.get(i - 1).getCount()));
                                        verseItems.add(verseText);
                                    }
                                }

                                versesAdapter.notifyDataSetChanged();
                                // Rebinding after each success makes the buttons step from the
                                // chapter just shown; before the first success they have no click
                                // handler.
                                setNavigationListeners();
                            } else {
                                // The loader is left visible here, with the list hidden.
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        } catch (JSONException ignored) {
                            ignored.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A failed request shows the list again with its previous items.
                        loadingContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        CustomToast2.showToast(context, getString(R.string.unstable_connection_message));
                    }
                })
                .send();
    }

    /**
     * Replaces chapters with the keys of data in iteration order; the values are not read, and an
     * empty object leaves chapters empty.
     */
    private void loadChapters(JSONObject data) {
        chapters.clear();
        Iterator<String> chapterKeys = data.keys();
        while (chapterKeys.hasNext()) {
            String chapter = chapterKeys.next();
            CountObject chapterItem = new CountObject(chapter);
            chapters.add(chapterItem);
        }
    }

    /**
     * Opens the first book of allBooks at its first chapter and first verse. allBooks must already
     * be filled, so this runs only from init after the lists are rebuilt.
     */
    private void resetToFirstBook() {
        selectFirstVerse = true;

        bookNumber = String.valueOf(allBooks.get(0).getBookNumber());
        setLocalizedText(allBooks.get(0).getBookTitle(), bookDisplay);
        bookAbbreviation = String.valueOf(allBooks.get(0).getChapterCount());
        loadChapters(allBooks.get(0).getVerseCount());
        chapterNumber = chapters.get(0).getCount();
        setLocalizedText(chapterNumber, chapterDisplay);
        loadVerses();
    }

    private void setNavigationListeners() {
        // The chapter index comes from the displayed chapter text, so the display must hold the
        // key exactly as it appears in chapters. Both indexes are captured now and stay fixed
        // until the next successful load.
        int activeChapterIndex = findChapterIndex(chapterDisplay.getText().toString());
        int activeBookIndex = findBookIndex(bookNumber);

        nextButton.setOnClickListener(v -> onNextClicked(activeChapterIndex, activeBookIndex, v));
        previousButton.setOnClickListener(v -> onPreviousClicked(activeChapterIndex, activeBookIndex, v));
    }

    /**
     * Sets the text and picks its colour from the theme: font_primary_dark when dark mode is off,
     * font_primary_light when it is on.
     */
    private void setLocalizedText(String text, TextView view) {
        view.setText(text);

        if (!themeHelper.isDarkMode()) {
            view.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_primary_dark));
        } else {
            view.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_primary_light));
        }
    }

    /**
     * The four values the sheet passes go to onVerseSelected, whose JSON object supplies the new
     * chapter keys.
     */
    private void showBookDialog() {
        BibleChooserSheet
                .create(getApplicationContext())
                .setTestamentsWithDeuterokanonika(oldTestamentBooks, newTestamentBooks, deuterocanonBooks)
                .setListener((bookTitle, bookNumber, bookAbbr, verses) -> onVerseSelected(bookTitle, bookNumber, bookAbbr, verses))
                .showIn(getSupportFragmentManager());
    }

    private void showChapterDialog() {
        // Opens only once a book has been set, since bookAbbreviation stays null until then.
        if (bookAbbreviation != null && !bookAbbreviation.isEmpty()) {
            ChapterChooserSheet
                    .create(getApplicationContext())
                    .setChapters(chapters)
                    .setListener(chapter -> onBookSelected(chapter))
                    .showIn(getSupportFragmentManager());
        }
    }

    private void showVerseDialog() {
        // Before the first chapter loads, the sheet receives an empty list.
        if (verses != null) {
            VerseChooserSheet
                    .create(getApplicationContext())
                    .setVerses(verses)
                    .setListener(verse -> onVerseNumberSelected(verse))
                    .showIn(getSupportFragmentManager());
        }
    }

    /**
     * Rebuilds the three testament lists and allBooks from "bible_data". Only the first successful
     * reply jumps to the first book. A parse failure is only logged, and a network error shows a
     * toast; a tap on the book then asks again.
     */
    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/religion/catholic/bible_init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        try {
                            JSONObject jsonResponse = new JSONObject(result);
                            JSONArray oldTestament = jsonResponse.getJSONObject("bible_data").getJSONArray("perjanjian_lama");
                            JSONArray newTestament = jsonResponse.getJSONObject("bible_data").getJSONArray("perjanjian_baru");
                            JSONArray deuterocanon = jsonResponse.getJSONObject("bible_data").getJSONArray("deuterokanonika");

                            // Each list is cleared just before its own refill, after all three
                            // arrays have been read.
                            oldTestamentBooks.clear();
                            for (int i = 0; i < oldTestament.length(); i ++) {
                                oldTestamentBooks.add(new BibleObject(getApplicationContext(), oldTestament.getJSONObject(i)));
                            }

                            newTestamentBooks.clear();
                            for (int i = 0; i < newTestament.length(); i ++) {
                                newTestamentBooks.add(new BibleObject(getApplicationContext(), newTestament.getJSONObject(i)));
                            }

                            deuterocanonBooks.clear();
                            for (int i = 0; i < deuterocanon.length(); i ++) {
                                deuterocanonBooks.add(new BibleObject(getApplicationContext(), deuterocanon.getJSONObject(i)));
                            }

                            allBooks.clear();
                            allBooks.addAll(oldTestamentBooks);
                            allBooks.addAll(newTestamentBooks);
                            allBooks.addAll(deuterocanonBooks);

                            // initialLoad stays true after a failed first attempt, so a retry from
                            // the book area also opens the first book. Later successes only
                            // refresh the lists and keep the current position.
                            if (initialLoad) {
                                initialLoad = false;
                                resetToFirstBook();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showToast(context, getString(R.string.unstable_connection_message));
                    }
                })
                .send();
    }

}
