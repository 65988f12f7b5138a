// Stand-in for the app's backend: the scripts of part video (../shared/jobs/video.md), on the shared stores of Backend.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.Json.obj;
import static backend.Shapes.str;

/**
 * Short videos are the VIDEO rows of {@code b.posts} (see {@link Shapes}); their feeds give {@link Shapes#video}
 * objects newest first, {@link #PAGE} at a time below lowest_post_id (0 = from the newest). Hashtags are the rows'
 * {@code hashtags} (else those of the caption), tags their {@code video_tag} ids (content "video_tags"). Views are
 * {@code b.views} rows {post_id, user_id}, likes {@code b.likes}. Operator content: "video_tags",
 * "video_ad_config" {stack_limit, waterfall}, "video_search_pager" {title}, "video_search_banners"
 * {action_link, banner_image}, "video_search_texts" (one row of the search screen's titles); texts are
 * objects by language.
 */
final class VideoScripts {
    private VideoScripts() {}

    /** Videos per feed page. */
    static final int PAGE = 10;

    static void register(Backend b) {
        // The player's feeds (extension_url of JalrerixSecondaryActivity, JalrerixHastagActivity...): all videos, a
        // profile's, a search title's, a hashtag's, a tag's, the viewer's saved ones.
        b.on("jalrerix/jalrerix_extension.php", r -> feed(b, r, v -> true));
        b.on("jalrerix/jalrerix_extension_by_profile.php", r ->
                feed(b, r, v -> str(v.get("user_id")).equals(r.p("profile_user_id"))));
        b.on("jalrerix/jalrerix_extension_by_search.php jalrerix/jalrerix_search_expand.php", r ->
                feed(b, r, titled(b, r.p("search_title"))));
        b.on("jalrerix/jalrerix_extension_by_hastag.php", r -> feed(b, r, hashtag(r.p("hastag"))));
        b.on("jalrerix/jalrerix_extension_by_tag.php", r -> feed(b, r, tag(r.p("tag_id"))));
        b.on("jalrerix/jalrerix_extension_saved.php", r -> {
            User u = r.user();
            return feed(b, r, v -> u != null && u.savedPosts.contains(str(v.get("id"))));
        });
        // A tag's screen: all its videos in one answer.
        b.on("jalrerix/jalrerix_get_content_by_tag.php", r ->
                obj("jalrerix_content", shapes(b, r.user(), videos(b, r.user(), tag(r.p("tag_id"))))));

        // Once per shown video (WatchVideoService), likes (JalrerixLikeService / JalrerixUnLikeService); the replies
        // are not read.
        b.on("jalrerix/view_video.php", r -> {
            if (!isVideo(b.posts.get(r.p("post_id")))) return obj("result", 0);
            b.views.add(obj("post_id", r.p("post_id"), "user_id", r.user() == null ? "" : String.valueOf(r.user().id)));
            return obj("result", 1);
        });
        b.on("jalrerix/like_video.php", r -> {
            User u = r.user();
            String id = r.p("post_id");
            if (u == null || !isVideo(b.posts.get(id))) return obj("result", 0);
            if (!Shapes.liked(b, id, u)) b.likes.add(obj("user_id", String.valueOf(u.id), "post_id", id));
            u.momentLikes.add(id);
            return obj("result", 1);
        });
        b.on("jalrerix/unlike_video.php", r -> {
            User u = r.user();
            String id = r.p("post_id");
            if (u == null) return obj("result", 0);
            b.likes.removeIf(l -> id.equals(str(l.get("post_id"))) && String.valueOf(u.id).equals(str(l.get("user_id"))));
            u.momentLikes.remove(id);
            return obj("result", 1);
        });

        // Ads between videos (JalrerixAdLoader): the queue size and the order of ad kinds.
        b.on("jalrerix/jalrerix_ad_config.php", r -> {
            List<Map<String, Object>> c = b.content("video_ad_config").all();
            return c.isEmpty() ? obj("stack_limit", 5, "waterfall", "[104,103,101]")
                    : obj("stack_limit", c.get(0).get("stack_limit"), "waterfall", str(c.get(0).get("waterfall")));
        });

        // Video search. Explore rows: banners, the newest and the most viewed videos, the top hashtags, trending
        // hashtags; then (extension) creators, 5 per extension_count.
        b.on("jalrerix/jalrerix_search_init.php", r -> {
            User u = r.user();
            Map<String, Object> t = texts(b);
            List<Object> rows = new ArrayList<>();
            List<Map<String, Object>> banners = b.content("video_search_banners").all();
            if (!banners.isEmpty()) {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> x : banners)
                    l.add(obj("action_link", x.get("action_link"), "banner_image", x.get("banner_image")));
                rows.add(obj("item_type", 301, "banners", l));
            }
            List<Map<String, Object>> all = videos(b, u, v -> true);
            if (!all.isEmpty()) {
                rows.add(obj("item_type", 101, "title", t.get("newest_title"), "videos", shapes(b, u, limit(all, 20))));
                rows.add(obj("item_type", 101, "title", t.get("popular_title"),
                        "videos", shapes(b, u, limit(popular(b, all), 20))));
            }
            List<String> tags = hashtags(b, u, "");
            for (String h : limit(tags, 3)) rows.add(obj("item_type", 104, "hastag", hashtagCard(b, u, h)));
            if (!tags.isEmpty()) {
                List<Object> l = new ArrayList<>();
                for (String h : limit(tags, 10)) l.add(hashtagCard(b, u, h));
                rows.add(obj("item_type", 105, "title", t.get("trending_row_title"), "tags", l,
                        "trending", obj("title", t.get("trending_title"), "message", t.get("trending_message"))));
            }
            List<Object> pager = new ArrayList<>();
            for (Map<String, Object> p : b.content("video_search_pager").all()) pager.add(obj("title", p.get("title")));
            return obj("search_result", rows, "search_pager", pager);
        });
        b.on("jalrerix/jalrerix_search_extension.php", r -> {
            List<Object> rows = userRows(b, r.user(), "");
            int from = Math.max(0, r.i("extension_count", 0)) * 5;
            return obj("search_result", new ArrayList<>(rows.subList(Math.min(from, rows.size()),
                    Math.min(from + 5, rows.size()))));
        });
        // A query: users by name, hashtags, and the matching videos as one grid row; each tab asks its own.
        b.on("jalrerix/jalrerix_search_query.php", r -> {
            User u = r.user();
            String q = r.p("search_query").trim();
            Map<String, Object> t = texts(b);
            Map<String, Object> m = obj("search_result_user", userRows(b, u, q),
                    "search_result_hastag", hashtagRows(b, u, q), "search_result", videoRows(b, u, q));
            for (String k : new String[] {"title_user", "title_hastag", "search_user_expand", "search_hastag_expand",
                    "search_videos_expand"}) m.put(k, t.get(k));
            return m;
        });
        b.on("jalrerix/jalrerix_search_user_query.php", r ->
                obj("search_result", userRows(b, r.user(), r.p("search_query").trim())));
        b.on("jalrerix/jalrerix_search_video_query.php", r ->
                obj("search_result", videoRows(b, r.user(), r.p("search_query").trim())));
        b.on("jalrerix/jalrerix_search_hastag_query.php", r ->
                obj("search_result", hashtagRows(b, r.user(), r.p("search_query").trim())));

