/*
 * Binds call-history rows (avatar, nickname, gender/age text and timestamp) and supports a
 * selection mode in which each row shows a checkbox. The checkbox is ticked when the row's user id
 * is in the shared selectedIds list. In selection mode, tapping the row or its checkbox reports
 * the adapter position to the ItemClickListener. The adapter never edits selectedIds itself, so a
 * checkbox's state changes only when the list's owner edits the list and the rows are bound again.
 * setSelectionMode switches the mode and rebinds every row.
 */
package com.daltetec.sestyc.Activities.CallMe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.CallMeHistory;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class CallMeHistoryAdapter extends RecyclerView.Adapter<CallMeHistoryAdapter.HistoryViewHolder> {
    private ItemClickListener listener;
    private boolean selectionMode = false;
    private final ArrayList<CallMeHistory> histories;
    private final Context context;
    /**
     * The caller's list is read on every bind to decide the checked state, and the adapter only
     * reads it.
     */
    private ArrayList<String> selectedIds;

    public CallMeHistoryAdapter(Context context, ArrayList<String> selectedIds, ArrayList<CallMeHistory> histories, ItemClickListener listener) {
        this.context = context;
        this.histories = histories;
        this.selectedIds = selectedIds;
        this.listener = listener;
    }

    /**
     * Both handlers call the listener without a null check, so a listener is required once
     * selection mode is on. The view argument is unused.
     */
    private void onRowClicked(int position, View view) {
        listener.onItemSelected(position);
    }

    /**
     * A checkbox tap goes to the same callback as a row tap, so the owner gets one event type
     * either way.
     */
    private void onCheckClicked(int position, View view) {
        listener.onItemSelected(position);
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        CallMeHistory history = histories.get(position);
        holder.nickname.setText(history.getNickname());
        holder.gender.setText(history.getGenderAgeDescription(context));
        holder.timeStamp.setText(history.getTimeStamp());
        // The loading_image drawable is shown in the avatar view until the avatar URL's image is
        // loaded into it.
        ImageLoader.with(context).setUrl(history.getAvatar()).setPlaceholder(R.drawable.loading_image).into(holder.avatar);

        // Membership is tested by user id, not by position. For example, if selectedIds holds
        // "42", every row whose history has user id "42" shows ticked.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectedIds.contains(history.getUserId()));
            // The position captured here is the one current at bind time. It stays correct as long
            // as the list only changes through full rebinds such as setSelectionMode.
            holder.itemView.setOnClickListener(view -> onRowClicked(position, view));
            holder.checkBox.setOnClickListener(view -> onCheckClicked(position, view));
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            holder.itemView.setOnClickListener(null);
            holder.checkBox.setOnClickListener(null);
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rv_item_call_me_history, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so checkboxes appear or disappear everywhere
     * at once.
     */
    public void setSelectionMode(boolean active) {
        this.selectionMode = active;
        notifyDataSetChanged();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView nickname;
        public final TextView gender;
        public final TextView timeStamp;
        public final CheckBox checkBox;
        public HistoryViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatarView);
            nickname = itemView.findViewById(R.id.nicknameView);
            gender = itemView.findViewById(R.id.genderView);
            timeStamp = itemView.findViewById(R.id.timeStamp);
            checkBox = itemView.findViewById(R.id.checkButton);
        }
    }

    /**
     * The listener gets the adapter position, and the owner maps it back to its own histories
     * list.
     */
    public interface ItemClickListener {
        void onItemSelected(int position);

    }
}
