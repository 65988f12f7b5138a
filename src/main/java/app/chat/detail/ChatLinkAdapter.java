/*
 * Lists the links shared in a chat, one row per ChatLink showing its address, its name and its
 * time. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder from the caller's
 * list. A tap on a row reports its position to the caller's OnLinkClickListener.
 */
package app.chat.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Messaging.Model.Media.ChatLink;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ChatLinkAdapter extends RecyclerView.Adapter<ChatLinkAdapter.LinkViewHolder> {

    private final Context context;

    private final ArrayList<ChatLink> links;

    private final OnLinkClickListener listener;

    public ChatLinkAdapter(Context context, ArrayList<ChatLink> links, OnLinkClickListener listener) {
        this.context = context;
        this.links = links;
        this.listener = listener;
    }

    /**
     * Only the position is forwarded; opening the link is left to the listener.
     */
    private void onLinkClicked(int position, View v) {
        listener.onLinkClick(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatLinkAdapter.LinkViewHolder holder, int position) {
        ChatLink chatLink = links.get(position);

        // url
        holder.linkView.setText(chatLink.getLinkAddress());

        // text
        holder.linkNameView.setText(chatLink.getLinkName());

        // time
        holder.timeView.setText(chatLink.getTimeStamp());

        // The listener is reset on every bind because rows are recycled, so each click reports the
        // position this row was last bound to.
        holder.itemView.setOnClickListener(v -> onLinkClicked(position, v));
    }

    @NonNull
    @Override
    public ChatLinkAdapter.LinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_detail_chat_link, parent, false);
        return new LinkViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder {

        private TextView linkNameView;
        private TextView linkView;
        private TextView timeView;
        public LinkViewHolder(@NonNull View itemView) {
            super(itemView);
            linkNameView = itemView.findViewById(R.id.displayLinkName);
            linkView = itemView.findViewById(R.id.displayLink);
            timeView = itemView.findViewById(R.id.timestamp);
        }
    }
    /**
     * Implemented by the owning screen to react to a tapped link by its position.
     */
    public interface OnLinkClickListener {
        void onLinkClick(int position);
    }
}
