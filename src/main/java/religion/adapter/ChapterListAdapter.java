/*
 * Shows a list of chapter counts as tappable rows and passes the tapped row's count string to a
 * ChapterListClickListener. It mirrors ChapterAdapter but has its own listener interface, so a
 * screen can tell apart taps from this list and from a ChapterAdapter list. The caller's list is
 * kept by reference and read on each bind.
 */
package religion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Religion.Object.CountObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ChapterListViewHolder> {

    private final Context context;
    private ArrayList<CountObject> chapters = new ArrayList<>();
    private final ChapterListClickListener listener;

    public ChapterListAdapter(Context context, ArrayList<CountObject> chapters, ChapterListClickListener listener) {
        this.context = context;
        this.chapters = chapters;
        this.listener = listener;
    }

    public interface ChapterListClickListener {
        void onChapterListClick(String chapter);
    }

    /**
     * The view argument is not used; the listener receives the chapter's count string alone.
     */
    private void onItemClick(CountObject chapter, View view) {
        listener.onChapterListClick(chapter.getCount());
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterListViewHolder holder, int position) {
        CountObject chapter = chapters.get(position);
        // The text shown is the same count string a tap passes on, so what the user sees and what
        // the listener receives match.
        holder.chapterView.setText(chapter.getCount());
        // The listener is replaced on every bind so a recycled row reports its current item, not
        // the one it was first bound to.
        holder.itemView.setOnClickListener((v) -> onItemClick(chapter, v));
    }

    @NonNull
    @Override
    public ChapterListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the chapter/verse selection row that ChapterAdapter also uses.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_select_bible_chapter_verse, parent, false);
        return new ChapterListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public class ChapterListViewHolder extends RecyclerView.ViewHolder {

        TextView chapterView;

        public ChapterListViewHolder(@NonNull View itemView) {
            super(itemView);
            chapterView = itemView.findViewById(R.id.displayChapter);
        }
    }
}
