/*
 * Shows chapter numbers as tappable rows and reports the tapped chapter's count string to the
 * listener given at construction. The list is the caller's own, kept by reference. Each bind sets
 * a fresh click listener that captures that row's item, so a recycled row reports the chapter it
 * now shows.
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

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

    private final Context context;
    private ArrayList<CountObject> chapters = new ArrayList<>();
    private final ChapterClickListener listener;

    public ChapterAdapter(Context context, ArrayList<CountObject> chapters, ChapterClickListener listener) {
        this.context = context;
        this.chapters = chapters;
        this.listener = listener;
    }

    public interface ChapterClickListener {
        void onChapterClick(String chapter);
    }

    /**
     * The view argument is not used; the listener receives the chapter's count string alone.
     */
    private void onItemClick(CountObject chapter, View view) {
        listener.onChapterClick(chapter.getCount());
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        CountObject chapter = chapters.get(position);
        // The count is the same string the listener receives on a tap, so the row shows exactly
        // what a tap reports.
        holder.chapterView.setText(chapter.getCount());
        holder.itemView.setOnClickListener((v) -> onItemClick(chapter, v));
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout as ChapterListAdapter, so both lists look alike.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_select_bible_chapter_verse, parent, false);
        return new ChapterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {

        TextView chapterView;

        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);
            chapterView = itemView.findViewById(R.id.displayChapter);
        }
    }
}
