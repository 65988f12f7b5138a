// Stand-in for the app's backend: the scripts of part posts (../shared/jobs/posts.md), on the shared stores of Backend.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Json.obj;

/**
 * Comment rows ({@code b.comments}): {post_id, user_id, comment (Base64, as the app sends it), comment_type,
 * comment_sticker, reply_to (the comment id a reply answers; absent on comments)}. Comment likes are likes rows
 * {user_id, comment_id}.
 */
final class PostsScripts {
    private PostsScripts() {}

    /** Comments per page. */
    static final int COMMENT_PAGE = 10;

    static void register(Backend b) {
        // Post detail: the post's shape (Shapes.post) with success 1; success 0 when it is gone or hidden.
        b.on("global/moment/get_moment_detail_data.php", r -> {
            Map<String, Object> row = b.posts.get(r.p("post_id"));
            User viewer = r.user();
            if (row == null || b.user(Shapes.str(row.get("user_id"))) == null
                    || (viewer != null && Shapes.blocked(b, String.valueOf(viewer.id), Shapes.str(row.get("user_id")))))
                return obj("success", 0);
            Map<String, Object> m = obj("success", 1);
            m.putAll(Shapes.post(b, row, viewer));
            return m;
        });
        // Comments of a post, oldest first, each with its replies; the extension goes on after last_comment_id.
        b.on("moments/get_moment_comment_init.php moments/get_moment_comment_extension.php", r -> {
            Map<String, Object> post = b.posts.get(r.p("post_id"));
            User owner = post == null ? null : b.user(Shapes.str(post.get("user_id")));
            int after = r.i("last_comment_id", 0);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : b.comments.where(c -> r.p("post_id").equals(Shapes.str(c.get("post_id")))
                    && c.get("reply_to") == null && Shapes.num(c.get("id"), 0) > after)) {
                if (list.size() == COMMENT_PAGE) break;
                list.add(comment(b, c, r.user()));
            }
            return obj("owner_verified", owner == null ? 0 : owner.verification, "moment_comment", list);
        });
        // GIFs for comments: content "gifs" rows {category_name, gif_urls[]}.
        b.on("public/get_gif_list.php", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> g : b.content("gifs").all())
                l.add(obj("category_name", g.get("category_name"), "gif_urls", g.get("gif_urls")));
            return obj("gif_list", l);
        });
        // Sticker packs the user bought (purchases rows {user_id, item "sticker", sticker_id}), from content
        // "stickers" {sticker_id, sticker_thumbnail, ...}.
        b.on("global/shop/get_purchased_sticker_script.php", r -> {
            List<Object> l = new ArrayList<>();
            User u = r.user();
            if (u != null)
                for (Map<String, Object> p : b.purchases.where("user_id", u.id))
                    if ("sticker".equals(p.get("item")))
                        for (Map<String, Object> st : b.content("stickers").where("sticker_id", p.get("sticker_id")))
                            l.add(obj("sticker_id", Shapes.str(st.get("sticker_id")), "sticker_thumbnail", st.get("sticker_thumbnail")));
            return l;
        });
        // Likes of every post kind (MomentLikeService / MomentUnlikeService pick the script by post type); replies
        // are not read.
        b.on("moments/moment_like_script.php moments/moment_carousel_like_script.php moments/moment_text_like_script.php"
                + " moments/moment_reposted_like_script.php moments/moment_reposted_carousel_like_script.php",
                r -> obj("result", like(b, r.user(), r.p("post_id")) ? 1 : 0));
        b.on("moments/moment_unlike_script.php moments/moment_carousel_unlike_script.php"
                + " moments/moment_text_unlike_script.php moments/moment_reposted_unlike_script.php"
                + " moments/moment_reposted_carousel_unlike_script.php",
                r -> obj("result", unlike(b, r.user(), r.p("post_id")) ? 1 : 0));
    }

    /** A comment as the comment lists give it, with its replies (oldest first) and like counts. */
    static Map<String, Object> comment(Backend b, Map<String, Object> row, User viewer) {
        User u = b.user(Shapes.str(row.get("user_id")));
        List<Object> replies = new ArrayList<>();
        for (Map<String, Object> rep : b.comments.where("reply_to", row.get("id"))) {
            User ru = b.user(Shapes.str(rep.get("user_id")));
            replies.add(obj("comment_reply_id", Shapes.str(rep.get("id")), "comment_reply", Shapes.str(rep.get("comment")),
                    "user_id", Shapes.str(rep.get("user_id")), "user_name", ru == null ? "" : ru.userName,
                    "display_name", ru == null ? "" : ru.displayName, "display_picture", ru == null ? "" : ru.displayPicture,
                    "picture_frame", ru == null ? "" : ru.pictureFrame, "user_verified", ru == null ? 0 : ru.verification,
                    "time_stamp", Shapes.stamp(rep.get("time")), "current_time", Shapes.now(),
                    "like_count", commentLikes(b, rep, null), "is_liked", commentLikes(b, rep, viewer) > 0 ? 1 : 0));
        }
        return obj("comment_id", Shapes.str(row.get("id")), "comment", Shapes.str(row.get("comment")),
                "comment_type", Shapes.num(row.get("comment_type"), 0), "comment_sticker", Shapes.str(row.get("comment_sticker")),
                "user_id", Shapes.str(row.get("user_id")), "user_name", u == null ? "" : u.userName,
                "display_name", u == null ? "" : u.displayName, "display_picture", u == null ? "" : u.displayPicture,
                "picture_frame", u == null ? "" : u.pictureFrame, "user_verified", u == null ? 0 : u.verification,
                "time_stamp", Shapes.stamp(row.get("time")), "current_time", Shapes.now(),
                "like_count", commentLikes(b, row, null), "is_liked", commentLikes(b, row, viewer) > 0 ? 1 : 0,
                "comment_replies", replies);
    }

    /** Likes of a comment or reply (by the viewer only, when given). */
    static int commentLikes(Backend b, Map<String, Object> comment, User by) {
        String id = Shapes.str(comment.get("id"));
        return b.likes.where(l -> id.equals(Shapes.str(l.get("comment_id")))
                && (by == null || String.valueOf(by.id).equals(Shapes.str(l.get("user_id"))))).size();
    }

    /** Adds the user's like of an existing post (once); false when there is no such post or user. */
    static boolean like(Backend b, User u, String postId) {
        if (u == null || b.posts.get(postId) == null) return false;
        if (!Shapes.liked(b, postId, u)) b.likes.add(obj("user_id", String.valueOf(u.id), "post_id", postId));
        u.momentLikes.add(postId);
        return true;
    }

    static boolean unlike(Backend b, User u, String postId) {
        if (u == null) return false;
        String me = String.valueOf(u.id);
        b.likes.removeIf(l -> postId.equals(Shapes.str(l.get("post_id"))) && me.equals(Shapes.str(l.get("user_id"))));
        u.momentLikes.remove(postId);
        return true;
    }
}
