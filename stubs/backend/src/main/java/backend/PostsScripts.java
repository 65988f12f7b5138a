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
        // Post detail (and the legacy MomentDetailByIdActivity's): the post's shape (Shapes.post) with success 1;
        // success 0 when it is gone or hidden.
        b.on("global/moment/get_moment_detail_data.php moments/get_moment_detail_data_script.php", r -> {
            Map<String, Object> row = b.posts.get(r.p("post_id"));
            User viewer = r.user();
            if (row == null || b.user(Shapes.str(row.get("user_id"))) == null
                    || (viewer != null && Shapes.blocked(b, String.valueOf(viewer.id), Shapes.str(row.get("user_id")))))
                return obj("success", 0);
            Map<String, Object> m = obj("success", 1);
            m.putAll(Shapes.post(b, row, viewer));
            return m;
        });
        // Comments of a post, newest first (as the app lists them: a sent one goes on top), each with its replies;
        // the extension goes on below last_comment_id (the list's last row).
        b.on("moments/get_moment_comment_init.php moments/get_moment_comment_extension.php", r -> {
            Map<String, Object> post = b.posts.get(r.p("post_id"));
            User owner = post == null ? null : b.user(Shapes.str(post.get("user_id")));
            int before = r.i("last_comment_id", Integer.MAX_VALUE);
            List<Object> list = new ArrayList<>();
            List<Map<String, Object>> rows = b.comments.where(c -> r.p("post_id").equals(Shapes.str(c.get("post_id")))
                    && c.get("reply_to") == null && Shapes.num(c.get("id"), 0) < before);
            java.util.Collections.reverse(rows);
            for (Map<String, Object> c : rows) {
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
        b.on("global/shop/get_purchased_sticker_script.php app/get_purchased_sticker_script.php", r -> {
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

        // The original of a repost, in the post shape (display_name, caption, post_picture, post_type...).
        b.on("global/moment/get_reposted_post_data.php", r -> {
            Map<String, Object> row = b.posts.get(r.p("post_id"));
            if (row == null || !Shapes.visible(b, row, r.user())) return obj("success", 0);
            Map<String, Object> m = obj("success", 1);
            m.putAll(Shapes.post(b, row, r.user()));
            return m;
        });
        // A comment (comment_type 101 text in Base64, 102 sticker id, 103 GIF url) or a reply to one; kept in b.comments.
        b.on("moments/send_moment_comment_script.php", r -> {
            Map<String, Object> post = b.posts.get(r.p("post_id"));
            User u = r.user();
            if (u == null || post == null || "1".equals(Shapes.str(post.get("comment_disabled"))) || r.p("comment").isEmpty())
                return obj("result", 0);
            int type = r.i("comment_type", 101);
            Map<String, Object> c = b.comments.add(obj("post_id", r.p("post_id"), "user_id", String.valueOf(u.id),
                    "comment", type == 101 ? r.p("comment") : "", "comment_type", type,
                    "comment_sticker", type == 101 ? "" : r.p("comment")));
            return obj("result", 1, "comment_id", Shapes.str(c.get("id")), "picture_frame", u.pictureFrame,
                    "verified", u.verification, "time_stamp", Shapes.stamp(c.get("time")));
        });
        b.on("moments/send_moment_comment_reply_script.php", r -> {
            Map<String, Object> parent = b.comments.get(r.p("comment_id"));
            User u = r.user();
            if (u == null || parent == null || parent.get("reply_to") != null || r.p("comment").isEmpty())
                return obj("result", 0);
            Map<String, Object> c = b.comments.add(obj("post_id", Shapes.str(parent.get("post_id")),
                    "user_id", String.valueOf(u.id), "comment", r.p("comment"), "comment_type", 101,
                    "reply_to", parent.get("id"), "replied_user_id", r.p("replied_user_id")));
            return obj("result", 1, "comment_reply_id", Shapes.str(c.get("id")), "picture_frame", u.pictureFrame,
                    "verified", u.verification, "time_stamp", Shapes.stamp(c.get("time")));
        });
        // Comment and reply likes (likes rows {user_id, comment_id}).
        b.on("moments/like_moment_comment_script.php moments/like_moment_comment_reply_script.php", r -> {
            Map<String, Object> c = b.comments.get(r.has("comment_id") ? r.p("comment_id") : r.p("comment_reply_id"));
            User u = r.user();
            if (u == null || c == null) return obj("result", 0);
            if (commentLikes(b, c, u) == 0) b.likes.add(obj("user_id", String.valueOf(u.id), "comment_id", Shapes.str(c.get("id"))));
            return obj("result", 1);
        });
        b.on("moments/unlike_moment_comment_script.php moments/unlike_moment_comment_reply_script.php", r -> {
            String id = r.has("comment_id") ? r.p("comment_id") : r.p("comment_reply_id");
            User u = r.user();
            if (u == null) return obj("result", 0);
            b.likes.removeIf(l -> id.equals(Shapes.str(l.get("comment_id"))) && String.valueOf(u.id).equals(Shapes.str(l.get("user_id"))));
            return obj("result", 1);
        });
        // The post's owner or the writer deletes a comment (with its replies) or a reply.
        b.on("moments/delete_moment_comment_script.php moments/delete_moment_comment_reply_script.php", r -> {
            Map<String, Object> c = b.comments.get(r.has("comment_id") ? r.p("comment_id") : r.p("comment_reply_id"));
            Map<String, Object> post = b.posts.get(r.p("post_id"));
            User u = r.user();
            if (u == null || c == null || post == null || !r.p("post_id").equals(Shapes.str(c.get("post_id")))
                    || !(String.valueOf(u.id).equals(Shapes.str(post.get("user_id"))) || String.valueOf(u.id).equals(Shapes.str(c.get("user_id")))))
                return obj("result", 0);
            Object id = c.get("id");
            b.comments.removeIf(x -> id.equals(x.get("id")) || id.equals(x.get("reply_to")));
            return obj("result", 1);
        });
        // Reports of comments and replies: reports rows {user_id, comment_id, report_reason}.
        b.on("global/moment/report_comment.php global/moment/report_comment_reply.php", r -> {
            if (r.user() == null || b.comments.get(r.p("comment_id")) == null || r.p("report_reason").isEmpty())
                return obj("result", 0);
            b.reports.add(obj("user_id", String.valueOf(r.user().id), "comment_id", r.p("comment_id"),
                    "report_reason", r.p("report_reason")));
            return obj("result", 1);
        });
        // Saved posts (User.savedPosts; PostCollectionActivity lists them).
        b.on("moments/collection/moment_save_script.php", r -> {
            User u = r.user();
            if (u == null || b.posts.get(r.p("post_id")) == null) return obj("result", 0);
            u.savedPosts.add(r.p("post_id"));
            return obj("result", 1);
        });
        b.on("moments/collection/moment_unsave_script.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            u.savedPosts.remove(r.p("post_id"));
            return obj("result", 1);
        });
        // The owner archives a post (it leaves feeds and lists).
        b.on("moments/archive_moment_script.php", r -> {
            Map<String, Object> row = owned(b, r);
            if (row == null) return obj("result", 0);
            row.put("archived", Boolean.TRUE);
            return obj("result", 1);
        });
        onUnlessAnswered(b, "global/moment/delete_moment_script.php", r -> {
            Map<String, Object> row = owned(b, r);
            if (row == null) return "failed";
            b.posts.remove(row.get("id"));
            return "success";
        });
        // The owner's post settings and caption (Base64) and link.
        b.on("global/moment/edit_post_init.php", r -> {
            Map<String, Object> row = owned(b, r);
            if (row == null) return obj("result", 0);
            return obj("result", 1, "comment_disabled", row.get("comment_disabled") == null ? "0" : Shapes.str(row.get("comment_disabled")),
                    "allow_repost", row.get("allow_repost") == null ? "1" : Shapes.str(row.get("allow_repost")));
        });
        b.on("global/moment/edit_post.php", r -> {
            Map<String, Object> row = owned(b, r);
            if (row == null) return obj("result", 0);
            int type = Shapes.num(row.get("type"), Shapes.PHOTO);
            if (type != Shapes.TEXT && type != Shapes.REPOST) {
                row.put("post_description", r.p("post_description"));
                row.put("hashtags", Shapes.hashtags(r.p("post_description")));
            }
            row.put("link", r.p("post_link"));
            row.put("comment_disabled", "1".equals(r.p("comment_disabled")) ? "1" : "0");
            row.put("allow_repost", "0".equals(r.p("allow_repost")) ? "0" : "1");
            return obj("result", 1);
        });
        // Whether the caller may repost: 0 yes (with the original's fields), 2 reposted already, 1 the owner forbids.
        b.on("moments/repost_moment_init.php", r -> {
            Map<String, Object> row = b.posts.get(r.p("post_id"));
            User u = r.user();
            if (u == null || row == null || !Shapes.visible(b, row, u)) return obj("result", 3);
            Map<String, Object> m = new java.util.LinkedHashMap<>(Shapes.post(b, row, u));
            m.put("post_video", Shapes.str(row.get("video_url")));
            String id = r.p("post_id");
            m.put("result", !b.posts.where(p -> id.equals(Shapes.str(p.get("reposted_post_id")))
                    && String.valueOf(u.id).equals(Shapes.str(p.get("user_id")))).isEmpty() ? 2
                    : "0".equals(Shapes.str(row.get("allow_repost"))) ? 1 : 0);
            return m;
        });
        // A repost: a type-105 post whose description names the original (see Shapes' header).
        b.on("moments/insert_moment_repost_script.php", r -> {
            Map<String, Object> orig = b.posts.get(r.p("reposted_post_id"));
            User u = r.user();
            if (u == null || orig == null || "0".equals(Shapes.str(orig.get("allow_repost")))) return obj("result", 0);
            User owner = b.user(Shapes.str(orig.get("user_id")));
            String description = Json.write(obj("post_description", r.p("post_description"),
                    "reposted_post_id", r.p("reposted_post_id"), "reposted_post_user_id", Shapes.str(orig.get("user_id")),
                    "reposted_post_user_name", owner == null ? "" : owner.userName,
                    "reposted_post_type", Shapes.str(orig.get("type")), "post_edited", r.p("post_edited")));
            Map<String, Object> row = b.posts.add(obj("user_id", String.valueOf(u.id), "type", Shapes.REPOST,
                    "post_picture", Shapes.str(orig.get("post_picture")), "post_description", description,
                    "hashtags", Shapes.hashtags(r.p("post_description")), "tagged_people", "[]", "link", "",
                    "comment_disabled", "1".equals(r.p("comment_disabled")) ? "1" : "0", "allow_repost", "1",
                    "reposted_post_id", r.p("reposted_post_id")));
            return obj("result", 1, "post_id", Shapes.str(row.get("id")));
        });
        // Who liked a post.
        b.on("moments/get_moment_like_script.php", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> like : b.likes.where("post_id", r.p("post_id"))) {
                User u = b.user(Shapes.str(like.get("user_id")));
                if (u != null) l.add(Shapes.user(b, u, r.user()));
            }
            return l;
        });
        // Hashtag pages: photos (with posted_count) and statuses of a tag, newest first, pages below lowest_post_id.
        b.on("moments/get_hashtag_photos_script.php moments/get_hashtag_photos_script_extension.php", r -> {
            String tag = tag(r.p("hashtag"));
            List<Object> l = page(b, r.user(), p -> PHOTOS.contains(Shapes.num(p.get("type"), 0)) && tags(p).contains(tag),
                    r.i("lowest_post_id", Integer.MAX_VALUE));
            return obj("posted_count", b.posts.count(p -> Shapes.visible(b, p, r.user()) && tags(p).contains(tag)), "moment_data", l);
        });
        b.on("moments/get_hashtag_status_script.php moments/get_hashtag_status_script_extension.php", r -> {
            String tag = tag(r.p("hashtag"));
            return obj("moment_data", page(b, r.user(), p -> !PHOTOS.contains(Shapes.num(p.get("type"), 0)) && tags(p).contains(tag),
                    r.i("lowest_post_id", Integer.MAX_VALUE)));
        });
        // Search tab explore pages: trending (most liked) and recent photos and statuses. The extensions send no
        // cursor, so they answer an empty page.
        b.on("search/trending_post_init.php", r -> obj("moment_data", trending(b, r.user(), true)));
        b.on("search/trending_status_init.php", r -> obj("moment_data", trending(b, r.user(), false)));
        b.on("search/photos_init.php", r -> obj("moment_data",
                page(b, r.user(), p -> PHOTOS.contains(Shapes.num(p.get("type"), 0)), Integer.MAX_VALUE)));
        b.on("search/status_init.php", r -> obj("moment_data",
                page(b, r.user(), p -> !PHOTOS.contains(Shapes.num(p.get("type"), 0)), Integer.MAX_VALUE)));
        b.on("search/trending_post_extension.php search/trending_status_extension.php search/photos_extension.php"
                + " search/status_extension.php", r -> obj("moment_data", new ArrayList<>()));
        // Photos after the tapped tile: older photos below last_loaded_post_id (initial_post_id on the first page).
        b.on("search/photos_expand_extension.php", r -> obj("moment_data",
                page(b, r.user(), p -> PHOTOS.contains(Shapes.num(p.get("type"), 0)),
                        r.i("last_loaded_post_id", r.i("initial_post_id", Integer.MAX_VALUE)))));
        // Hashtags that contain the keyword, with their post counts, most used first.
        b.on("search/search_hashtag_script.php", r -> {
            String key = tag(r.p("keyword"));
            Map<String, Integer> counts = new java.util.TreeMap<>();
            for (Map<String, Object> p : b.posts.where(p -> Shapes.visible(b, p, r.user())))
                for (String t : tags(p)) if (!key.isEmpty() && t.contains(key)) counts.merge(t, 1, Integer::sum);
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
            sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, Integer> e : sorted) l.add(obj("hash_tag_name", "#" + e.getKey(), "hash_tag_count", e.getValue()));
            return obj("keyword", r.p("keyword"), "data", l);
        });
        // SearchActivity (posts-19): photos or statuses whose caption holds the keyword; the user's search history
        // (content "search_history" {user_id, search_query}, newest first) and operator suggestions (content
        // "search_recommended" {search_query}).
        b.on("search/search_photos_script.php search/search_status_script.php", r -> {
            String key = r.p("keyword").trim().toLowerCase();
            boolean photos = r.key.endsWith("search_photos_script.php");
            return obj("moment_data", page(b, r.user(), p -> PHOTOS.contains(Shapes.num(p.get("type"), 0)) == photos
                    && !key.isEmpty() && caption(p).toLowerCase().contains(key), Integer.MAX_VALUE));
        });
        b.on("search/init.php", r -> {
            List<Object> history = new ArrayList<>(), recommended = new ArrayList<>();
            if (r.user() != null)
                for (Map<String, Object> h : b.content("search_history").where("user_id", r.user().id))
                    history.add(0, obj("id", Shapes.str(h.get("id")), "search_query", h.get("search_query")));
            for (Map<String, Object> h : b.content("search_recommended").all())
                recommended.add(obj("id", Shapes.str(h.get("id")), "search_query", h.get("search_query")));
            return obj("search", obj("history", history, "recommended", recommended));
        });
        b.on("search/search_history_insert.php", r -> {
            if (r.user() == null || r.p("search_query").trim().isEmpty()) return obj("result", 0);
            b.content("search_history").add(obj("user_id", r.user().id, "search_query", r.p("search_query")));
            return obj("result", 1);
        });
        b.on("search/search_history_remove.php search/search_history_remove_all.php", r -> {
            if (r.user() == null) return obj("result", 0);
            boolean all = r.key.endsWith("remove_all.php");
            b.content("search_history").removeIf(h -> String.valueOf(r.user().id).equals(Shapes.str(h.get("user_id")))
                    && (all || r.p("id").equals(Shapes.str(h.get("id")))));
            return obj("result", 1);
        });
        // Legacy moment screens (posts-18): all comments at once; text and sticker comments and replies of the four
        // kinds; the long-video flags; untagging oneself.
        b.on("moments/get_moment_comment.php", r -> {
            Map<String, Object> post = b.posts.get(r.p("post_id"));
            User owner = post == null ? null : b.user(Shapes.str(post.get("user_id")));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : b.comments.where(c -> r.p("post_id").equals(Shapes.str(c.get("post_id"))) && c.get("reply_to") == null))
                list.add(comment(b, c, r.user()));
            return obj("comment_disabled", post == null ? "0" : Shapes.str(Shapes.post(b, post, null).get("comment_disabled")),
                    "owner_verified", owner == null ? 0 : owner.verification, "picture_frame", owner == null ? "" : owner.pictureFrame,
                    "moment_comment", list);
        });
        b.on("moments/moment_comment_script.php moments/moment_text_comment_script.php moments/moment_reposted_comment_script.php"
                + " moments/moment_carousel_reposted_comment_script.php moments/moment_comment_sticker_script.php"
                + " moments/moment_text_comment_sticker_script.php moments/moment_reposted_comment_sticker_script.php"
                + " moments/moment_carousel_reposted_comment_sticker_script.php", r -> {
            Map<String, Object> post = b.posts.get(r.p("post_id"));
            User u = r.user();
            boolean sticker = r.has("comment_sticker");
            if (u == null || post == null || "1".equals(Shapes.str(post.get("comment_disabled"))) || (!sticker && r.p("comment_message").isEmpty()))
                return obj("result", 0);
            Map<String, Object> c = b.comments.add(obj("post_id", r.p("post_id"), "user_id", String.valueOf(u.id),
                    "comment", r.p("comment_message"), "comment_type", sticker ? 102 : 101, "comment_sticker", r.p("comment_sticker")));
            return obj("result", 1, "comment_id", Shapes.str(c.get("id")), "picture_frame", u.pictureFrame, "verified", u.verification);
        });
        b.on("moments/reply_comment_script.php moments/reply_comment_text_script.php moments/reply_comment_reposted_script.php"
                + " moments/reply_comment_carousel_reposted_script.php moments/reply_comment_reply_script.php"
                + " moments/reply_comment_reply_text_script.php moments/reply_comment_reply_reposted_script.php"
                + " moments/reply_comment_reply_carousel_reposted_script.php", r -> {
            Map<String, Object> parent = b.comments.get(r.p("comment_id"));
            User u = r.user();
            if (u == null || parent == null || parent.get("reply_to") != null || r.p("comment_reply").isEmpty()) return obj("result", 0);
            Map<String, Object> c = b.comments.add(obj("post_id", Shapes.str(parent.get("post_id")), "user_id", String.valueOf(u.id),
                    "comment", r.p("comment_reply"), "comment_type", 101, "reply_to", parent.get("id")));
            return obj("result", 1, "comment_reply_id", Shapes.str(c.get("id")), "picture_frame", u.pictureFrame, "verified", u.verification);
        });
        b.on("app/check_long_video_script.php", r -> {
            Map<String, Object> post = b.posts.get(r.p("id"));
            return obj("is_long_video", post == null ? 0 : Shapes.num(post.get("is_long_video"), 0),
                    "is_premium_content", post == null ? 0 : Shapes.num(post.get("is_premium_content"), 0));
        });
        b.on("moments/delete_tag_script.php", r -> {
            Map<String, Object> post = b.posts.get(r.p("post_id"));
            User u = r.user();
            if (u == null || post == null) return obj("status", 0);
            List<Object> kept = new ArrayList<>();
            boolean tagged = false;
            if (Json.parse(Shapes.str(Shapes.post(b, post, null).get("tagged_people"))) instanceof List<?> l)
                for (Object t : l) {
                    if (t instanceof Map<?, ?> m && String.valueOf(u.id).equals(Shapes.str(m.get("userId")))) tagged = true;
                    else kept.add(t);
                }
            if (!tagged) return obj("status", 0);
            post.put("tagged_people", Json.write(kept));
            return obj("status", 1);
        });
        // Others' parts answer these too; here for the jobs of post detail when they don't.
        onUnlessAnswered(b, "user_action/following_script.php", r -> {
            User me = b.user(r.p("myUserId")), other = b.user(r.p("otherUserId"));
            if (me == null || other == null || me == other) return "failed";
            me.following.add(String.valueOf(other.id));
            return "success";
        });
        onUnlessAnswered(b, "user_action/block_user_script.php", r -> {
            User me = r.user(), other = b.user(r.p("other_user_id"));
            if (me == null || other == null || me == other) return obj("result", 0);
            if (!Shapes.blocked(b, String.valueOf(me.id), String.valueOf(other.id)))
                b.blocks.add(obj("user_id", String.valueOf(me.id), "other_user_id", String.valueOf(other.id)));
            me.following.remove(String.valueOf(other.id));
            other.following.remove(String.valueOf(me.id));
            return obj("result", 1);
        });
    }

    /** Photo kinds (the grids); the others are statuses. */
    static final java.util.Set<Integer> PHOTOS = java.util.Set.of(Shapes.PHOTO, Shapes.VIDEO, Shapes.CAROUSEL);

    /** Posts per page of the hashtag and explore lists. */
    static final int POST_PAGE = 18;

    private static void onUnlessAnswered(Backend b, String key, Backend.Handler h) {
        if (!b.answers(key)) b.on(key, h);
    }

    /** The post of post_id when the caller owns it, else null. */
    static Map<String, Object> owned(Backend b, Req r) {
        Map<String, Object> row = b.posts.get(r.p("post_id"));
        User u = r.user();
        return row == null || u == null || !String.valueOf(u.id).equals(Shapes.str(row.get("user_id"))) ? null : row;
    }

    /** The caption: Base64 text decoded; of text posts and reposts the "text" / "post_description" field, as kept and decoded. */
    static String caption(Map<String, Object> post) {
        String d = Shapes.str(post.get("post_description"));
        if (!d.startsWith("{")) return Shapes.decode(d);
        Map<?, ?> m = (Map<?, ?>) Json.parse(d);
        d = Shapes.str(m.containsKey("text") ? m.get("text") : m.get("post_description"));
        return d + "\n" + Shapes.decode(d);
    }

    /** A tag as stored: lower case, no '#'. */
    static String tag(String s) {
        return s.trim().replaceFirst("^#", "").toLowerCase();
    }

    @SuppressWarnings("unchecked")
    static List<String> tags(Map<String, Object> post) {
        return post.get("hashtags") instanceof List<?> l ? (List<String>) l : List.of();
    }

    /** Visible posts that match, newest first, with ids below before, one page, in the post shape. */
    static List<Object> page(Backend b, User viewer, java.util.function.Predicate<Map<String, Object>> p, int before) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> row : Shapes.newestFirst(b, x -> p.test(x) && Shapes.visible(b, x, viewer)
                && Shapes.num(x.get("id"), 0) < before)) {
            if (l.size() == POST_PAGE) break;
            l.add(Shapes.post(b, row, viewer));
        }
        return l;
    }

    /** The most liked photos or statuses, one page. */
    static List<Object> trending(Backend b, User viewer, boolean photos) {
        List<Map<String, Object>> rows = Shapes.newestFirst(b, x -> PHOTOS.contains(Shapes.num(x.get("type"), 0)) == photos
                && Shapes.visible(b, x, viewer));
        rows.sort(java.util.Comparator.comparingInt((Map<String, Object> x) -> -Shapes.likeCount(b, Shapes.str(x.get("id")))));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(0, Math.min(POST_PAGE, rows.size()))) l.add(Shapes.post(b, row, viewer));
        return l;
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
