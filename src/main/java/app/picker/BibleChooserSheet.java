/*
 * Shows a bottom sheet listing Bible books in two or three scrollable sections and reports the
 * tapped book to a caller-supplied listener. Callers build it with create, pass the book lists
 * through one of the two testament setters, set the listener, then call showIn. setupDialog reads
 * those fields when the dialog is built, so the setters must run first. Each section gets its own
 * BibleAdapter, and every adapter forwards a tap to the same listener and then dismisses the
 * sheet. The third section appears only when setTestamentsWithDeuterokanonika was the last setter
 * used.
 */
package app.picker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Religion.Object.BibleObject;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import religion.list.BibleAdapter;

public class BibleChooserSheet extends BottomSheetDialogFragment {

    // VARIABLES
    private Context context;
    /**
     * Decides in setupDialog whether the third section is shown and its adapter built; only
     * setTestamentsWithDeuterokanonika sets it to true.
     */
    private Boolean includeDeuterokanonika = false;
    /**
     * These lists start empty, so a sheet shown without a setter call still builds adapters, over
     * empty data.
     */
    private ArrayList<BibleObject> oldTestamentBooks = new ArrayList<>();
    private ArrayList<BibleObject> newTestamentBooks = new ArrayList<>();
    private ArrayList<BibleObject> deuterokanonikaBooks = new ArrayList<>();
    private BibleSelectListener listener;

    /**
     * Built in setupDialog; the third adapter stays null unless the third section is enabled.
     */
    private BibleAdapter oldTestamentAdapter;
    private BibleAdapter newTestamentAdapter;
    private BibleAdapter deuterokanonikaAdapter;

    // VIEWS
    private LinearLayout oldTestamentLayout;
    private LinearLayout newTestamentLayout;
    private LinearLayout deuterokanonikaLayout;
    private RecyclerView oldTestamentList;
    private RecyclerView newTestamentList;
    private RecyclerView deuterokanonikaList;

    // USERPREFS
    private UserPrefs themeHelper;

    // CONSTRUCTOR
    public BibleChooserSheet() {

    }

    /**
     * The context given here is what setupDialog passes to the adapters and UserPrefs; the
     * no-argument constructor leaves it unset.
     */
    public BibleChooserSheet(Context context) {
        this.context = context;
    }

    // FACTORY
    public static BibleChooserSheet create(Context context) {
        return new BibleChooserSheet(context);
    }


    // METHODS
    public void showIn(FragmentManager fm) {
        show(fm, getTag());
    }


    // SETTERS
    public BibleChooserSheet setTestaments(ArrayList<BibleObject> oldTestamentBooks, ArrayList<BibleObject> newTestamentBooks) {
        // Resetting the flag means an earlier three-section call on the same instance does not
        // keep the third section visible; the old third list is kept but not shown.
        this.includeDeuterokanonika = false;
        this.oldTestamentBooks = oldTestamentBooks;
        this.newTestamentBooks = newTestamentBooks;
        return this;
    }

    public BibleChooserSheet setTestamentsWithDeuterokanonika(ArrayList<BibleObject> oldTestamentBooks, ArrayList<BibleObject> newTestamentBooks, ArrayList<BibleObject> deuterokanonikaBooks) {
        this.includeDeuterokanonika = true;
        this.oldTestamentBooks = oldTestamentBooks;
        this.newTestamentBooks = newTestamentBooks;
        this.deuterokanonikaBooks = deuterokanonikaBooks;
        return this;
    }

    public BibleChooserSheet setListener(BibleSelectListener listener) {
        this.listener = listener;
        return this;
    }

    // INTERFACE FOR LISTENER
    public interface BibleSelectListener {
        /**
         * Receives the book name, its id, the highest chapter as a string and the per-chapter
         * count data, exactly as the adapter passed them.
         */
        void onBibleSelected(String book, String bookId, String maxChapter, JSONObject chapterCount);
    }



    /**
     * Runs when the dialog is created, so the lists and the flag must already be set through the
     * setters.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int i) {
        View v = View.inflate(getContext(), R.layout.bs_choose_bible, null);
        dialog.setContentView(v);
        ((View) v.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // VIEWS INITIALIZATION
        oldTestamentLayout = v.findViewById(R.id.oldTestamentContainer);
        newTestamentLayout = v.findViewById(R.id.newTestamentContainer);
        deuterokanonikaLayout = v.findViewById(R.id.deuterokanonikaContainer);
        oldTestamentList = v.findViewById(R.id.recyclerViewOldTestament);
        newTestamentList = v.findViewById(R.id.recyclerViewNewTestament);
        deuterokanonikaList = v.findViewById(R.id.recyclerViewDeuterokanonika);



        // USERPREFS INITIALIZATION
        themeHelper = new UserPrefs(context);

        // ADAPTERS
        this.oldTestamentAdapter = new BibleAdapter(context, oldTestamentBooks, new    BibleAdapter.BibleClickListener() {
            @Override
            public void onBibleClick(String book, String bookId, String maxChapter, JSONObject chapterCount) {
                // Forwards the tap and then dismisses, so one selection closes the sheet; the
                // listener field is called directly, so setListener is needed before any tap.
                listener.onBibleSelected(book, bookId, maxChapter, chapterCount);
                dismiss();
            }
        });

        this.newTestamentAdapter = new BibleAdapter(context, newTestamentBooks, new    BibleAdapter.BibleClickListener() {
            @Override
            public void onBibleClick(String book, String bookId, String maxChapter, JSONObject chapterCount) {
                listener.onBibleSelected(book, bookId, maxChapter, chapterCount);
                dismiss();
            }
        });

        // ASSIGN ADAPTERS TO RECYCLERVIEW
        oldTestamentList.setAdapter(oldTestamentAdapter);
        newTestamentList.setAdapter(newTestamentAdapter);

        // GONE removes the whole third container from the layout, its heading included, not just
        // its list.
        if (!includeDeuterokanonika) {
            deuterokanonikaLayout.setVisibility(View.GONE);
        } else {
            deuterokanonikaLayout.setVisibility(View.VISIBLE);
            deuterokanonikaAdapter = new BibleAdapter(context, deuterokanonikaBooks, new    BibleAdapter.BibleClickListener() {
                @Override
                public void onBibleClick(String book, String bookId,String maxChapter, JSONObject chapterCount) {
                    listener.onBibleSelected(book, bookId, maxChapter, chapterCount);
                    dismiss();
                }
            });
            deuterokanonikaList.setAdapter(deuterokanonikaAdapter);

        }

    }
}
