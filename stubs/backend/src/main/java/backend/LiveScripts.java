// Stand-in for the app's backend: the scripts of part live (../shared/jobs/live.md), on the shared stores of Backend:
// live streams (their viewers and chat reach each other by push), Call Me (profiles, matching, balloons, history),
// public chat rooms, nearby people, anonymous and random chats. The part's own rows are in b.live, told apart by "kind".
package backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import static backend.Json.arr;
import static backend.Json.obj;

final class LiveScripts {
    private LiveScripts() {}

    /** Balloons a filtered (or no longer free) Call Me search costs; free searches a new profile gets. */
    static final int FILTERED_SEARCH_COST = 2, FREE_CALLS = 3;

    static void register(Backend b) {
        streams(b);
        callMe(b);
        publicChat(b);
        nearby(b);
        anonymousChat(b);
        randomChat(b);
    }

    // ---- rows of b.live ----

    static List<Map<String, Object>> rows(Backend b, String kind, Predicate<Map<String, Object>> p) {
        return b.live.where(r -> kind.equals(r.get("kind")) && p.test(r));
    }

    static Map<String, Object> row(Backend b, String kind, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = rows(b, kind, p);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    static Map<String, Object> add(Backend b, String kind, Object... kv) {
        Map<String, Object> m = obj(kv);
        m.put("kind", kind);
        return b.live.add(m);
    }

    static boolean is(Map<String, Object> r, String field, Object value) {
        return String.valueOf(value).equalsIgnoreCase(String.valueOf(r.get(field)));
    }

    static int num(Object o) {
        return o instanceof Number n ? n.intValue() : Integer.parseInt(String.valueOf(o).trim());
    }

    /** yyyyMMddHHmmss in UTC (the public chat and Call Me history read the first 12 digits). */
    static String utcStamp() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    // ---- live streams: rows "stream" {user_id, user_name, display_picture, stream_key, status 0 ready / 1 live /
    // 2 ended}, "viewer" {stream_id, user_id, user_name, display_picture}, "stream_chat" {stream_id, user_name, message,
    // message_type}. The stream id the app sends (stream_id, user_name) is the streamer's user name. ----

    /** The live stream of a user name, or null. */
    static Map<String, Object> liveStream(Backend b, String userName) {
        return row(b, "stream", r -> is(r, "user_name", userName) && num(r.get("status")) == 1);
    }

    static List<Map<String, Object>> viewers(Backend b, Map<String, Object> stream) {
        return rows(b, "viewer", r -> is(r, "stream_id", stream.get("id")));
    }

    /** Pushes a stream event to the streamer and every viewer but one user. */
    static void pushToStream(Backend b, Map<String, Object> stream, User except, Map<String, String> data) {
        List<User> to = new ArrayList<>();
        to.add(b.user(String.valueOf(stream.get("user_id"))));
        for (Map<String, Object> v : viewers(b, stream)) to.add(b.user(String.valueOf(v.get("user_id"))));
        for (User u : to) if (u != null && u != except) b.push(u, data);
    }

    /** Whether a user may go live: listed in the operator's whitelist ("*" lets everyone). */
    static boolean whitelisted(Backend b, User u) {
        return b.content("live_stream_whitelist").count(r -> is(r, "user_name", "*") || is(r, "user_name", u.userName)) > 0;
    }

    private static void streams(Backend b) {
        // The verified badge beside the streamer's name (app.ui.text.VerifiedBadge; user_id in the query).
        b.open("public/is_user_verified.php", r -> {
            User u = b.user(r.p("user_id"));
            return obj("result", u != null && u.verification == 1 ? 1 : 0);
        });
        // Status 0: may go live (a stream key is made for the stream to come), 1: not whitelisted.
        b.on("live_stream/live_stream_init.php", r -> {
            User u = r.user();
            if (u == null) return obj("status", 2);
            if (!whitelisted(b, u)) return obj("status", 1, "stream_key", "");
            Map<String, Object> s = row(b, "stream", x -> is(x, "user_id", u.id) && num(x.get("status")) == 0);
            if (s == null) s = add(b, "stream", "user_id", u.id, "user_name", u.userName, "status", 0);
            s.put("display_picture", u.displayPicture);
            s.put("stream_key", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            return obj("status", 0, "stream_key", s.get("stream_key"));
        });
        // The stream connected: it is live; followers are told (the row id is the stream number).
        b.on("live_stream/live_stream_start.php", r -> {
            User u = r.user();
            Map<String, Object> s = u == null ? null
                    : row(b, "stream", x -> is(x, "user_id", u.id) && num(x.get("status")) == 0);
            if (s == null) return obj("result", 0);
            s.put("status", 1);
            for (User f : new ArrayList<>(b.users.values()))
                if (f.following.contains(String.valueOf(u.id)))
                    b.push(f, Map.of("content", "LIVE_STREAM_STARTED", "userName", u.userName,
                            "displayPicture", u.displayPicture, "streamNumber", String.valueOf(s.get("id"))));
            return obj("result", 1);
        });
        b.on("live_stream/live_stream_finish.php", r -> {
            User u = r.user();
            Map<String, Object> s = u == null ? null : liveStream(b, u.userName);
            if (s == null) return obj("result", 0);
            s.put("status", 2);
            pushToStream(b, s, u, Map.of("content", "LIVE_STREAM_FINISHED", "streamId", u.userName));
            b.live.removeIf(v -> is(v, "kind", "viewer") && is(v, "stream_id", s.get("id")));
            return obj("result", 1);
        });
        // A viewer opens the stream: while it is live, the viewer joins (the others are told) and gets the viewers.
        b.on("live_stream/check_stream_status.php", r -> {
            User u = r.user();
            Map<String, Object> s = liveStream(b, r.p("user_name"));
            if (u == null || s == null) return obj("status", 0, "viewer_list", arr(), "current_view", 0);
            if (!is(s, "user_id", u.id) && viewers(b, s).stream().noneMatch(v -> is(v, "user_id", u.id))) {
                add(b, "viewer", "stream_id", s.get("id"), "user_id", u.id, "user_name", u.userName,
                        "display_picture", u.displayPicture);
                pushToStream(b, s, u, Map.of("content", "NEW_VIEWER", "streamId", r.p("user_name"), "userName", u.userName));
            }
            List<Object> names = new ArrayList<>();
            for (Map<String, Object> v : viewers(b, s)) names.add(v.get("user_name"));
            return obj("status", 1, "viewer_list", names, "current_view", names.size());
        });
        b.on("live_stream/live_stream_leave.php", r -> {
            User u = r.user();
            Map<String, Object> s = liveStream(b, r.p("user_name"));
            if (u == null || s == null) return obj("result", 0);
            if (!b.live.where(v -> is(v, "kind", "viewer") && is(v, "stream_id", s.get("id")) && is(v, "user_id", u.id))
                    .isEmpty()) {
                b.live.removeIf(v -> is(v, "kind", "viewer") && is(v, "stream_id", s.get("id")) && is(v, "user_id", u.id));
                pushToStream(b, s, u, Map.of("content", "VIEWER_LEAVE", "streamId", r.p("user_name"), "userName", u.userName));
            }
            return obj("result", 1);
        });
        // Chat from the streamer or a viewer (stream_id = the streamer's user name) reaches everyone else on the stream.
        b.on("live_stream/live_stream_send_message.php", r -> {
            User u = r.user();
            Map<String, Object> s = liveStream(b, r.p("stream_id"));
            if (u == null || s == null || !r.has("message")) return obj("result", 0);
            add(b, "stream_chat", "stream_id", s.get("id"), "user_name", u.userName, "message", r.p("message"),
                    "message_type", r.p("message_type"));
            pushToStream(b, s, u, Map.of("content", "LIVE_STREAM_MESSAGE", "streamId", r.p("stream_id"),
                    "userName", u.userName, "message", r.p("message"), "messageType", r.p("message_type")));
            return obj("result", 1);
        });
        b.on("live_stream/get_live_viewer_list.php", r -> {
            Map<String, Object> s = liveStream(b, r.p("user_name"));
            List<Object> data = new ArrayList<>();
            if (s != null) for (Map<String, Object> v : viewers(b, s))
                data.add(obj("user_name", v.get("user_name"), "display_picture", v.get("display_picture")));
            return obj("result", 1, "data", data);
        });
        // The streamer says hi to a viewer (user_name), who is told while watching.
        b.on("live_stream/live_stream_say_hi.php", r -> {
            User u = r.user();
            Map<String, Object> s = u == null ? null : liveStream(b, u.userName);
            Map<String, Object> v = s == null ? null
                    : row(b, "viewer", x -> is(x, "stream_id", s.get("id")) && is(x, "user_name", r.p("user_name")));
            if (v == null) return obj("status", 0);
            b.push(b.user(String.valueOf(v.get("user_id"))), Map.of("content", "LIVE_STREAM_SAY_HI",
                    "streamId", u.userName, "userName", r.p("user_name")));
            return obj("status", 1);
        });
    }

    // ---- Call Me: rows "call_me" (a profile) {user_id, nickname, gender, age, topic, balloons, free_calls, waiting:
    // null or the search filter}, "call_me_call" {user_id, mate_id, channel_id, time_stamp} (one per side). ----

    static Map<String, Object> profile(Backend b, User u) {
        return u == null ? null : row(b, "call_me", r -> is(r, "user_id", u.id));
    }

    static String avatar(Map<String, Object> p) {
        return "https://media.example/call-me/avatar_" + p.get("gender") + ".png";
    }

    static boolean nicknameTaken(Backend b, String nickname) {
        return row(b, "call_me", r -> is(r, "nickname", nickname.trim())) != null;
    }

    static boolean isDefaultFilter(Map<?, ?> f) {
        return "all".equals(f.get("gender")) && num(f.get("min")) == 18 && num(f.get("max")) == 45;
    }

    static boolean fits(Map<?, ?> filter, Map<String, Object> p) {
        int age = num(p.get("age"));
        return ("all".equals(filter.get("gender")) || is(p, "gender", filter.get("gender")))
                && age >= num(filter.get("min")) && age <= num(filter.get("max"));
    }

    /** A search is free while the profile has free calls and uses no filter; else it costs balloons. */
    static boolean canPay(Map<String, Object> p, Map<?, ?> filter) {
        return isDefaultFilter(filter) && num(p.get("free_calls")) > 0 || num(p.get("balloons")) >= FILTERED_SEARCH_COST;
    }

    static void pay(Map<String, Object> p, Map<?, ?> filter) {
        if (isDefaultFilter(filter) && num(p.get("free_calls")) > 0) p.put("free_calls", num(p.get("free_calls")) - 1);
        else p.put("balloons", num(p.get("balloons")) - FILTERED_SEARCH_COST);
    }

    static Map<String, Object> mateData(Map<String, Object> p) {
        return obj("nickname", p.get("nickname"), "avatar", avatar(p), "age", num(p.get("age")), "gender", p.get("gender"),
                "topic", p.get("topic"));
    }

    private static void callMe(Backend b) {
        b.on("call_me/init.php", r -> {
            Map<String, Object> p = profile(b, r.user());
            if (p == null) return obj("result", 2);
            return obj("result", 1, "nickname", p.get("nickname"), "gender", p.get("gender"), "age", num(p.get("age")),
                    "avatar", avatar(p), "topic_interest", p.get("topic"), "balloon_count", num(p.get("balloons")),
                    "filtered_search_cost", FILTERED_SEARCH_COST, "free_call_limit", num(p.get("free_calls")),
                    "should_display_rewarded_ads", 0);
        });
        b.on("call_me/check_user_name.php", r -> obj("result", nicknameTaken(b, r.p("nickname")) ? 0 : 1));
        b.on("call_me/register_data.php", r -> {
            User u = r.user();
            if (u == null || profile(b, u) != null || !r.has("nickname") || !r.has("gender")) return obj("result", 0);
            if (nicknameTaken(b, r.p("nickname"))) return obj("result", 2);
            add(b, "call_me", "user_id", u.id, "nickname", r.p("nickname").trim(), "gender", r.p("gender"),
                    "age", r.i("age", 18), "topic", "", "balloons", 0, "free_calls", FREE_CALLS, "waiting", null);
            return obj("result", 1);
        });
        b.on("call_me/update_topic.php", r -> {
            Map<String, Object> p = profile(b, r.user());
            if (p == null) return obj("result", 0);
            p.put("topic", r.p("topic"));
            return obj("result", 1);
        });
        // Matches the searcher with a waiting user when each fits the other's filter; the searcher hosts the call and
        // the waiting one is told by push. Without a match the searcher waits (result 0).
        b.on("call_me/find_mate.php", r -> {
            User u = r.user();
            Map<String, Object> p = profile(b, u);
            if (p == null) return obj("result", 0);
            Map<String, Object> filter = obj("gender", r.has("gender_look_up") ? r.p("gender_look_up") : "all",
                    "min", r.i("age_look_up_start", 18), "max", r.i("age_look_up_end", 45));
            if (!canPay(p, filter)) return obj("result", 2);
            Map<String, Object> mate = row(b, "call_me", w -> w.get("waiting") instanceof Map<?, ?> wf
                    && !is(w, "user_id", u.id) && fits(filter, w) && fits(wf, p) && canPay(w, wf));
            if (mate == null) {
                p.put("waiting", filter);
                return obj("result", 0);
            }
            Map<?, ?> mateFilter = (Map<?, ?>) mate.get("waiting");
            mate.put("waiting", null);
            p.put("waiting", null);
            pay(p, filter);
            pay(mate, mateFilter);
            String channel = "call-me-" + u.id + "-" + mate.get("user_id") + "-" + System.currentTimeMillis();
            String stamp = utcStamp();
            add(b, "call_me_call", "user_id", u.id, "mate_id", mate.get("user_id"), "channel_id", channel, "time_stamp", stamp);
            add(b, "call_me_call", "user_id", mate.get("user_id"), "mate_id", u.id, "channel_id", channel, "time_stamp", stamp);
            Map<String, Object> mine = mateData(p);
            Map<String, String> push = new HashMap<>(Map.of("content", "call_me_push_data", "action", "mate_found",
                    "host_user_id", String.valueOf(u.id), "channel", channel, "mate_nickname", String.valueOf(mine.get("nickname")),
                    "mate_avatar", String.valueOf(mine.get("avatar")), "mate_age", String.valueOf(mine.get("age")),
                    "mate_gender", String.valueOf(mine.get("gender"))));
            push.put("mate_topic", String.valueOf(mine.get("topic")));
            b.push(b.user(String.valueOf(mate.get("user_id"))), push);
            return obj("result", 1, "channel_id", channel, "mate_user_id", num(mate.get("user_id")), "mate_data", mateData(mate));
        });
        b.on("call_me/cancel_find_mate.php", r -> {
            Map<String, Object> p = profile(b, r.user());
            if (p != null) p.put("waiting", null);
            return obj("result", 1);
        });
        b.on("call_me/report_user.php", r -> {
            User u = r.user();
            if (u == null || !r.has("reported_user_id")) return obj("result", 0);
            b.reports.add(obj("kind", "call_me", "user_id", u.id, "reported_user_id", r.p("reported_user_id"),
                    "channel_id", r.p("channel_id"), "report_reason", r.p("report_reason")));
            return obj("result", 1);
        });
        b.on("call_me/get_mate_history_init.php", r -> {
            User u = r.user();
            List<Object> data = new ArrayList<>();
            String now = utcStamp();
            List<Map<String, Object>> calls = u == null ? List.of() : rows(b, "call_me_call", x -> is(x, "user_id", u.id));
            for (int i = calls.size() - 1; i >= 0; i--) {
                Map<String, Object> c = calls.get(i);
                Map<String, Object> m = profile(b, b.user(String.valueOf(c.get("mate_id"))));
                if (m == null) continue;
                Map<String, Object> d = mateData(m);
                d.put("user_id", String.valueOf(c.get("mate_id")));
                d.put("time_stamp", c.get("time_stamp"));
                d.put("current_time", now);
                data.add(d);
            }
            return obj("result", 1, "data", data);
        });
        // user_ids = "(4,9)": the mates whose calls leave the caller's history.
        b.on("call_me/delete_call_history_multiple.php", r -> {
            User u = r.user();
            List<String> ids = List.of(r.p("user_ids").replaceAll("[()\\s]", "").split(","));
            if (u == null) return obj("result", 0);
            b.live.removeIf(c -> is(c, "kind", "call_me_call") && is(c, "user_id", u.id)
                    && ids.contains(String.valueOf(c.get("mate_id"))));
            return obj("result", 1);
        });
        // Balloon packs (operator content call_me_balloon_packs) bought with the user's coins.
        b.on("call_me/purchase_balloon_init.php", r -> {
            User u = r.user();
            Map<String, Object> p = profile(b, u);
            if (u == null) return obj("result", 0);
            List<Object> packs = new ArrayList<>();
            for (Map<String, Object> k : b.content("call_me_balloon_packs").all())
                packs.add(obj("item_id", String.valueOf(k.get("item_id")), "balloon_count", k.get("balloon_count"),
                        "sestyc_coin_price", k.get("sestyc_coin_price")));
            return obj("result", 1, "balloon_count", p == null ? 0 : num(p.get("balloons")), "sestyc_coin_count", u.coins,
                    "purchase_list", packs, "sestyc_coin", obj("purchase_id", "coin-" + u.id,
                            "purchase_key", User.loginKeyFor("coin-" + u.id)));
        });
        b.on("call_me/purchase_balloon.php", r -> {
            User u = r.user();
            Map<String, Object> p = profile(b, u);
            Map<String, Object> pack = b.content("call_me_balloon_packs").where("item_id", r.p("item_id")).stream()
                    .findFirst().orElse(null);
            if (p == null || pack == null || u.coins < num(pack.get("sestyc_coin_price"))) return obj("result", 0);
            u.coins -= num(pack.get("sestyc_coin_price"));
            p.put("balloons", num(p.get("balloons")) + num(pack.get("balloon_count")));
            b.purchases.add(obj("user_id", u.id, "item", "call_me_balloon", "item_id", r.p("item_id"),
                    "price", pack.get("sestyc_coin_price")));
            return obj("result", 1);
        });
    }

    // ---- public chat: rooms are operator content (public_chat_rooms {chat_room_name}); rows "public_tos" {user_id},
    // "public_presence" {room_id, user_id, present, last_seen}, "public_message" {room_id, sender_id, message (Base64),
    // message_type, time_stamp}; bans are operator content (public_chat_bans {user_id, room_id}). ----

    static String decode(Object base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(String.valueOf(base64)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return String.valueOf(base64);
        }
    }

    static boolean banned(Backend b, User u, String roomId) {
        return b.content("public_chat_bans").count(r -> is(r, "user_id", u.id)
                && (!r.containsKey("room_id") || is(r, "room_id", roomId))) > 0;
    }

    static Map<String, Object> presence(Backend b, User u, Object roomId) {
        Map<String, Object> p = row(b, "public_presence", r -> is(r, "room_id", roomId) && is(r, "user_id", u.id));
        return p != null ? p : add(b, "public_presence", "room_id", roomId, "user_id", u.id, "present", false, "last_seen", 0);
    }

    private static void publicChat(Backend b) {
        b.on("global/public_chat/init.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> room : b.content("public_chat_rooms").all()) {
                List<Map<String, Object>> ms = rows(b, "public_message", m -> is(m, "room_id", room.get("id")));
                Map<String, Object> last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
                int lastId = last == null ? 0 : num(last.get("id"));
                list.add(obj("id", String.valueOf(room.get("id")), "chat_room_name", room.get("chat_room_name"),
                        "last_message", last == null ? "" : num(last.get("message_type")) == 101 ? decode(last.get("message")) : "Sticker",
                        "last_message_id", lastId, "time_stamp", last == null ? utcStamp() : last.get("time_stamp"),
                        "contain_new_message", lastId > num(presence(b, u, room.get("id")).get("last_seen")) ? 1 : 0));
            }
            return obj("result", 1, "tos_agreed", row(b, "public_tos", t -> is(t, "user_id", u.id)) != null ? 1 : 0,
                    "chat_room_list", list);
        });
        b.on("global/public_chat/tos_init_script.php", r -> "<html><body><h3>"
                + ("ind".equals(r.p("lang")) ? "Aturan obrolan publik" : "Public chat rules") + "</h3><ol>"
                + "<li>Be kind to everyone in the room.</li><li>No spam, ads or personal data.</li>"
                + "<li>Reported users may be banned.</li></ol></body></html>");
        b.on("global/public_chat/tos_agree_script.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            if (row(b, "public_tos", t -> is(t, "user_id", u.id)) == null) add(b, "public_tos", "user_id", u.id);
            return obj("result", 1);
        });
        // Entering a room: the user is present (pushed to) until exit_chat_room; the last 50 messages.
        b.on("global/public_chat/chat_room_init.php", r -> {
            User u = r.user();
            if (u == null || b.content("public_chat_rooms").get(r.p("room_id")) == null) return obj("result", 0);
            List<Map<String, Object>> ms = rows(b, "public_message", m -> is(m, "room_id", r.p("room_id")));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : ms.subList(Math.max(0, ms.size() - 50), ms.size())) {
                User s = b.user(String.valueOf(m.get("sender_id")));
                list.add(obj("id", m.get("id"), "message", m.get("message"), "message_type", m.get("message_type"),
                        "sender_id", String.valueOf(m.get("sender_id")), "sender_user_name", s == null ? "" : s.userName,
                        "sender_display_picture", s == null ? "" : s.displayPicture, "time_stamp", m.get("time_stamp")));
            }
            Map<String, Object> p = presence(b, u, r.p("room_id"));
            p.put("present", true);
            p.put("last_seen", ms.isEmpty() ? 0 : ms.get(ms.size() - 1).get("id"));
            return obj("result", 1, "is_banned", banned(b, u, r.p("room_id")) ? 1 : 0, "message_list", list);
        });
        b.on("global/public_chat/send_message.php", r -> {
            User u = r.user();
            String roomId = r.p("room_id");
            if (u == null || b.content("public_chat_rooms").get(roomId) == null || banned(b, u, roomId)
                    || !r.has("message_base_64")) return obj("result", 0);
            Map<String, Object> m = add(b, "public_message", "room_id", roomId, "sender_id", u.id,
                    "message", r.p("message_base_64"), "message_type", r.i("message_type", 101), "time_stamp", utcStamp());
            presence(b, u, roomId).put("last_seen", m.get("id"));
            for (Map<String, Object> p : rows(b, "public_presence", x -> is(x, "room_id", roomId)
                    && Boolean.TRUE.equals(x.get("present")) && !is(x, "user_id", u.id)))
                b.push(b.user(String.valueOf(p.get("user_id"))), Map.of("content", "publicChatIncomingMessage",
                        "room_id", roomId, "sender_id", String.valueOf(u.id), "sender_user_name", u.userName,
                        "sender_display_picture", u.displayPicture, "message_base_64", r.p("message_base_64"),
                        "message_item_type", r.p("message_type"), "time_stamp", String.valueOf(m.get("time_stamp")),
                        "message_id", String.valueOf(m.get("id"))));
            return obj("result", 1, "message_id", String.valueOf(m.get("id")));
        });
        b.on("global/public_chat/exit_chat_room.php", r -> {
            User u = r.user();
            if (u != null) presence(b, u, r.p("room_id")).put("present", false);
            return obj("result", 1);
        });
        b.on("global/public_chat/report_user.php", r -> {
            User u = r.user();
            if (u == null || !r.has("reported_user_id")) return obj("result", 0);
            b.reports.add(obj("kind", "public_chat", "user_id", u.id, "reported_user_id", r.p("reported_user_id"),
                    "report_reason", r.p("report_reason")));
            return obj("result", 1);
        });
        // The random chat's older path to the stickers the user bought (as PostsScripts answers
        // global/shop/get_purchased_sticker_script.php: purchases {user_id, item "sticker", sticker_id}, content stickers).
        b.on("api/get_purchased_sticker_script.php", r -> {
            User u = r.user();
            List<Object> list = new ArrayList<>();
            if (u != null) for (Map<String, Object> p : b.purchases.where("user_id", u.id))
                if ("sticker".equals(p.get("item")))
                    for (Map<String, Object> st : b.content("stickers").where("sticker_id", p.get("sticker_id")))
                        list.add(obj("sticker_id", String.valueOf(st.get("sticker_id")), "sticker_thumbnail", st.get("sticker_thumbnail")));
            return list;
        });
    }

    // ---- nearby people: rows "position" {user_id, latitude, longitude}; others within 50 km, nearest first. ----

    static int meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return (int) Math.round(6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static void nearby(Backend b) {
        b.on("nearby_people/get_nearby_people.php", r -> {
            User u = r.user();
            double lat, lon;
            try {
                lat = Double.parseDouble(r.p("latitude"));
                lon = Double.parseDouble(r.p("longitude"));
            } catch (NumberFormatException e) {
                return obj("result", 0);
            }
            if (u == null) return obj("result", 0);
            b.live.removeIf(p -> is(p, "kind", "position") && is(p, "user_id", u.id));
            add(b, "position", "user_id", u.id, "latitude", lat, "longitude", lon);
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> p : rows(b, "position", p -> !is(p, "user_id", u.id))) {
                User o = b.user(String.valueOf(p.get("user_id")));
                int d = meters(lat, lon, (Double) p.get("latitude"), (Double) p.get("longitude"));
                if (o != null && d <= 50_000)
                    near.add(obj("user_id", String.valueOf(o.id), "user_name", o.userName, "display_name", o.displayName,
                            "display_picture", o.displayPicture, "verified", o.verification == 1 ? 1 : 0, "distance", d));
            }
            near.sort(Comparator.comparingInt(m -> (Integer) m.get("distance")));
            return obj("result", 1, "nearby_people", near);
        });
    }

    // ---- anonymous chat: rows "anon_room" {room_name, room_owner, room_member_limit}, "anon_member" {room_id, user_id},
    // "anon_inbox" {user_id (asked), other_user_id (asking)}. Members show as guests: the room screens put "Guest"
    // before the user id sent; the inbox shows the name as sent ("Guest" + user id). ----

    static List<Map<String, Object>> anonMembers(Backend b, Object roomId) {
        return rows(b, "anon_member", m -> is(m, "room_id", roomId));
    }

    /** Pushes to every member of the room but one. */
    static void pushToRoom(Backend b, Object roomId, User except, Map<String, String> data) {
        for (Map<String, Object> m : anonMembers(b, roomId))
            if (!is(m, "user_id", except.id)) b.push(b.user(String.valueOf(m.get("user_id"))), data);
    }

    static void leaveAnonRoom(Backend b, User u, Object roomId) {
        b.live.removeIf(m -> is(m, "kind", "anon_member") && is(m, "room_id", roomId) && is(m, "user_id", u.id));
        pushToRoom(b, roomId, u, Map.of("content", "anonymousMemberLeft", "senderId", String.valueOf(u.id),
                "senderName", String.valueOf(u.id)));
        if (anonMembers(b, roomId).isEmpty()) b.live.remove(roomId);
    }

    private static void anonymousChat(Backend b) {
        b.on("app/anonymous_chat_init.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0, "quest_id", 0);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> room : rows(b, "anon_room", x -> true))
                list.add(obj("room_id", String.valueOf(room.get("id")), "room_name", room.get("room_name"),
                        "room_owner", String.valueOf(room.get("room_owner")), "room_member_count", anonMembers(b, room.get("id")).size(),
                        "room_member_limit", room.get("room_member_limit")));
            return obj("result", 1, "quest_id", u.id, "inbox_count", rows(b, "anon_inbox", x -> is(x, "user_id", u.id)).size(),
                    "chat_room_list", list);
        });
        b.on("api/anonymous_create_chat_room.php", r -> {
            User u = r.user();
            if (u == null || !r.has("room_name")) return obj("result", 0);
            Map<String, Object> room = add(b, "anon_room", "room_name", r.p("room_name"), "room_owner", u.id,
                    "room_member_limit", r.i("room_member_limit", 2));
            add(b, "anon_member", "room_id", room.get("id"), "user_id", u.id);
            return obj("result", 1, "room_id", String.valueOf(room.get("id")));
        });
        // Joining a room with space: the others are told; the members already there come back.
        b.on("api/anonymous_join_room.php", r -> {
            User u = r.user();
            Map<String, Object> room = b.live.get(r.p("room_id"));
            if (u == null || room == null || !is(room, "kind", "anon_room")) return obj("result", 0);
            List<Map<String, Object>> ms = anonMembers(b, room.get("id"));
            if (ms.stream().noneMatch(m -> is(m, "user_id", u.id))) {
                if (ms.size() >= num(room.get("room_member_limit"))) return obj("result", 0);
                add(b, "anon_member", "room_id", room.get("id"), "user_id", u.id);
                pushToRoom(b, room.get("id"), u, Map.of("content", "anonymousMemberJoined", "senderId", String.valueOf(u.id),
                        "senderName", String.valueOf(u.id)));
            }
            List<Object> others = new ArrayList<>();
            for (Map<String, Object> m : anonMembers(b, room.get("id")))
                if (!is(m, "user_id", u.id)) others.add(obj("user_id", String.valueOf(m.get("user_id")), "display_name", String.valueOf(m.get("user_id"))));
            return obj("result", 1, "member_count", others.size() + 1, "room_members", others);
        });
        b.on("api/anonymous_send_message.php", r -> {
            User u = r.user();
            if (u == null || !r.has("message")) return obj("result", 0);
            pushToRoom(b, r.p("room_id"), u, Map.of("content", "anonymousNewMessage", "senderId", String.valueOf(u.id),
                    "senderName", String.valueOf(u.id), "message", r.p("message")));
            return obj("result", 1);
        });
        b.on("api/anonymous_leave_room.php", r -> {
            User u = r.user();
            if (u != null) leaveAnonRoom(b, u, r.p("room_id"));
            return obj("result", 1);
        });
        b.on("app/anonymous_offline.php", r -> {
            User u = r.user();
            if (u != null) for (Map<String, Object> m : rows(b, "anon_member", x -> is(x, "user_id", u.id)))
                leaveAnonRoom(b, u, m.get("room_id"));
            return obj("result", 1);
        });
        // A friend request to another guest lands in their inbox; confirming makes both follow each other.
        b.on("api/anonymous_add_friend.php", r -> {
            User u = r.user(), other = b.user(r.p("other_user_id"));
            if (u == null || other == null || other == u) return obj("result", 0);
            add(b, "anon_inbox", "user_id", other.id, "other_user_id", u.id);
            return obj("result", 1);
        });
        b.on("api/anonymous_get_inbox.php", r -> {
            User u = r.user();
            List<Object> list = new ArrayList<>();
            if (u != null) for (Map<String, Object> x : rows(b, "anon_inbox", x -> is(x, "user_id", u.id)))
                list.add(obj("inbox_id", String.valueOf(x.get("id")), "user_id", String.valueOf(x.get("other_user_id")),
                        "display_name", "Guest" + x.get("other_user_id")));
            return list;
        });
        b.on("api/anonymous_confirm_friend.php", r -> {
            User u = r.user();
            Map<String, Object> x = b.live.get(r.p("inbox_id"));
            if (u == null || x == null || !is(x, "kind", "anon_inbox") || !is(x, "user_id", u.id)) return obj("result", 0);
            User other = b.user(String.valueOf(x.get("other_user_id")));
            if (other != null) {
                u.following.add(String.valueOf(other.id));
                other.following.add(String.valueOf(u.id));
            }
            b.live.remove(x.get("id"));
            return obj("result", 1);
        });
        b.on("api/anonymous_reject_friend.php", r -> {
            User u = r.user();
            Map<String, Object> x = b.live.get(r.p("inbox_id"));
            if (u == null || x == null || !is(x, "kind", "anon_inbox") || !is(x, "user_id", u.id)) return obj("result", 0);
            b.live.remove(x.get("id"));
            return obj("result", 1);
        });
    }

    // ---- random chat: rows "random_wait" {user_id, display_name, display_picture, fcm_id}, "random_chat" {user_id,
    // other_id} (each side's history), "random_rating" {user_id, other_user_id, rating}. ----

    private static void randomChat(Backend b) {
        // A searcher meets one who waits (who is invited by push), or waits (result 0).
        b.on("api/random_chat_search_script.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            b.live.removeIf(w -> is(w, "kind", "random_wait") && is(w, "user_id", u.id));
            Map<String, Object> w = row(b, "random_wait", x -> true);
            if (w == null) {
                add(b, "random_wait", "user_id", u.id, "display_name", r.has("display_name") ? r.p("display_name") : u.displayName,
                        "display_picture", r.p("display_picture"), "fcm_id", u.fcmId);
                return obj("result", 0);
            }
            b.live.remove(w.get("id"));
            b.push(b.user(String.valueOf(w.get("user_id"))), Map.of("content", "randomChatInvitation",
                    "userId", String.valueOf(u.id), "displayName", r.has("display_name") ? r.p("display_name") : u.displayName,
                    "displayPicture", r.p("display_picture"), "fcmId", u.fcmId));
            return obj("result", 1, "user_id", String.valueOf(w.get("user_id")), "display_name", w.get("display_name"),
                    "display_picture", w.get("display_picture"), "fcm_id", w.get("fcm_id"));
        });
        b.on("api/random_chat_accept_invitation_script.php", r -> {
            User u = r.user(), other = b.user(r.p("other_user_id"));
            if (u == null || other == null) return obj("result", 0);
            add(b, "random_chat", "user_id", u.id, "other_id", other.id);
            add(b, "random_chat", "user_id", other.id, "other_id", u.id);
            b.push(other, Map.of("content", "randomChatInvitationAccepted", "userId", String.valueOf(u.id)));
            return obj("result", 1);
        });
        b.on("api/random_chat_cancel_search_script.php", r -> {
            User u = r.user();
            if (u != null) b.live.removeIf(w -> is(w, "kind", "random_wait") && is(w, "user_id", u.id));
            return obj("result", 1);
        });
        b.on("api/random_chat_send_message_script.php", r -> {
            User u = r.user(), other = b.user(r.p("other_user_id"));
            if (u == null || other == null) return obj("result", 0);
            Map<String, String> m = new HashMap<>();
            m.put("content", "randomChatMessageReceived");
            m.put("userId", String.valueOf(u.id));
            for (String k : new String[] {"text_message", "image_message", "video_message", "sticker_message"}) m.put(k, r.p(k));
            m.put("messageType", r.p("message_type"));
            b.push(other, m);
            return obj("result", 1);
        });
        for (String[] k : new String[][] {{"api/random_chat_get_respond_script.php", "randomChatGetRespond"},
                {"api/random_chat_get_respond_reply_script.php", "randomChatGetRespondReply"},
                {"api/random_chat_leave_chat_script.php", "randomChatLeaveChatRoom"}})
            b.on(k[0], r -> {
                User u = r.user(), other = b.user(r.p("other_user_id"));
                if (u == null || other == null) return obj("result", 0);
                b.push(other, Map.of("content", k[1], "userId", String.valueOf(u.id)));
                return obj("result", 1);
            });
        b.on("app/random_chat_history.php", r -> {
            User u = r.user();
            List<Object> list = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            List<Map<String, Object>> chats = u == null ? List.of() : rows(b, "random_chat", x -> is(x, "user_id", u.id));
            for (int i = chats.size() - 1; i >= 0; i--) {
                User o = b.user(String.valueOf(chats.get(i).get("other_id")));
                if (o == null || seen.contains(String.valueOf(o.id))) continue;
                seen.add(String.valueOf(o.id));
                list.add(obj("user_id", String.valueOf(o.id), "user_name", o.userName, "display_name", o.displayName,
                        "display_picture", o.displayPicture));
            }
            return list;
        });
        b.on("app/random_chat_rating_script.php", r -> {
            User u = r.user();
            if (u == null || !r.has("other_user_id")) return obj("result", 0);
            add(b, "random_rating", "user_id", u.id, "other_user_id", r.p("other_user_id"), "rating", r.i("rating", 0));
            return obj("result", 1);
        });
    }
}
