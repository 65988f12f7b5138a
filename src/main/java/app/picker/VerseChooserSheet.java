/*
 * Shows a bottom sheet listing verse numbers and hands the tapped one to a listener before
 * closing. It uses ChapterListAdapter for the list, with the verses field as its data. setVerses
 * and setListener must run before setupDialog builds the adapter.
 */
package app.picker;

import religion.adapter.ChapterListAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Religion.Object.CountObject;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class VerseChooserSheet extends BottomSheetDialogFragment {

    // VARIABLES
    private Context context;

    /**
     * Empty by default, so a sheet recreated without setVerses shows no entries.
     */
    private ArrayList<CountObject> verses = new ArrayList<>();

    private VerseSelectListener listener;


    /**
     * Built once per setupDialog over whatever verses held at that time; later setVerses calls do
     * not reach it.
     */
    private ChapterListAdapter verseAdapter;

    // VIEWS
    private RecyclerView verseList;

    // USERPREFS
    private UserPrefs themeHelper;

    // CONSTRUCTOR
    public VerseChooserSheet() {

    }

    /**
     * USE create(Context). WITH THE NO-ARGUMENT CONSTRUCTOR, setupDialog TAKES THE CONTEXT FROM
     * getContext() FOR THE ADAPTER AND USERPREFS.
     */
    public VerseChooserSheet(Context context) {
        this.context = context;
    }

    // FACTORY
    public static VerseChooserSheet create(Context context) {
        return new VerseChooserSheet(context);
    }


    // METHODS
    public void showIn(FragmentManager fm) {
        // The tag passed is whatever getTag() returns here, which is null until the fragment has
        // been added.
        show(fm, getTag());
    }


    // SETTERS
    public VerseChooserSheet setVerses(ArrayList<CountObject> verses) {
        this.verses = verses;
        return this;
    }

    public VerseChooserSheet setListener(VerseSelectListener listener) {
        this.listener = listener;
        return this;
    }

    // INTERFACE FOR LISTENER
    public interface VerseSelectListener {
        void onVerseSelected(String verse);
    }



    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int i) {
        // Inflated with getContext(), the host's context, which may differ from the context field.
        View v = View.inflate(getContext(), R.layout.bs_choose_verse, null);
        dialog.setContentView(v);

        ((View) v.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));


        // INITIALIZE VIEWS
        verseList = (RecyclerView) v.findViewById(R.id.recyclerViewVerse);

        // USERPREFS INITIALIZATION
        if (context == null) {
            // Stored back into the field so the adapter below gets the same fallback context as
            // UserPrefs.
            context = getContext();
        }
        themeHelper = new UserPrefs(context);

        // INITIALIZE ADAPTER
        verseAdapter = new ChapterListAdapter(context, verses, new ChapterListAdapter.ChapterListClickListener() {
            @Override
            public void onChapterListClick(String chapterList) {
                // THE ADAPTER'S chapterList ARGUMENT IS THE VERSE STRING. THE LISTENER IS CALLED
                // ONLY WHEN SET, SINCE A RECREATED SHEET HAS NONE.
                if (listener != null) {
                    listener.onVerseSelected(chapterList);
                }
                // Dismisses even when no listener is set, so a tap always closes the sheet.
                dismiss();
            }
        });
        verseList.setAdapter(verseAdapter);
    }
}
