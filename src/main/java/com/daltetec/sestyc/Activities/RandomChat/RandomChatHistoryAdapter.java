package com.daltetec.sestyc.Activities.RandomChat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.RandomChatHistory;
import com.daltetec.sestyc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Past random-chat partners: picture, display name and "@user name". The context is the listening
 * activity, told of a tapped row.
 */
public class RandomChatHistoryAdapter extends RecyclerView.Adapter<RandomChatHistoryAdapter.HistoryViewHolder> {

    public interface HistoryClickListener {
        void onHistoryClicked(RandomChatHistory history);
    }

    private final Context context;
    private final ArrayList<RandomChatHistory> histories;
    private final HistoryClickListener listener;

    public RandomChatHistoryAdapter(Context context, ArrayList<RandomChatHistory> histories) {
        this.context = context;
        this.histories = histories;
        this.listener = (HistoryClickListener) context;
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView displayPicture;
        final TextView displayName;
        final TextView userName;

        HistoryViewHolder(View view) {
            super(view);
            displayPicture = view.findViewById(R.id.displayPicture);
            displayName = view.findViewById(R.id.displayName);
            userName = view.findViewById(R.id.userName);
        }
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_random_chat_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        RandomChatHistory history = histories.get(position);
        holder.displayName.setText(history.getDisplayName());
        holder.userName.setText("@" + history.getUserName());
        if (history.getDisplayPicture() != null && history.getDisplayPicture().length() > 0) {
            Picasso.with(context)
                    .load("https://backend.example/app/compressed_display_picture/" + history.getDisplayPicture())
                    .placeholder(R.drawable.loading_image)
                    .into(holder.displayPicture);
        } else {
            holder.displayPicture.setImageResource(R.drawable.default_profile);
        }
        holder.itemView.setOnClickListener(v -> listener.onHistoryClicked(history));
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }
}
