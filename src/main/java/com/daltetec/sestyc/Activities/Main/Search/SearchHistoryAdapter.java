/*
 * Shows a list of SearchHistory entries as RecyclerView rows, either as removable history rows or
 * as recommendation rows, depending on the isHistory flag. Taps on a row's text and on its remove
 * button are passed to the ActionListener with the adapter position. The list shown is the one
 * passed in, capped at five rows unless showAll is set.
 */
package com.daltetec.sestyc.Activities.Main.Search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.SearchHistory;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {
    /**
     * The adapter keeps the list it was given and never adds or removes entries itself.
     */
    private final ArrayList<SearchHistory> historyItems;
    private final Context context;
    private final boolean isHistory;
    private final ActionListener listener;
    /**
     * Row cap used by getItemCount when showAll is false.
     */
    private final int maxVisibleCount = 5;
    private final boolean showAll;

    public SearchHistoryAdapter(Context context, ArrayList<SearchHistory> historyItems, boolean isHistory, ActionListener listener, boolean showAll) {
        this.context = context;
        this.historyItems = historyItems;
        this.isHistory = isHistory;
        this.listener = listener;
        this.showAll = showAll;
    }

    public static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final ImageView removeButton;
        public SearchHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            removeButton = itemView.findViewById(R.id.removeButton);
        }
    }


    @NonNull
    @Override
    public SearchHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The isHistory flag picks the layout for every row, and the view holder looks up
        // R.id.textView and R.id.removeButton in either layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(isHistory ? R.layout.rv_item_search_history : R.layout.rv_item_search_recommended, parent, false);
        return new SearchHistoryViewHolder(view);
    }
    @Override
    public int getItemCount() {
        // Example: with 8 entries and showAll false the count is 5, so only the first five entries
        // are bound; with 3 entries it is 3.
        if(showAll) {
            return historyItems.size();
        } else if(historyItems.size() > maxVisibleCount) {
            return maxVisibleCount;
        } else  {
            return historyItems.size();
        }
    }
    @Override
    public void onBindViewHolder(@NonNull SearchHistoryViewHolder holder, final int position) {
        SearchHistory historyItem = historyItems.get(position);
        holder.textView.setText(historyItem.getSearchQuery());
        holder.textView.setOnClickListener(view -> {
            onItemClick(position, view);
        });
        // The remove button gets a click handler only on history rows.
        if (isHistory) holder.removeButton.setOnClickListener(view -> {
            onRemoveClick(position, view);
        });
    }
    public interface ActionListener {
        void onItemClick(int position);
        void onItemRemove(int position);
    }
    /**
     * Calls the listener first, then tells RecyclerView the row at that position is gone; this
     * adapter does not remove the entry, so it must already be gone from historyItems for the
     * counts to match.
     */
    private void onRemoveClick(int position, View view) {
        listener.onItemRemove(position);
        notifyItemRemoved(position);
    }
    private void onItemClick(int position, View view) {
        listener.onItemClick(position);
    }
}
