/*
 * Shows the chat rooms picked so far as chips with a picture, name and remove button, and reports
 * remove taps by position to the hosting context. The constructor casts the context to
 * SelectedChatRoomRemoveListener, so a context that does not implement it throws
 * ClassCastException. The adapter never changes the list; removing the room and notifying the
 * adapter is up to that listener.
 */
package chat;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.SelectedChatRoom;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Displays the selected chat rooms with a removable chip.
 */
public class SelectedChatRoomAdapter extends RecyclerView.Adapter<SelectedChatRoomAdapter.SelectedChatRoomViewHolder> {

    /**
     * Rooms of this type get the single-person default picture; any other type gets the group
     * default.
     */
    final String privateChatType = "private_chat";
    String groupChatType = "group_chat";
    private final ArrayList<SelectedChatRoom> rooms;
    private final Context context;

    public interface SelectedChatRoomRemoveListener {
        void onRemove(int position);
    }

    public final SelectedChatRoomRemoveListener listener;

    public SelectedChatRoomAdapter(Context context, ArrayList<SelectedChatRoom> rooms) {
        this.context = context;
        this.rooms = rooms;
        listener = (SelectedChatRoomRemoveListener) context;
    }

    private void onRemoveClick(int position, View view) {
        listener.onRemove(position);
    }

    @Override
    public void onBindViewHolder(SelectedChatRoomViewHolder holder, int position) {
        // The thumbnail edge is one fifth of the screen width in pixels, read again on every bind.
        // On a display 1080 pixels wide, the picture is resized to 216 by 216.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int thumbnailSize = size.x / 5;

        SelectedChatRoom data = rooms.get(position);
        holder.displayName.setText(data.getChatRoomName());

        if (data.getChatRoomPicture().length() > 0) {
            // Every room with a picture loads from the full-size display-picture folder, whatever
            // its type; the type matters only for the default image.
            String groupChatUrl = "https://storage.example/app-main/display-picture/" + data.getChatRoomPicture();
            ImageLoader.with(context)
                    .setUrl(groupChatUrl)
                    .resize(thumbnailSize, thumbnailSize)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.displayPicture);
        } else {
            if (data.getChatRoomType().equals(privateChatType)) {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile_group);
            }
        }

        // The position is captured at bind time, so the listener receives the index the row had
        // when it was last bound.
        holder.removeButton.setOnClickListener(v -> onRemoveClick(position, v));

    }

    @Override
    public SelectedChatRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_chat_room_item, parent, false);
        return new SelectedChatRoomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class SelectedChatRoomViewHolder extends RecyclerView.ViewHolder {
        final ImageView displayPicture;
        final ImageView removeButton;
        final TextView displayName;

        public SelectedChatRoomViewHolder(View itemView) {
            super(itemView);

            displayPicture = itemView.findViewById(R.id.displayPicture);
            removeButton = itemView.findViewById(R.id.removeButton);
            displayName = itemView.findViewById(R.id.displayName);
        }
    }
}
