/*
 * Carries out the options dialog's mute and delete choices for the group chat fragment it wraps.
 * Mute toggles a flag in the fragment's mute store, updates the room at the given visible
 * position, shows a toast and redraws that row. Delete sends a server request on a new thread, and
 * DeleteChatCallback does the local removal once the request succeeds.
 */
package app.chat;

import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.dialog4.ChatRoomOptionsDialog;
import app.util.CustomToast;
import app.util.JsonRequestBuilder;

import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

class GroupChatItemListener implements ChatRoomOptionsDialog.ChatRoomOptionsListener {
    final GroupChatFragment fragment;

    GroupChatItemListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The position is passed on to DeleteChatCallback so the same row is removed after success;
     * failures while building or sending are only logged.
     */
    private void deleteRoom(String conversationId, ChatRoom chatRoom, int position) {
        try {
            JsonRequestBuilder.create(fragment.getContext())
                    .setUrl("https://chat.example/app/apis/android/messaging_group/delete_group_chat.php")
                    .addParam("group_id", conversationId)
                    .setListener(new DeleteChatCallback(this, conversationId, chatRoom, position))
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag in muteStore, not the room's own mute field, decides whether this mutes or unmutes;
     * position must index visibleRooms.
     */
    @Override
    public void onMuteClicked(ChatRoom chatRoom, int position) {
        // Unmute
        if(fragment.muteStore.hasSetting(chatRoom.getUserId(), chatRoom.getChatType())) {
            fragment.muteStore.clearFlag(chatRoom.getUserId(), chatRoom.getChatType());
            fragment.visibleRooms.get(position).setMute(false);
            CustomToast.make(fragment.requireContext())
                    .setMessage(fragment.requireContext().getString(R.string.success_unmute_chat))
                    .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(),
                            R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();

        }
        // Mute
        else {
            fragment.muteStore.putFlag(chatRoom.getUserId(), chatRoom.getChatType());
            fragment.visibleRooms.get(position).setMute(true);
            CustomToast.make(fragment.requireContext())
                    .setMessage(fragment.requireContext().getString(R.string.success_mute_chat))
                    .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(),
                            R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }
        fragment.adapter.notifyItemChanged(position);
    }

    @Override
    public void onDeleteClicked(ChatRoom chatRoom, int position) {
        // Without a context no request can be built, so the choice is ignored.
        if (fragment.getContext() == null) return;
        // Hapus chat dan media yg disimpan dalam dalaman
        if(!chatRoom.getChatType().equals("private_chat")) {
            String selectedConversationId = chatRoom.getUserId();
            // Rooms typed private_chat are left alone; any other room is deleted from a new
            // thread.
            new Thread(() -> deleteRoom(selectedConversationId, chatRoom, position)).start();
        }
    }
}
