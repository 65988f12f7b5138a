package com.daltetec.sestyc.Activities.AnonymousChat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Friend requests made from anonymous rooms: the requester's name with confirm and reject buttons.
 * The context is the listening activity, which gets the row position.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    public interface InboxActionListener {
        void onConfirmClick(int position);

        void rejectInbox(int position);
    }

    private final Context context;
    private final ArrayList<AnonymousInbox> inboxes;
    private final InboxActionListener listener;

    public InboxAdapter(Context context, ArrayList<AnonymousInbox> inboxes) {
        this.context = context;
        this.inboxes = inboxes;
        this.listener = (InboxActionListener) context;
    }

    static class InboxViewHolder extends RecyclerView.ViewHolder {
        final TextView displayName;
        final TextView confirmButton;
        final TextView rejectButton;

        InboxViewHolder(View view) {
            super(view);
            displayName = view.findViewById(R.id.displayName);
            confirmButton = view.findViewById(R.id.confirmButton);
            rejectButton = view.findViewById(R.id.rejectButton);
        }
    }

    @NonNull
    @Override
    public InboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_anonymous_inbox, parent, false);
        return new InboxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InboxViewHolder holder, int position) {
        AnonymousInbox inbox = inboxes.get(position);
        holder.displayName.setText(inbox.getDisplayName());
        holder.confirmButton.setOnClickListener(v -> listener.onConfirmClick(holder.getAdapterPosition()));
        holder.rejectButton.setOnClickListener(v -> listener.rejectInbox(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return inboxes.size();
    }
}
