/*
 * Lists inbox messages, each with a title and a timestamp, and marks unopened ones with an
 * indicator. A tap on a row reports the message and its position to the listener.
 */
package app.nft.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.NftInbox;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class NftInboxAdapter extends RecyclerView.Adapter<NftInboxAdapter.NftInboxViewHolder> {
    private final Context context;
    private final ArrayList<NftInbox> inboxes;
    private final OnInboxClickListener listener;

    public interface OnInboxClickListener {
        void onInboxClick(NftInbox inbox, int position);
    }

    public NftInboxAdapter(Context context, ArrayList<NftInbox> inboxes, OnInboxClickListener listener) {
        this.context = context;
        this.inboxes = inboxes;
        this.listener = listener;
    }

    /**
     * The position passed on is the one captured when the row was bound.
     */
    private void onItemClick(NftInbox inbox, int position, View view) {
        listener.onInboxClick(inbox, position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull NftInboxViewHolder holder, int position) {
        NftInbox inbox = inboxes.get(position);
        holder.title.setText(inbox.getTitle());
        holder.timeStamp.setText(inbox.getTimeStamp());

        // The whole row takes the tap, not just the title.
        holder.parent.setOnClickListener(view -> onItemClick(inbox, position, view));
        // The indicator is visible only while the message is unopened. It is set on every bind, so
        // a recycled row cannot keep the state of a different message.
        holder.newInboxIndicator.setVisibility(inbox.isOpened() ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public NftInboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nft_inbox, parent, false);
        return new NftInboxViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return inboxes.size();
    }

    public static class NftInboxViewHolder extends RecyclerView.ViewHolder {
        final TextView title, timeStamp;
        final LinearLayout parent;
        final View newInboxIndicator;

        public NftInboxViewHolder(@NonNull View itemView) {
            super(itemView);
            // The title is looked up through an id from a library R class rather than the app's
            // own R, so the row layout must use that id.
            title = itemView.findViewById(com.applovin.sdk.R.id.title);
            timeStamp = itemView.findViewById(R.id.timeStamp);
            parent = itemView.findViewById(R.id.parent);
            newInboxIndicator = itemView.findViewById(R.id.newInboxIndicator);
        }
    }
}
