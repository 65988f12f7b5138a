// Stand-in for the app's backend: the scripts of part chat (../shared/jobs/chat.md), on the shared stores of Backend.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Json.obj;
import static backend.Shapes.str;

/**
 * Message rows ({@code b.messages}): {kind "private" | "group", sender_id, recipient_id (private), group_id (group),
 * payload (the JSON text the app sends and pushes), read_status (private, 0/1), read_by (group: list of user ids who
 * read it), deleted (Boolean)}. Group rooms ({@code b.rooms}, id = group id): {type "group", group_name,
 * group_picture, ...}; members ({@code b.members}): {group_id, user_id}.
 * <p>
 * Kept besides by the chat part: on a private message, delivered (Boolean: the recipient's app has it, by push
 * confirmation or a fetch), read_told (Boolean: the sender's app was told it was read), deleted_told (Boolean);
 * on a group message, delivered_to (ids whose app has it); on both, cleared_by (ids who deleted the chat: their
 * copy is gone). Group rooms: {type "group", group_name, group_picture, group_description, owner_id}; members:
 * {group_id, user_id, member_status "owner" | "admin" | "member" | "pending" (invited), inviter_id, since (the
 * last message id when they joined)}.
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
        // ---- chat part ----
        // Private messages: chat_room_id is the other user; the recipient gets the payload by push, with messageId.
        b.on("messaging_private/send_private_message_script.php", r -> sendPrivate(b, r, "privateMessage",
                "textMessage", r.p("text_message"), "imageMessage", r.p("image_message"),
                "videoMessage", r.p("video_message"), "stickerMessage", r.p("sticker_message"),
                "messageType", r.p("message_type")));
        b.on("messaging_private/send_private_reply_message_script.php", r -> sendPrivate(b, r, "privateReplyMessage",
                "textMessage", r.p("text_message"), "repliedMessageOwner", r.p("replied_message_owner"),
                "repliedMessageText", r.p("replied_message_text"), "repliedMessageImage", r.p("replied_message_image"),
                "repliedMessageType", r.p("replied_message_type"), "messageType", r.p("message_type")));
        b.on("messaging_private/send_private_voice_message_script.php", r -> sendPrivate(b, r, "privateVoiceMessage",
                "voiceName", r.p("voice_name")));
        b.on("messaging_private/send_private_file_message_script.php", r -> sendPrivate(b, r, "privateFileMessage",
                "fileName", r.p("file_name"), "fileUrl", r.p("file_url"), "fileSize", r.p("file_size")));
        b.on("messaging_private/send_private_post_message_script.php", r -> sendPrivate(b, r, "privatePostMessage",
                "textMessage", r.p("text_message"), "postUserId", r.p("post_user_id"),
                "postDisplayName", r.p("post_display_name"), "postDisplayPicture", r.p("post_display_picture"),
                "postId", r.p("post_id"), "postPicture", r.p("post_picture"), "postType", r.p("post_type"),
                "messageType", r.p("message_type")));
        b.on("messaging_private/send_private_story_message_script.php", r -> sendPrivate(b, r, "privateStoryMessage",
                "textMessage", r.p("text_message"), "storyId", r.p("story_id")));
        // The reader (sender_id) has read what chat_room_id sent; that user is told by push.
        b.on("messaging_private/send_private_read_script.php", r -> {
            String me = r.p("sender_id"), other = r.p("chat_room_id");
            boolean any = false;
            for (Map<String, Object> m : privateBetween(b, other, me))
                if (other.equals(str(m.get("sender_id"))) && Shapes.num(m.get("read_status"), 0) == 0) {
                    m.put("read_status", 1);
                    any = true;
                }
            if (any) b.push(b.user(other), Map.of("content", "privateMessageRead", "senderId", me));
            return obj("result", 1);
        });
        // Delete for everyone: the matching message of the sender becomes deleted; the other side is told by push.
        b.on("messaging_private/send_private_message_deleted_script.php", r -> {
            String me = r.p("sender_id"), other = r.p("chat_room_id");
            Map<String, Object> m = findSent(privateBetween(b, me, other), me, r);
            if (m != null) m.put("deleted", true);
            b.push(b.user(other), deletedPush(r, "privateMessageDeleted", Map.of("chatRoomId", other)));
            return obj("result", 1);
        });
        // Delete chat: the caller's copy of the conversation with room_id is gone (the other keeps theirs).
        b.on("messaging_private/delete_private_chat.php", r -> {
            String me = id(r.user());
            for (Map<String, Object> m : privateBetween(b, me, r.p("room_id"))) clear(m, me);
            return obj("result", 1);
        });
        // What the device has not got yet: messages to the caller, the reads and deletions of the caller's messages.
        b.on("messaging_private/get_temporary_messages.php", r -> temporaryPrivate(b, r.user()));
        b.on("messaging_private/confirm_message.php", r -> confirm(b, r.user(), r.p("message_id")));

        // Group messages: fanned out by push to the other members who joined.
        b.on("messaging_group/send_group_message_script.php", r -> sendGroup(b, r, "groupMessage",
                "textMessage", r.p("text_message"), "imageMessage", r.p("image_message"),
                "videoMessage", r.p("video_message"), "stickerMessage", r.p("sticker_message"),
                "messageType", r.p("message_type")));
        b.on("messaging_group/send_group_reply_message_script.php", r -> sendGroup(b, r, "groupReplyMessage",
                "textMessage", r.p("text_message"), "repliedMessageOwner", r.p("replied_message_owner"),
                "repliedMessageText", r.p("replied_message_text"), "repliedMessageImage", r.p("replied_message_image"),
                "repliedMessageType", r.p("replied_message_type"), "messageType", r.p("message_type")));
        b.on("messaging_group/send_group_voice_message_script.php", r -> sendGroup(b, r, "groupVoiceMessage",
                "voiceName", r.p("voice_name")));
        b.on("messaging_group/send_group_file_message_script.php", r -> sendGroup(b, r, "groupFileMessage",
                "fileName", r.p("file_name"), "fileUrl", r.p("file_url"), "fileSize", r.p("file_size")));
        b.on("messaging_group/send_group_post_message_script.php", r -> sendGroup(b, r, "groupPostMessage",
                "textMessage", r.p("text_message"), "postUserId", r.p("post_user_id"),
                "postDisplayName", r.p("post_display_name"), "postDisplayPicture", r.p("post_display_picture"),
                "postId", r.p("post_id"), "postPicture", r.p("post_picture"), "postType", r.p("post_type"),
                "messageType", r.p("message_type")));
        b.on("messaging_group/send_group_story_message_script.php", r -> sendGroup(b, r, "groupStoryMessage",
                "textMessage", r.p("text_message"), "storyId", r.p("story_id")));
        b.on("messaging_group/send_group_note_message_script.php", r -> sendGroup(b, r, "groupNoteMessage",
                "textMessage", r.p("text_message")));
        // The reader (sender_id) has read the group's messages; the other members are told by push.
        b.on("messaging_group/send_group_read_script.php", r -> {
            String me = r.p("sender_id"), group = r.p("group_id");
            boolean any = false;
            for (Map<String, Object> m : b.messages.where(m -> "group".equals(m.get("kind"))
                    && group.equals(str(m.get("group_id"))) && !me.equals(str(m.get("sender_id"))))) {
                List<Object> readBy = list(m, "read_by");
                if (!readBy.contains(me)) any = readBy.add(me);
            }
            if (any) for (User u : joined(b, group)) if (!me.equals(id(u)))
                b.push(u, Map.of("content", "groupMessageRead", "groupId", group, "senderId", me));
            return obj("result", 1);
        });
        b.on("messaging_group/send_group_message_deleted_script.php", r -> {
            String me = r.p("sender_id"), group = r.p("group_id");
            Map<String, Object> m = findSent(b.messages.where(x -> "group".equals(x.get("kind"))
                    && group.equals(str(x.get("group_id")))), me, r);
            if (m != null) m.put("deleted", true);
            for (User u : joined(b, group)) if (!me.equals(id(u)))
                b.push(u, deletedPush(r, "groupMessageDeleted", Map.of("groupId", group)));
            return obj("result", 1);
        });
        b.on("messaging_group/delete_group_chat.php", r -> {
            String me = id(r.user()), group = r.p("group_id");
            for (Map<String, Object> m : b.messages.where(x -> "group".equals(x.get("kind"))
                    && group.equals(str(x.get("group_id"))))) clear(m, me);
            return obj("result", 1);
        });
        b.on("messaging_group/get_temporary_messages.php", r -> temporaryGroup(b, r.user()));
        b.on("messaging_group/confirm_message.php", r -> confirm(b, r.user(), r.p("message_id")));

        // Groups. invited_friend: a JSON list of {userId...} (create) or "'id','id'" (add members).
        b.on("group/v2/create_group_script.php group/create_group_script_new.php", r -> {
            User me = r.user();
            if (me == null || r.p("group_display_name").trim().isEmpty()) return obj("insertStatus", "failed");
            Map<String, Object> g = b.rooms.add(obj("type", "group", "group_name", r.p("group_display_name"),
                    "group_picture", r.p("group_display_picture"), "group_description", r.p("group_description"),
                    "owner_id", id(me)));
            String group = str(g.get("id"));
            b.members.add(obj("group_id", group, "user_id", id(me), "member_status", "owner", "inviter_id", "",
                    "since", lastMessageId(b)));
            invite(b, g, me, r.p("invited_friend"));
            return obj("insertStatus", "success", "groupId", group, "groupPicture", str(g.get("group_picture")));
        });
        b.on("group/insert_group_member_secondary_script.php", r -> {
            Map<String, Object> g = group(b, r.p("group_id"));
            if (g == null || !canManage(b, g, r.user())) return obj("insertStatus", "failed");
            invite(b, g, r.user(), r.p("invited_friend"));
            return obj("insertStatus", "success");
        });
        b.on("group/resend_group_invitation_script.php", r -> {
            Map<String, Object> g = group(b, r.p("group_id"));
            Map<String, Object> m = g == null ? null : member(b, r.p("group_id"), r.p("member_id"));
            if (m == null || !"pending".equals(m.get("member_status"))) return obj("result", 0);
            pushInvitation(b, g, r.user(), b.user(r.p("member_id")));
            return obj("result", 1);
        });
        b.on("group/check_group_invitation.php", r -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> m : b.members.where(m -> id(r.user()).equals(str(m.get("user_id")))
                    && "pending".equals(m.get("member_status")))) {
                Map<String, Object> g = group(b, m.get("group_id"));
                User inviter = b.user(str(m.get("inviter_id")));
                if (g != null) data.add(obj("group_id", str(g.get("id")), "group_name", str(g.get("group_name")),
                        "group_picture", str(g.get("group_picture")),
                        "inviter_name", inviter == null ? "" : inviter.displayName));
            }
            return obj("result", 1, "data", data);
        });
        b.on("group/accept_group_invitation_script.php", r -> {
            Map<String, Object> m = member(b, r.p("group_id"), id(r.user()));
            if (m == null || !"pending".equals(m.get("member_status"))) return obj("result", "failed");
            m.put("member_status", "member");
            m.put("since", lastMessageId(b));
            return obj("result", "success");
        });
        b.on("group/reject_group_invitation_script.php", r -> {
            Map<String, Object> m = member(b, r.p("group_id"), id(r.user()));
            if (m == null || !"pending".equals(m.get("member_status"))) return obj("result", "failed");
            b.members.remove(m.get("id"));
            return obj("result", "success");
        });
        // The groups the caller joined (lists to start a chat, forward or share into).
        b.on("group/get_group_list_script.php", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> m : b.members.where("user_id", id(r.user()))) {
                Map<String, Object> g = group(b, m.get("group_id"));
                if (g != null && !"pending".equals(m.get("member_status")))
                    l.add(obj("groupId", str(g.get("id")), "groupName", str(g.get("group_name")),
                            "groupPicture", str(g.get("group_picture")),
                            "groupDescription", str(g.get("group_description"))));
            }
            return l;
        });
        b.on("group/get_group_info.php", r -> {
            Map<String, Object> g = group(b, r.p("group_id"));
            if (g == null) return obj("result", 0);
            return obj("result", 1, "group_name", str(g.get("group_name")), "group_picture", str(g.get("group_picture")));
        });
        b.on("group/get_group_data_script.php", r -> {
            Map<String, Object> g = group(b, r.p("group_id"));
            if (g == null) return obj("result", 0);
            return obj("result", 1, "group_name", str(g.get("group_name")), "group_picture", str(g.get("group_picture")),
                    "group_description", str(g.get("group_description")), "group_owner", str(g.get("owner_id")));
        });
        b.on("group/group_detail_init.php", r -> {
            Map<String, Object> g = group(b, r.p("group_id"));
            Map<String, Object> mine = g == null ? null : member(b, r.p("group_id"), id(r.user()));
            if (mine == null) return obj("result", 0);
            List<Object> members = new ArrayList<>();
            for (Map<String, Object> m : b.members.where("group_id", str(g.get("id")))) {
                User u = b.user(str(m.get("user_id")));
                if (u != null) members.add(memberCard(u, m));
            }
            return obj("result", 1, "group_name", str(g.get("group_name")), "group_picture", str(g.get("group_picture")),
                    "group_description", str(g.get("group_description")), "my_status", mine.get("member_status"),
                    "group_member", members);
        });
        b.on("group/get_group_member_script.php", r -> membersOf(b, r.p("group_id"), null));
        b.on("group/get_group_admin_script.php", r -> membersOf(b, r.p("group_id"), Set.of("owner", "admin")));
        b.on("group/update_group_data_script.php", r -> {
            Map<String, Object> g = group(b, r.p("group_id"));
            if (g == null || !canManage(b, g, r.user()) || r.p("group_name").trim().isEmpty()) return obj("success", 0);
            g.put("group_name", r.p("group_name"));
            g.put("group_description", r.p("group_description"));
            return obj("success", 1);
        });
        b.on("group/v2/update_group_picture.php group/update_group_picture_script.php", r -> {
            Map<String, Object> g = group(b, r.p("group_id"));
            if (g == null || !canManage(b, g, r.user())) return obj("result", 0, "success", 0);
            g.put("group_picture", r.p("group_picture"));
            return obj("result", 1, "success", 1);
        });
        b.on("group/add_admin_script.php", r -> setStatus(b, r, "member", "admin"));
        b.on("group/remove_admin_script.php", r -> setStatus(b, r, "admin", "member"));
        b.on("group/kick_group_member.php", r -> {
            Map<String, Object> g = group(b, r.p("group_id"));
            Map<String, Object> m = g == null ? null : member(b, r.p("group_id"), r.p("kicked_member_id"));
            if (m == null || !canManage(b, g, r.user()) || "owner".equals(m.get("member_status")))
                return obj("result", 0);
            b.members.remove(m.get("id"));
            return obj("result", 1);
        });
        b.on("group/leave_group_script.php", r -> {
            Map<String, Object> m = member(b, r.p("group_id"), id(r.user()));
            if (m != null) b.members.remove(m.get("id"));
            return obj("result", m == null ? 0 : 1);
        });
        b.on("group/report_group.php", r -> {
            b.reports.add(obj("kind", "group", "group_id", r.p("group_id"), "group_name", r.p("group_name"),
                    "report_reason", r.p("report_reason"), "reporter_id", id(r.user())));
            return obj("result", 1);
        });
        // Friends of the caller not yet in the group (old invite screen).
        b.on("group/get_friend_list_to_invite_script.php", r -> {
            List<Object> l = new ArrayList<>();
            for (User u : friends(b, r.user()))
                if (member(b, r.p("group_id"), id(u)) == null) l.add(Shapes.user(b, u, r.user()));
            return l;
        });
        // The readers of a group message: user_id_list = their ids, comma separated.
        b.on("group/get_group_message_read.php", r -> {
            List<Object> l = new ArrayList<>();
            for (String s : r.p("user_id_list").replaceAll("[\\[\\]\"' ]", "").split(",")) {
                User u = b.user(s);
                if (u != null) l.add(Shapes.user(b, u, r.user()));
            }
            return l;
        });

        // Friends: the users the caller follows (hand-made requests: user_id is the caller).
        b.on("app/new_friend_list_script.php api/new_friend_list_script.php", r -> {
            List<Object> l = new ArrayList<>();
            for (User u : friends(b, r.user())) l.add(Shapes.user(b, u, r.user()));
            return l;
        });
        // Report a user from a chat: user_id is the reported user, the caller is key_owner (= reporter_id).
        b.on("app/report_user_script.php", r -> {
            b.reports.add(obj("kind", "user", "user_id", r.p("user_id"), "reporter_id", r.p("reporter_id"),
                    "report_reason", r.p("report_reason")));
            return obj("result", 1);
        });
        // Quick texts under the chat input of an empty private chat (operator content "quick_texts": {eng, ind}).
        b.on("public/get_quick_text.php", r -> {
            List<Object> eng = new ArrayList<>(), ind = new ArrayList<>();
            for (Map<String, Object> q : b.content("quick_texts").all()) {
                eng.add(str(q.get("eng")));
                ind.add(str(q.get("ind")));
            }
            return obj("result", 1, "chat_eng", eng, "chat_id", ind);
        });
        // A story shared into a chat: story_id as the app encodes ids (TokenCodec); the raw JSON the bubble reads.
        b.on("story/get_story_by_id.php app/get_story_by_id.php", r -> {
            Map<String, Object> row = b.stories.get(decodeId(r.p("story_id")));
            User owner = row == null ? null : b.user(str(row.get("user_id")));
            if (owner == null) return obj("result", 0);
            Map<String, Object> s = Shapes.story(b, row);
            s.put("result", 1);
            s.put("display_name", owner.displayName);
            s.put("display_picture", owner.displayPicture);
            s.put("user_name", owner.userName);
            s.put("picture_frame", owner.pictureFrame);
            s.put("verified", String.valueOf(owner.verification));
            return s;
        });
    }

    // ---- private chat ----

    /** Stores a private message from the caller to chat_room_id and pushes it; delivered 0 if blocked. */
    static Map<String, Object> sendPrivate(Backend b, Req r, String content, String... fields) {
        User me = r.user(), to = b.user(r.p("chat_room_id"));
        if (me == null || to == null || Shapes.blocked(b, id(me), id(to))) return obj("delivered", 0);
        Map<String, String> p = payload(content, fields);
        p.put("chatRoomId", id(to));
        p.put("senderId", id(me));
        p.put("senderName", r.has("sender_name") ? r.p("sender_name") : me.displayName);
        p.put("senderPicture", r.has("sender_picture") ? r.p("sender_picture") : me.displayPicture);
        Map<String, Object> m = b.messages.add(obj("kind", "private", "sender_id", id(me), "recipient_id", id(to),
                "payload", Json.write(p), "read_status", 0, "deleted", false, "delivered", false));
        push(b, to, p, m);
        return obj("result", 1, "delivered", 1, "message_id", str(m.get("id")));
    }

    /** Messages of the two users, either way, oldest first. */
    static List<Map<String, Object>> privateBetween(Backend b, String a, String c) {
        return b.messages.where(m -> "private".equals(m.get("kind"))
                && ((a.equals(str(m.get("sender_id"))) && c.equals(str(m.get("recipient_id"))))
                || (c.equals(str(m.get("sender_id"))) && a.equals(str(m.get("recipient_id"))))));
    }

    static Map<String, Object> temporaryPrivate(Backend b, User u) {
        String me = id(u);
        List<Object> messages = new ArrayList<>(), read = new ArrayList<>(), deleted = new ArrayList<>();
        Map<String, Object> rooms = new LinkedHashMap<>();
        Map<String, String> lastRead = new LinkedHashMap<>();
        for (Map<String, Object> m : b.messages.where(m -> "private".equals(m.get("kind")))) {
            String sender = str(m.get("sender_id")), to = str(m.get("recipient_id")), mid = str(m.get("id"));
            if (me.equals(to) && !Boolean.TRUE.equals(m.get("delivered")) && !cleared(m, me)) {
                m.put("delivered", true);
                if (Boolean.TRUE.equals(m.get("deleted"))) continue;
                messages.add(obj("message_id", mid, "sender_id", sender, "recipient_id", to,
                        "payload", str(m.get("payload")), "read_status", Shapes.num(m.get("read_status"), 0),
                        "time_stamp", Shapes.stamp(m.get("time")), "group_id", "", "read_by", new ArrayList<>()));
                rooms.put(sender, roomOf(b.user(sender)));
            } else if (me.equals(to) && Boolean.TRUE.equals(m.get("deleted")) && !Boolean.TRUE.equals(m.get("deleted_told"))) {
                m.put("deleted_told", true);
                deleted.add(mid);
            }
            if (me.equals(sender) && Shapes.num(m.get("read_status"), 0) == 1 && !Boolean.TRUE.equals(m.get("read_told"))) {
                m.put("read_told", true);
                lastRead.put(to, mid);
            }
        }
        lastRead.forEach((reader, mid) -> read.add(obj("sender_id", reader, "last_message_id", mid, "group_id", "")));
        return obj("result", 1, "messages", messages, "chat_rooms", rooms, "messages_read", read,
                "messages_deleted", deleted);
    }

    // ---- group chat ----

    /** Stores a group message from the caller and pushes it to the other members who joined. */
    static Map<String, Object> sendGroup(Backend b, Req r, String content, String... fields) {
        User me = r.user();
        Map<String, Object> g = group(b, r.p("group_id"));
        Map<String, Object> mine = g == null || me == null ? null : member(b, r.p("group_id"), id(me));
        // A note ("... left the group") comes after its sender left: it needs no membership.
        if (g == null || me == null || !content.equals("groupNoteMessage")
                && (mine == null || "pending".equals(mine.get("member_status")))) return obj("result", 0, "delivered", 0);
        Map<String, String> p = payload(content, fields);
        p.put("groupId", str(g.get("id")));
        p.put("groupName", str(g.get("group_name")));
        p.put("groupPicture", str(g.get("group_picture")));
        p.put("chatRoomId", str(g.get("id")));
        p.put("senderId", id(me));
        p.put("senderName", r.has("sender_name") ? r.p("sender_name") : me.displayName);
        p.put("senderPicture", r.has("sender_picture") ? r.p("sender_picture") : me.displayPicture);
        Map<String, Object> m = b.messages.add(obj("kind", "group", "sender_id", id(me), "group_id", str(g.get("id")),
                "payload", Json.write(p), "read_by", new ArrayList<>(), "deleted", false,
                "delivered_to", new ArrayList<>(List.of(id(me)))));
        for (User u : joined(b, str(g.get("id")))) if (u != me) push(b, u, p, m);
        return obj("result", 1, "delivered", 1, "message_id", str(m.get("id")));
    }

    static Map<String, Object> temporaryGroup(Backend b, User u) {
        String me = id(u);
        List<Object> messages = new ArrayList<>(), read = new ArrayList<>(), deleted = new ArrayList<>();
        Map<String, Object> rooms = new LinkedHashMap<>();
        for (Map<String, Object> mem : b.members.where("user_id", me)) {
            if ("pending".equals(mem.get("member_status"))) continue;
            Map<String, Object> g = group(b, mem.get("group_id"));
            if (g == null) continue;
            String group = str(g.get("id"));
            Map<String, String> lastRead = new LinkedHashMap<>();
            for (Map<String, Object> m : b.messages.where(m -> "group".equals(m.get("kind"))
                    && group.equals(str(m.get("group_id"))) && Shapes.num(m.get("id"), 0) > Shapes.num(mem.get("since"), 0))) {
                String mid = str(m.get("id"));
                List<Object> to = list(m, "delivered_to"), readBy = list(m, "read_by");
                if (!to.contains(me) && !cleared(m, me)) {
                    to.add(me);
                    if (Boolean.TRUE.equals(m.get("deleted"))) continue;
                    messages.add(obj("message_id", mid, "sender_id", str(m.get("sender_id")), "group_id", group,
                            "recipient_id", group, "payload", str(m.get("payload")), "read_by", new ArrayList<>(readBy),
                            "read_status", readBy.isEmpty() ? 0 : 1, "time_stamp", Shapes.stamp(m.get("time"))));
                    rooms.put(group, obj("display_name", str(g.get("group_name")),
                            "display_picture", str(g.get("group_picture"))));
                } else if (Boolean.TRUE.equals(m.get("deleted")) && !list(m, "deleted_told").contains(me)
                        && !me.equals(str(m.get("sender_id")))) {
                    list(m, "deleted_told").add(me);
                    deleted.add(mid);
                }
                if (me.equals(str(m.get("sender_id"))))
                    for (Object reader : readBy)
                        if (!list(m, "read_told").contains(reader)) {
                            list(m, "read_told").add(reader);
                            lastRead.put(str(reader), mid);
                        }
            }
            lastRead.forEach((reader, mid) -> read.add(obj("group_id", group, "sender_id", reader,
                    "last_message_id", mid)));
        }
        return obj("result", 1, "messages", messages, "chat_rooms", rooms, "messages_read", read,
                "messages_deleted", deleted);
    }

    /** The newest message id; a member who joins sees the messages after it. */
    static long lastMessageId(Backend b) {
        long max = 0;
        for (Map<String, Object> m : b.messages.all()) max = Math.max(max, Shapes.num(m.get("id"), 0));
        return max;
    }

    static Map<String, Object> group(Backend b, Object id) {
        Map<String, Object> g = b.rooms.get(id);
        return g != null && "group".equals(g.get("type")) ? g : null;
    }

    static Map<String, Object> member(Backend b, String group, String user) {
        for (Map<String, Object> m : b.members.where("group_id", group))
            if (user.equals(str(m.get("user_id")))) return m;
        return null;
    }

    /** The members who joined (not those only invited). */
    static List<User> joined(Backend b, String group) {
        List<User> l = new ArrayList<>();
        for (Map<String, Object> m : b.members.where("group_id", group)) {
            User u = b.user(str(m.get("user_id")));
            if (u != null && !"pending".equals(m.get("member_status"))) l.add(u);
        }
        return l;
    }

    static boolean canManage(Backend b, Map<String, Object> g, User u) {
        Map<String, Object> m = u == null ? null : member(b, str(g.get("id")), id(u));
        return m != null && ("owner".equals(m.get("member_status")) || "admin".equals(m.get("member_status")));
    }

    private static final Pattern IDS = Pattern.compile("(?:userId\"?\\s*:\\s*\"?|')(\\d+)");

    /** Invites the ids named in invited_friend who are not members yet; each gets the invitation by push. */
    static void invite(Backend b, Map<String, Object> g, User inviter, String invited) {
        Set<String> ids = new LinkedHashSet<>();
        Matcher mt = IDS.matcher(invited);
        while (mt.find()) ids.add(mt.group(1));
        if (ids.isEmpty()) for (String s : invited.split("[^0-9]+")) if (!s.isEmpty()) ids.add(s);
        String group = str(g.get("id"));
        for (String s : ids) {
            User u = b.user(s);
            if (u == null || member(b, group, s) != null) continue;
            b.members.add(obj("group_id", group, "user_id", s, "member_status", "pending",
                    "inviter_id", id(inviter)));
            pushInvitation(b, g, inviter, u);
        }
    }

    static void pushInvitation(Backend b, Map<String, Object> g, User inviter, User to) {
        b.push(to, Map.of("content", "groupMemberInvitation", "groupId", str(g.get("id")),
                "groupName", str(g.get("group_name")), "groupPicture", str(g.get("group_picture")),
                "groupOwnerName", inviter == null ? "" : inviter.displayName));
    }

    static Map<String, Object> setStatus(Backend b, Req r, String from, String to) {
        Map<String, Object> g = group(b, r.p("group_id"));
        Map<String, Object> m = g == null ? null : member(b, r.p("group_id"), r.p("member_id"));
        if (m == null || !canManage(b, g, r.user()) || !from.equals(m.get("member_status"))) return obj("result", 0);
        m.put("member_status", to);
        return obj("result", 1);
    }

    static Map<String, Object> memberCard(User u, Map<String, Object> m) {
        return obj("user_id", id(u), "display_name", u.displayName, "display_picture", u.displayPicture,
                "display_bio", u.displayStatus, "member_status", m.get("member_status"), "member_fcm_id", u.fcmId);
    }

    static List<Object> membersOf(Backend b, String group, Set<String> statuses) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : b.members.where("group_id", group)) {
            User u = b.user(str(m.get("user_id")));
            if (u != null && (statuses == null || statuses.contains(str(m.get("member_status"))))) l.add(memberCard(u, m));
        }
        return l;
    }

    // ---- shared ----

    static Map<String, String> payload(String content, String... fields) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("content", content);
        for (int i = 0; i + 1 < fields.length; i += 2) p.put(fields[i], fields[i + 1]);
        return p;
    }

    static void push(Backend b, User to, Map<String, String> payload, Map<String, Object> m) {
        Map<String, String> data = new LinkedHashMap<>(payload);
        data.put("messageId", str(m.get("id")));
        b.push(to, data);
    }

    /** The sender's message the deletion names, by its content (the app sends no server id). */
    static Map<String, Object> findSent(List<Map<String, Object>> rows, String sender, Req r) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> m = rows.get(i);
            if (!sender.equals(str(m.get("sender_id"))) || Boolean.TRUE.equals(m.get("deleted"))) continue;
            Object p = Json.parse(str(m.get("payload")));
            if (p instanceof Map<?, ?> pm && r.p("deleted_text_message").equals(str(pm.get("textMessage")))
                    && r.p("deleted_image_message").equals(str(pm.get("imageMessage")))
                    && r.p("deleted_video_message").equals(str(pm.get("videoMessage")))) return m;
        }
        return null;
    }

    static Map<String, String> deletedPush(Req r, String content, Map<String, String> extra) {
        Map<String, String> d = new LinkedHashMap<>(extra);
        d.put("content", content);
        d.put("senderId", r.p("sender_id"));
        d.put("senderName", r.user() == null ? "" : r.user().displayName);
        d.put("deletedMessageIndex", r.p("deleted_message_index"));
        d.put("deletedTextMessage", r.p("deleted_text_message"));
        d.put("deletedImageMessage", r.p("deleted_image_message"));
        d.put("deletedVideoMessage", r.p("deleted_video_message"));
        d.put("deletedMessageType", r.p("deleted_message_type"));
        return d;
    }

    /** The recipient's app has the message (push handled). */
    static Map<String, Object> confirm(Backend b, User u, String messageId) {
        Map<String, Object> m = b.messages.get(messageId);
        if (m == null || u == null) return obj("result", 0);
        if ("private".equals(m.get("kind"))) {
            if (id(u).equals(str(m.get("recipient_id")))) m.put("delivered", true);
        } else if (!list(m, "delivered_to").contains(id(u))) list(m, "delivered_to").add(id(u));
        return obj("result", 1);
    }

    static void clear(Map<String, Object> m, String user) {
        if (!list(m, "cleared_by").contains(user)) list(m, "cleared_by").add(user);
    }

    static boolean cleared(Map<String, Object> m, String user) {
        return list(m, "cleared_by").contains(user);
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> row, String field) {
        Object v = row.get(field);
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            row.put(field, v);
        }
        return (List<Object>) v;
    }

    static Map<String, Object> roomOf(User u) {
        return obj("display_name", u == null ? "" : u.displayName, "display_picture", u == null ? "" : u.displayPicture);
    }

    /** Whom the user chats with when starting a chat: the users they follow. */
    static List<User> friends(Backend b, User u) {
        List<User> l = new ArrayList<>();
        if (u != null) for (String f : u.following) {
            User o = b.user(f);
            if (o != null && !Shapes.blocked(b, id(u), f)) l.add(o);
        }
        return l;
    }

    static String id(User u) {
        return u == null ? "" : String.valueOf(u.id);
    }

    /** An id as the app sends some of them (app.util.TokenCodec: three letters a digit), decoded by the app's own
     *  codec when it is on the class path; plain digits pass as they are. */
    static String decodeId(String s) {
        if (s.matches("\\d+")) return s;
        try {
            return (String) Class.forName("app.util.TokenCodec").getMethod("decode", String.class).invoke(null, s);
        } catch (ReflectiveOperationException e) {
            return s;
        }
    }

    static Map<String, Object> restorePrivate(Backend b, User u, int after) {
        String me = u == null ? "" : String.valueOf(u.id);
        List<Map<String, Object>> rows = b.messages.where(m -> "private".equals(m.get("kind"))
                && !Boolean.TRUE.equals(m.get("deleted")) && Shapes.num(m.get("id"), 0) > after && !cleared(m, me)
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
        for (Map<String, Object> m : b.members.where("user_id", me))
            if (!"pending".equals(m.get("member_status"))) groups.add(Shapes.str(m.get("group_id")));
        List<Map<String, Object>> rows = b.messages.where(m -> "group".equals(m.get("kind"))
                && groups.contains(Shapes.str(m.get("group_id"))) && Shapes.num(m.get("id"), 0) > after && !cleared(m, me));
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
