/*
 * Shows past search queries as rows, each with a remove button, and forwards taps to a
 * SearchHistoryListener. A row tap passes its query string to onItemSelected. A remove tap asks
 * the listener to delete the entry and then animates the row out. The adapter never edits the list
 * itself, so the listener must keep the list in step with these notifications.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    private final ArrayList<String> items;
    private final Context context;
    private final SearchHistoryListener listener;

    /**
     * removeItem receives the index to delete; onItemSelected receives the query text of the
     * tapped row.
     */
    public interface SearchHistoryListener {
        void removeItem(int position);
        void onItemSelected(@NonNull String query);
    }

    public SearchHistoryAdapter(Context c, ArrayList<String> list, SearchHistoryListener listener) {
        this.context = c;
        this.items = list;
        this.listener = listener;
    }

    public class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;
        ImageView removeView;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(com.applovin.mediation.R.id.textView);
            removeView = itemView.findViewById(R.id.removeButton);
        }

    }

    private void onRemoveClick(int position, View view) {
        // getAdapterPosition returns NO_POSITION while a row is being removed or before layout has
        // settled. Returning early keeps index -1 from reaching the listener or the list.
        if (position == RecyclerView.NO_POSITION) return;
        listener.removeItem(position);
        // This runs after the listener, which must already have removed the entry so that
        // getItemCount is one smaller. If it has not, the item count RecyclerView sees and the
        // removal it was told about disagree.
        notifyItemRemoved(position);
    }

    private void onItemClick(int position, View view) {
        if (position == RecyclerView.NO_POSITION) return;
        listener.onItemSelected(items.get(position));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final SearchHistoryAdapter.SearchHistoryViewHolder viewHolder, final int position) {
        viewHolder.labelView.setText(items.get(position));
        // Both handlers read the holder's current adapter position at click time, so rows that
        // were not rebound after a removal still report their current index.
        viewHolder.removeView.setOnClickListener(v -> onRemoveClick(viewHolder.getAdapterPosition(), v));
        viewHolder.itemView.setOnClickListener(v -> onItemClick(viewHolder.getAdapterPosition(), v));
    }

    @NonNull
    @Override
    public SearchHistoryAdapter.SearchHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_search_history, parent, false);
        return new SearchHistoryAdapter.SearchHistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }


}
