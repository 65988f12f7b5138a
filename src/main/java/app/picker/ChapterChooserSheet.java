/*
 * Shows a bottom sheet with a single list of chapters and hands the tapped chapter string to a
 * listener before closing. Callers chain create, setChapters and setListener, then call showIn.
 * setupDialog builds the adapter from the chapters field when the dialog is created, so the
 * setters have to run before showing.
 */
package app.picker;

import religion.adapter.ChapterAdapter;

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

public class ChapterChooserSheet extends BottomSheetDialogFragment {

    // VARIABLES
    private Context context;

    /**
     * Empty by default, so showing the sheet without setChapters produces an empty list.
     */
    private ArrayList<CountObject> chapters = new ArrayList<>();

    private ChapterSelectListener listener;

    private ChapterAdapter chapterAdapter;

    // VIEWS
    private RecyclerView chapterList;

    // USERPREFS
    private UserPrefs themeHelper;

    // CONSTRUCTOR
    public ChapterChooserSheet() {

    }

    /**
     * This context feeds the adapter and UserPrefs in setupDialog; the no-argument constructor
     * leaves it unset.
     */
    public ChapterChooserSheet(Context context) {
        this.context = context;
    }

    // FACTORY
    public static ChapterChooserSheet create(Context context) {
        return new ChapterChooserSheet(context);
    }


    // METHODS
    public void showIn(FragmentManager fm) {
        show(fm, getTag());
    }


    // SETTERS
    public ChapterChooserSheet setChapters(ArrayList<CountObject> chapters) {
        this.chapters = chapters;
        return this;
    }

    public ChapterChooserSheet setListener(ChapterSelectListener listener) {
        this.listener = listener;
        return this;
    }

    // INTERFACE FOR LISTENER
    public interface ChapterSelectListener {
        void onChapterSelected(String chapter);
    }



    /**
     * Inflates the layout into the dialog and clears the container's background, so the layout's
     * own background is what shows.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int i) {
        View v = View.inflate(getContext(), R.layout.bs_choose_chapter, null);
        dialog.setContentView(v);

        ((View) v.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // INITIALIZE VIEWS
        chapterList = v.findViewById(R.id.recyclerViewChapter);

        // USERPREFS INITIALIZATION
        themeHelper = new UserPrefs(context);

        // INITIALIZE ADAPTER
        chapterAdapter = new ChapterAdapter(context, chapters, new ChapterAdapter.ChapterClickListener() {
            @Override
            public void onChapterClick(String chapter) {
                // Passes the chapter on, then closes the sheet; setListener must have been called
                // before any tap.
                listener.onChapterSelected(chapter);
                dismiss();
            }
        });
        chapterList.setAdapter(chapterAdapter);


    }
}