        // The full-screen player (SVidPlayerActivity): the video's owner and their other videos.
        b.on("app/svid_player_init_script.php", r -> {
            Map<String, Object> row = b.posts.get(r.p("initial_post_id"));
            User owner = row == null ? null : b.user(str(row.get("user_id")));
            if (owner == null) return obj("result", 0);
            List<Object> more = new ArrayList<>();
            for (Map<String, Object> v : videos(b, r.user(), v -> owner == b.user(str(v.get("user_id")))
                    && !v.get("id").equals(row.get("id"))))
                more.add(Shapes.post(b, v, r.user()));
            return obj("result", 1, "is_verified", owner.verification, "picture_frame", owner.pictureFrame,
                    "user_name", owner.userName, "more_videos", more);
        });

        shared(b);
    }

    /**
     * Scripts other parts also call (endpoints.tsv names video among their areas): answered here unless a part
     * registered before this one answers them; a part registered after replaces these.
     */
    private static void shared(Backend b) {
        // Follow from the player: text "success".
        onUnlessAnswered(b, "user_action/following_script.php", r -> {
            User me = b.user(r.p("myUserId")), other = b.user(r.p("otherUserId"));
            if (me == null || other == null || me == other || me != r.user()) return "failed";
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
        // The owner archives (the post leaves feeds) or deletes a post.
        onUnlessAnswered(b, "moments/archive_moment_script.php", r -> {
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
        // The menu of another's post: result 0 = may repost, 2 = reposted already.
        onUnlessAnswered(b, "moments/repost_moment_init.php", r -> {
            User u = r.user();
            String id = r.p("post_id");
            if (u == null || b.posts.get(id) == null) return obj("result", 1);
            return obj("result", b.posts.where(p -> id.equals(str(p.get("reposted_post_id")))
                    && String.valueOf(u.id).equals(str(p.get("user_id")))).isEmpty() ? 0 : 2);
        });
        onUnlessAnswered(b, "app/report_post_script.php", r -> {
            if (b.posts.get(r.p("post_id")) == null) return obj("result", 0);
            b.reports.add(obj("post_id", r.p("post_id"), "user_id", r.user() == null ? "" : String.valueOf(r.user().id),
                    "report_reason", r.p("report_reason")));
            return obj("result", 1);
        });
        onUnlessAnswered(b, "moments/collection/moment_save_script.php", r -> {
            User u = r.user();
            if (u == null || b.posts.get(r.p("post_id")) == null) return obj("result", 0);
            u.savedPosts.add(r.p("post_id"));
            return obj("result", 1);
        });
        onUnlessAnswered(b, "moments/collection/moment_unsave_script.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            u.savedPosts.remove(r.p("post_id"));
            return obj("result", 1);
        });
        // A share to another app (FacebookShareHelper.logShare), kept in b.analytics; the reply is not read.
        onUnlessAnswered(b, "vendra/apis/analytics/track_share_android.php", r -> {
            b.analytics.add(obj("name", "share", "value", r.p("share_destination"), "source", r.p("share_source"),
                    "url", r.p("share_url"), "user_id", r.user() == null ? "" : String.valueOf(r.user().id)));
            return obj("result", 1);
        });
        // In-house ads shown (AdViewTracker {ad_id, ad_level}, AdsDisplayedService {ads_id, ads_type}): counted on
        // the ad's row of content "ads".
        onUnlessAnswered(b, "ads/ad_viewed.php", r -> obj("result", countAd(b, r.p("ad_id"), "views") ? 1 : 0));
        onUnlessAnswered(b, "ads/ads_displayed_script.php", r ->
                obj("result", countAd(b, r.p("ads_id"), "displays") ? 1 : 0));
    }

    private static void onUnlessAnswered(Backend b, String key, Backend.Handler h) {
        if (!b.answers(key)) b.on(key, h);
    }

    private static boolean countAd(Backend b, String adId, String field) {
        List<Map<String, Object>> ads = b.content("ads").where("ad_id", adId);
        for (Map<String, Object> ad : ads) ad.put(field, Shapes.num(ad.get(field), 0) + 1);
        return !ads.isEmpty();
    }

    /** The post of post_id when the caller owns it, else null. */
    private static Map<String, Object> owned(Backend b, Req r) {
        Map<String, Object> row = b.posts.get(r.p("post_id"));
        User u = r.user();
        return row == null || u == null || !String.valueOf(u.id).equals(str(row.get("user_id"))) ? null : row;
    }

    // ---- videos ----

    static boolean isVideo(Map<String, Object> row) {
        return row != null && Shapes.num(row.get("type"), 0) == Shapes.VIDEO;
    }

    /** The videos the viewer may see that match, newest first. */
    static List<Map<String, Object>> videos(Backend b, User viewer, Predicate<Map<String, Object>> p) {
        return Shapes.newestFirst(b, v -> isVideo(v) && Shapes.visible(b, v, viewer) && p.test(v));
    }

    /** One feed page: the matching videos below lowest_post_id. */
    private static Map<String, Object> feed(Backend b, Req r, Predicate<Map<String, Object>> p) {
        long lowest = r.i("lowest_post_id", 0);
        List<Map<String, Object>> l = videos(b, r.user(), v -> (lowest <= 0 || Shapes.num(v.get("id"), 0) < lowest)
                && p.test(v));
        return obj("jalrerix_content", shapes(b, r.user(), limit(l, PAGE)));
    }

    private static List<Object> shapes(Backend b, User viewer, List<Map<String, Object>> rows) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> v : rows) l.add(Shapes.video(b, v, viewer));
        return l;
    }

    private static <T> List<T> limit(List<T> l, int n) {
        return new ArrayList<>(l.subList(0, Math.min(n, l.size())));
    }

    private static List<Map<String, Object>> popular(Backend b, List<Map<String, Object>> l) {
        List<Map<String, Object>> s = new ArrayList<>(l);
        s.sort(Comparator.comparingInt((Map<String, Object> v) -> Shapes.viewCount(b, str(v.get("id")))).reversed());
        return s;
    }

    /** The row's hashtags (lower case, no '#'). */
    static List<String> hashtagsOf(Map<String, Object> row) {
        if (row.get("hashtags") instanceof List<?> l) {
            List<String> s = new ArrayList<>();
            for (Object o : l) s.add(str(o).toLowerCase());
            return s;
        }
        return Shapes.hashtags(str(row.get("post_description")));
    }

    private static Predicate<Map<String, Object>> hashtag(String tag) {
        String t = tag.replace("#", "").trim().toLowerCase();
        return v -> hashtagsOf(v).contains(t);
    }

    private static Predicate<Map<String, Object>> tag(String tagId) {
        return v -> v.get("video_tag") instanceof List<?> l && l.stream().anyMatch(t -> str(t).equals(tagId));
    }

    /**
     * The videos of a search title: an explore row's title (newest / most viewed), "#tag", "@user", else a query
     * (caption, hashtag or owner name containing it); all videos when empty.
     */
    private static Predicate<Map<String, Object>> titled(Backend b, String title) {
        String t = title.trim();
        if (t.isEmpty() || langValues(texts(b).get("newest_title")).contains(t)
                || langValues(texts(b).get("popular_title")).contains(t)) return v -> true;
        if (t.startsWith("#")) return hashtag(t);
        if (t.startsWith("@")) return v -> {
            User o = b.user(str(v.get("user_id")));
            return o != null && o.userName.equalsIgnoreCase(t.substring(1));
        };
        return matches(b, t);
    }

    private static Predicate<Map<String, Object>> matches(Backend b, String query) {
        String q = query.toLowerCase();
        return v -> {
            User o = b.user(str(v.get("user_id")));
            if (Shapes.decode(str(v.get("post_description"))).toLowerCase().contains(q)) return true;
            if (o != null && (o.userName.toLowerCase().contains(q) || o.displayName.toLowerCase().contains(q)))
                return true;
            for (String h : hashtagsOf(v)) if (h.contains(q.replace("#", ""))) return true;
            return false;
        };
    }

    // ---- search rows ----

    /** Hashtags of the visible videos containing q, the most used first. */
    private static List<String> hashtags(Backend b, User viewer, String q) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> v : videos(b, viewer, x -> true))
            for (String h : hashtagsOf(v))
                if (h.contains(q.replace("#", "").toLowerCase())) counts.merge(h, 1, Integer::sum);
        List<String> l = new ArrayList<>(counts.keySet());
        l.sort(Comparator.comparingInt((String h) -> counts.get(h)).reversed());
        return l;
    }

    private static Map<String, Object> hashtagCard(Backend b, User viewer, String h) {
        List<Map<String, Object>> l = videos(b, viewer, hashtag(h));
        return obj("hastag", h, "video_count", l.size(), "videos", shapes(b, viewer, limit(l, 10)));
    }

    private static List<Object> hashtagRows(Backend b, User viewer, String q) {
        List<Object> rows = new ArrayList<>();
        if (q.isEmpty()) return rows;
        for (String h : hashtags(b, viewer, q)) rows.add(obj("item_type", 104, "hastag", hashtagCard(b, viewer, h)));
        return rows;
    }

    /** Creators (users with visible videos) whose user or display name contains q, the most videos first. */
    private static List<Object> userRows(Backend b, User viewer, String q) {
        List<Object> rows = new ArrayList<>();
        List<User> users = new ArrayList<>();
        String s = q.replace("@", "").toLowerCase();
        for (User u : b.allUsers())
            if ((u.userName.toLowerCase().contains(s) || u.displayName.toLowerCase().contains(s))
                    && (!q.isEmpty() || !videos(b, viewer, v -> u == b.user(str(v.get("user_id")))).isEmpty())
                    && (viewer == null || !Shapes.blocked(b, String.valueOf(viewer.id), String.valueOf(u.id))))
                users.add(u);
        users.sort(Comparator.comparingInt((User u) -> -videos(b, viewer, v -> u == b.user(str(v.get("user_id")))).size()));
        for (User u : users) {
            List<Map<String, Object>> l = videos(b, viewer, v -> u == b.user(str(v.get("user_id"))));
            rows.add(obj("item_type", 102, "user", obj("user_id", String.valueOf(u.id), "user_name", u.userName,
                    "display_name", u.displayName, "display_picture", u.displayPicture, "verified", u.verification,
                    "video_count", l.size(), "videos", shapes(b, viewer, limit(l, 10)))));
        }
        return rows;
    }

    /** The videos matching q as one grid row (none when there are none). */
    private static List<Object> videoRows(Backend b, User viewer, String q) {
        List<Object> rows = new ArrayList<>();
        if (q.isEmpty()) return rows;
        List<Map<String, Object>> l = videos(b, viewer, matches(b, q));
        if (!l.isEmpty())
            rows.add(obj("item_type", 103, "title", texts(b).get("videos_title"), "videos", shapes(b, viewer, limit(l, 30))));
        return rows;
    }

    /** The search screen's texts (content "video_search_texts"), each an object by language. */
    private static Map<String, Object> texts(Backend b) {
        List<Map<String, Object>> l = b.content("video_search_texts").all();
        return l.isEmpty() ? new LinkedHashMap<>() : l.get(0);
    }

    private static List<String> langValues(Object langObject) {
        List<String> l = new ArrayList<>();
        if (langObject instanceof Map<?, ?> m) for (Object v : m.values()) l.add(str(v));
        return l;
    }
}
