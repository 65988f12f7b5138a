package religion.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Religion.Object.BibleObject;
import com.daltetec.sestyc.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the books of one testament by title. A tap reports the book's title, its number and
 * chapter count as text, and its verse counts per chapter (the book's verse_count object).
 */
public class BibleAdapter extends RecyclerView.Adapter<BibleAdapter.BibleViewHolder> {

    private final Context context;
    /**
     * The caller's list is used directly, so the caller must notify the adapter after changing it.
     */
    private final ArrayList<BibleObject> books;
    private final BibleClickListener listener;

    public BibleAdapter(Context context, ArrayList<BibleObject> books, BibleClickListener listener) {
        this.context = context;
        this.books = books;
        this.listener = listener;
    }

    public interface BibleClickListener {
        void onBibleClick(String book, String bookId, String maxChapter, JSONObject chapterCount);
    }

    private void onItemClick(BibleObject book, View view) {
        listener.onBibleClick(book.getBookTitle(), String.valueOf(book.getBookNumber()),
                String.valueOf(book.getChapterCount()), book.getVerseCount());
    }

    @Override
    public void onBindViewHolder(@NonNull BibleViewHolder holder, int position) {
        BibleObject book = books.get(position);
        holder.titleView.setText(book.getBookTitle());
        // A new listener is set on every bind so a recycled row reports the book it now shows.
        holder.itemView.setOnClickListener((v) -> onItemClick(book, v));
    }

    @NonNull
    @Override
    public BibleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_select_bible_book, parent, false);
        return new BibleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public class BibleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public BibleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.bookTitle);
        }
    }
}
