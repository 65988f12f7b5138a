// Stand-in for the app's backend: the scripts of part chat (../shared/jobs/chat.md), on the shared stores of Backend.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Json.obj;

/**
 * Message rows ({@code b.messages}): {kind "private" | "group", sender_id, recipient_id (private), group_id (group),
 * payload (the JSON text the app sends and pushes), read_status (private, 0/1), read_by (group: list of user ids who
 * read it), deleted (Boolean)}. Group rooms ({@code b.rooms}, id = group id): {type "group", group_name,
 * group_picture, ...}; members ({@code b.members}): {group_id, user_id}.
 */
final class ChatScripts {
    private ChatScripts() {}

    /** Messages per restore page. */
    static final int RESTORE_PAGE = 50;

    static void register(Backend b) {
        // ---- restore section: RestoreMessagesActivity after login pages through every message of the user,
        // private then group, by last_loaded_id (the highest id of the page before); remaining_messages = how many
        // are left after this page. ----
        b.on("messaging_private/get_all_messages.php messaging_private/get_all_messages_extension.php",
                r -> restorePrivate(b, r.user(), r.i("last_loaded_id", 0)));
        b.on("messaging_group/get_all_messages.php messaging_group/get_all_messages_extension.php",
                r -> restoreGroup(b, r.user(), r.i("last_loaded_id", 0)));
        // ---- end of the restore section ----
    }

    static Map<String, Object> restorePrivate(Backend b, User u, int after) {
        String me = u == null ? "" : String.valueOf(u.id);
        List<Map<String, Object>> rows = b.messages.where(m -> "private".equals(m.get("kind"))
                && !Boolean.TRUE.equals(m.get("deleted")) && Shapes.num(m.get("id"), 0) > after
                && (me.equals(Shapes.str(m.get("sender_id"))) || me.equals(Shapes.str(m.get("recipient_id")))));
        List<Object> messages = new ArrayList<>();
        Map<String, Object> rooms = new LinkedHashMap<>();
        for (int i = 0; i < rows.size() && i < RESTORE_PAGE; i++) {
            Map<String, Object> m = rows.get(i);
            String other = me.equals(Shapes.str(m.get("sender_id"))) ? Shapes.str(m.get("recipient_id")) : Shapes.str(m.get("sender_id"));
            User o = b.user(other);
            rooms.put(other, obj("display_name", o == null ? "" : o.displayName,
                    "display_picture", o == null ? "" : o.displayPicture));
            messages.add(obj("message_id", Shapes.str(m.get("id")), "sender_id", Shapes.str(m.get("sender_id")),
                    "recipient_id", Shapes.str(m.get("recipient_id")), "payload", Shapes.str(m.get("payload")),
                    "read_status", Shapes.num(m.get("read_status"), 0), "time_stamp", Shapes.stamp(m.get("time"))));
        }
        return obj("remaining_messages", Math.max(0, rows.size() - RESTORE_PAGE), "messages", messages,
                "chat_rooms", rooms);
    }

    static Map<String, Object> restoreGroup(Backend b, User u, int after) {
        String me = u == null ? "" : String.valueOf(u.id);
        List<String> groups = new ArrayList<>();
        for (Map<String, Object> m : b.members.where("user_id", me)) groups.add(Shapes.str(m.get("group_id")));
        List<Map<String, Object>> rows = b.messages.where(m -> "group".equals(m.get("kind"))
                && groups.contains(Shapes.str(m.get("group_id"))) && Shapes.num(m.get("id"), 0) > after);
        List<Object> messages = new ArrayList<>(), deleted = new ArrayList<>(), read = new ArrayList<>();
        Map<String, Object> rooms = new LinkedHashMap<>();
        int sent = 0;
        for (Map<String, Object> m : rows) {
            if (Boolean.TRUE.equals(m.get("deleted"))) {
                deleted.add(Shapes.str(m.get("id")));
                continue;
            }
            if (sent++ >= RESTORE_PAGE) continue;
            String group = Shapes.str(m.get("group_id"));
            Map<String, Object> room = b.rooms.get(group);
            rooms.put(group, obj("display_name", room == null ? "" : Shapes.str(room.get("group_name")),
                    "display_picture", room == null ? "" : Shapes.str(room.get("group_picture"))));
            List<Object> readBy = m.get("read_by") instanceof List<?> l ? new ArrayList<>(l) : new ArrayList<>();
            messages.add(obj("message_id", Shapes.str(m.get("id")), "sender_id", Shapes.str(m.get("sender_id")),
                    "group_id", group, "payload", Shapes.str(m.get("payload")), "read_by", readBy,
                    "time_stamp", Shapes.stamp(m.get("time"))));
            // The last of the user's own messages each other member has read.
            if (me.equals(Shapes.str(m.get("sender_id"))))
                for (Object reader : readBy)
                    read.add(obj("group_id", group, "last_message_id", Shapes.str(m.get("id")), "sender_id", Shapes.str(reader)));
        }
        return obj("remaining_messages", Math.max(0, sent - RESTORE_PAGE), "messages", messages, "chat_rooms", rooms,
                "messages_read", read, "messages_deleted", deleted);
    }
}
