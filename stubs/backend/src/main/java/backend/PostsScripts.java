// Stand-in for the app's backend: the scripts of part posts (../shared/jobs/posts.md), on the shared stores of Backend.
package backend;

import java.util.Map;

import static backend.Json.obj;

final class PostsScripts {
    private PostsScripts() {}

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
