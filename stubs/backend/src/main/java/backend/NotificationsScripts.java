// Stand-in for the app's backend: the scripts of part notifications (../shared/jobs/notifications.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The notification inbox. Activity rows are read from what others did on the caller's posts and comments (b.likes,
 * b.comments) and from b.notifications rows of other content types (tags...); follower rows are b.notifications rows
 * {user_id recipient, other_user_id, content_type newFollower/followBack} written by ProfileScripts; follow requests
 * are b.followRequests rows {user_id requester, other_user_id owner}.
 */
final class NotificationsScripts {
    private NotificationsScripts() {}

    private static final Set<String> FOLLOWER = Set.of("newFollower", "followBack", "followRequest", "friendRequest");

    static void register(Backend b) {
        b.on("app/notif_activity_init.php", r -> obj("post_notification", activity(b, r.user())));

        b.on("app/notif_follower_init.php", r -> {
            User me = r.user();
            String id = String.valueOf(me.id);
            List<Object> rows = new ArrayList<>();
            List<Map<String, Object>> follows = b.notifications.where(x -> id.equals(Shapes.str(x.get("user_id")))
                    && Set.of("newFollower", "followBack").contains(Shapes.str(x.get("content_type"))));
            java.util.Collections.reverse(follows);
            for (Map<String, Object> n : follows) {
                User u = b.user(Shapes.str(n.get("other_user_id")));
                if (u != null) rows.add(row(n, u, "content_type", n.get("content_type"), "fcm_id", u.fcmId, "status", ""));
            }
            List<Map<String, Object>> requests = b.followRequests.where("other_user_id", id);
            User first = requests.isEmpty() ? null : b.user(Shapes.str(requests.get(requests.size() - 1).get("user_id")));
            return obj("follower_notification", rows, "follow_request_count", requests.size(),
                    "follow_request_picture", first == null ? "" : first.displayPicture);
        });

        b.on("app/get_follow_request_script.php", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> q : b.followRequests.where("other_user_id", String.valueOf(r.user().id))) {
                User u = b.user(Shapes.str(q.get("user_id")));
                if (u != null) rows.add(Shapes.user(b, u, r.user()));
            }
            return obj("follow_request", rows);
        });

        b.on("app/get_notification_config.php", r -> obj("notification_priority", 1));

        // The device's answer to a status check the server pushed (user_status_checker, apiToCall = this script): the
        // pushed code comes back and is kept as the user's notification row.
        b.on("app/user_status_check.php", r -> {
            b.notifications.add(obj("user_id", String.valueOf(r.user().id), "content_type", "user_status_checker", "code", r.p("code")));
            return obj("result", 1);
        });
    }

    /** The caller's activity inbox, newest first: likes and comments on their posts, replies and likes on their comments, tags. */
    @SuppressWarnings("unchecked")
    private static List<Object> activity(Backend b, User me) {
        String id = String.valueOf(me.id);
        List<Object[]> found = new ArrayList<>();
        for (Map<String, Object> l : b.likes.where(x -> !id.equals(Shapes.str(x.get("user_id"))))) {
            Map<String, Object> post = l.get("post_id") != null ? b.posts.get(l.get("post_id")) : null;
            Map<String, Object> c = l.get("comment_id") != null ? b.comments.get(l.get("comment_id")) : null;
            if (post != null && id.equals(Shapes.str(post.get("user_id"))))
                found.add(new Object[] {l, post, Shapes.num(post.get("type"), Shapes.PHOTO) == Shapes.TEXT ? "postLikeText" : "postLike", ""});
            else if (c != null && id.equals(Shapes.str(c.get("user_id"))))
                found.add(new Object[] {l, b.posts.get(c.get("post_id")), "commentLike", ""});
        }
        for (Map<String, Object> c : b.comments.where(x -> !id.equals(Shapes.str(x.get("user_id"))))) {
            Map<String, Object> post = b.posts.get(c.get("post_id"));
            Map<String, Object> parent = c.get("reply_to") != null ? b.comments.get(c.get("reply_to")) : null;
            boolean text = post != null && Shapes.num(post.get("type"), Shapes.PHOTO) == Shapes.TEXT;
            if (parent != null && id.equals(Shapes.str(parent.get("user_id"))))
                found.add(new Object[] {c, post, text ? "commentReplyText" : "commentReply", c.get("comment")});
            else if (parent == null && post != null && id.equals(Shapes.str(post.get("user_id"))))
                found.add(new Object[] {c, post, text ? "postTextComment" : "postComment", c.get("comment")});
        }
        for (Map<String, Object> n : b.notifications.where(x -> id.equals(Shapes.str(x.get("user_id")))
                && x.get("other_user_id") != null && !FOLLOWER.contains(Shapes.str(x.get("content_type")))))
            found.add(new Object[] {n, n.get("post_id") == null ? null : b.posts.get(n.get("post_id")), n.get("content_type"), ""});
        found.sort(Comparator.comparingLong((Object[] f) -> ((Number) ((Map<?, ?>) f[0]).get("time")).longValue()).reversed());
        List<Object> out = new ArrayList<>();
        int inbox = 1;
        for (Object[] f : found) {
            Map<String, Object> src = (Map<String, Object>) f[0], post = (Map<String, Object>) f[1];
            User u = b.user(Shapes.str(src.get(src.containsKey("other_user_id") ? "other_user_id" : "user_id")));
            if (u == null) continue;
            Map<String, Object> row = row(src, u, "content_type", f[2], "comment", Shapes.str(f[3]),
                    "post_picture", post == null ? "" : Shapes.str(post.get("post_picture")),
                    "post_id", post == null ? "" : Shapes.str(post.get("id")));
            row.put("inbox_id", inbox++);
            out.add(row);
        }
        return out;
    }

    /** One inbox row about user u (the one who acted), with the fields every inbox list reads, plus extra pairs. */
    private static Map<String, Object> row(Map<String, Object> src, User u, Object... extra) {
        Map<String, Object> row = obj("inbox_id", src.get("id"), "user_id", String.valueOf(u.id), "display_name", u.displayName,
                "display_picture", u.displayPicture, "picture_frame", u.pictureFrame, "verified", String.valueOf(u.verification),
                "time_stamp", Shapes.stamp(src.get("time")));
        for (int i = 0; i < extra.length; i += 2) row.put((String) extra[i], extra[i + 1]);
        return row;
    }
}
