/*
 * Lists past search queries. Each row has a text that re-runs the query and a cancel icon that
 * deletes it. Positions are read at tap time and forwarded to an OnHistoryClickListener. The
 * listener updates the shared list, and the adapter then announces the removal.
 */
package com.daltetec.sestyc.Activities.News;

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
    // Objects
    private final Context context;
    /**
     * Only the reference is stored. The listener is expected to remove entries from this same
     * list.
     */
    private final ArrayList<NewsSearchHistory> histories;
    private final OnHistoryClickListener listener;

    // Adapter
    public static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView historyText;
        final ImageView cancelButton;

        public SearchHistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            historyText = itemView.findViewById(R.id.textView);
            cancelButton = itemView.findViewById(R.id.cancelButton);
        }
    }

    public SearchHistoryAdapter(Context context, ArrayList<NewsSearchHistory> histories, OnHistoryClickListener listener) {
        this.context = context;
        this.histories = histories;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryViewHolder holder, int position) {
        NewsSearchHistory history = this.histories.get(position);

        holder.historyText.setText(history.getSearch());

        holder.historyText.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the row was bound, because
            // earlier deletions shift rows. NO_POSITION taps are dropped.
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) onItemClick(current, v);
        });
        holder.cancelButton.setOnClickListener(v -> {
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) onDeleteClick(current, v);
        });
    }

    @Override
    public int getItemCount() {
        return this.histories.size();
    }

    @NonNull
    @Override
    public SearchHistoryAdapter.SearchHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_search_history_news, parent, false);

        return new SearchHistoryViewHolder(view);
    }

    // Functions
    private void onItemClick(int position, View view) {
        // The listener is called without a null check, so one must be supplied.
        listener.onHistoryClick(position);
    }

    private void onDeleteClick(int position, View view) {
        // The listener must remove the entry before notifyItemRemoved runs. Otherwise the item
        // count would not drop to match: 5 entries must become 4.
        listener.onHistoryDelete(position);
        notifyItemRemoved(position);
    }

    // Interface
    public interface OnHistoryClickListener {
        void onHistoryClick(int position);
        void onHistoryDelete(int position);
    }
}
