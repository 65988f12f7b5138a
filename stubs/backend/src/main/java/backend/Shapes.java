// Stand-in for the app's backend: the one builder per kind of record that every part's scripts use, so a post or a
// user card has the same shape whatever script returns it (fields: ../shared/endpoints.tsv column 5, all callers).
package backend;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Json.obj;

/**
 * Builders of the records scripts return, computed from the stores at call time (counts are counted).
 * <p>
 * Post rows ({@code b.posts}; kept as the upload scripts receive them, "id" = post id, "time" = epoch seconds):
 * <ul>
 * <li>{@code user_id} owner; {@code type} 101 photo, 102 video, 103 carousel, 104 text, 105 repost
 * (see {@link #PHOTO}...);</li>
 * <li>{@code post_picture}: the stored picture name (photo), the thumbnail (video), a JSON array text of names
 * (carousel), "" (text); for a repost the original's picture;</li>
 * <li>{@code post_description}: as the app sends it: Base64 caption (photo, video, carousel); JSON text
 * {@code {"text","font_family"}} (text); JSON text {@code {post_description, reposted_post_id,
 * reposted_post_user_id, reposted_post_user_name, reposted_post_type, post_edited}} (repost);</li>
 * <li>{@code hashtags} (list of lower-case tags without '#', from the caption), {@code tagged_people} (JSON array
 * text of {userId, displayName, displayPicture}, "[]" if none), {@code link}, {@code video_url},
 * {@code comment_disabled}, {@code allow_repost} ("0"/"1"), {@code is_long_video}, {@code is_premium_content},
 * {@code content_price}, {@code share_type}, {@code video_tag} (list of video-feed tag ids),
 * {@code reposted_post_id}, {@code archived} (Boolean; archived posts leave feeds).</li>
 * </ul>
 * Likes {@code b.likes} {user_id, post_id} (comment likes: {user_id, comment_id}); comments {@code b.comments} {post_id, user_id, ...}; views
 * {@code b.views} {post_id, user_id}. Story rows ({@code b.stories}): {user_id, story_image, story_video,
 * story_type}; story views {@code b.storyViews} {story_id, user_id}, story_id as {@link #storyId} gives it.
 * <p>
 * Times go out as the app reads them: yyyyMMddHHmmss local time ({@link #stamp}), with the server's
 * {@code current_time} beside them.
 */
public final class Shapes {
    private Shapes() {}

    public static final int PHOTO = 101, VIDEO = 102, CAROUSEL = 103, TEXT = 104, REPOST = 105;

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    // ---- posts ----

    /**
     * A post as every post-returning script gives it: the feed/profile/search shape (moment_data[], post_data[],
     * [] lists), the detail shape (get_moment_detail_data: post_type, time_stamp, comment_disabled, allow_repost,
     * success is the script's) and the video-feed object under "jalrerix" for videos. viewer may be null.
     */
    public static Map<String, Object> post(Backend b, Map<String, Object> row, User viewer) {
        User owner = b.user(str(row.get("user_id")));
        String id = String.valueOf(row.get("id"));
        int type = num(row.get("type"), PHOTO);
        Map<String, Object> p = obj("post_id", row.get("id"), "owner", str(row.get("user_id")),
                "user_id", str(row.get("user_id")),
                "owner_user_name", owner == null ? "" : owner.userName,
                "user_name", owner == null ? "" : owner.userName,
                "display_name", owner == null ? "" : owner.displayName,
                "display_picture", owner == null ? "" : owner.displayPicture,
                "picture_frame", owner == null ? "" : owner.pictureFrame,
                "fcm_id", owner == null ? "" : owner.fcmId,
                "owner_verified", owner == null ? 0 : owner.verification,
                "verified", owner == null ? 0 : owner.verification,
                "type", String.valueOf(type), "post_type", String.valueOf(type),
                "post_picture", str(row.get("post_picture")),
                "post_description", str(row.get("post_description")),
                "caption", str(row.get("post_description")),
                "link", str(row.get("link")),
                "video_url", str(row.get("video_url")),
                "tagged_people", row.get("tagged_people") == null ? "[]" : str(row.get("tagged_people")),
                "posted_time", stamp(row.get("time")), "time_stamp", stamp(row.get("time")),
                "current_time", now(),
                "like_count", likeCount(b, id), "comment_count", commentCount(b, id),
                "view_time", viewCount(b, id),
                "recommended_post", viewer != null && owner != null && owner != viewer
                        && !viewer.following.contains(String.valueOf(owner.id)) ? 1 : 0,
                "is_long_video", num(row.get("is_long_video"), 0),
                "is_premium_content", num(row.get("is_premium_content"), 0),
                "comment_disabled", row.get("comment_disabled") == null ? "0" : str(row.get("comment_disabled")),
                "allow_repost", row.get("allow_repost") == null ? "1" : str(row.get("allow_repost")),
                "is_liked", liked(b, id, viewer) ? 1 : 0);
        if (type == VIDEO) p.put("jalrerix", video(b, row, viewer));
        return p;
    }

    /** A video post in the video feed's shape (jalrerix_content[], "jalrerix" of post detail; thumbnail and
     *  video_url as full URLs, as the player loads them). */
    public static Map<String, Object> video(Backend b, Map<String, Object> row, User viewer) {
        User owner = b.user(str(row.get("user_id")));
        String id = String.valueOf(row.get("id"));
        List<Object> tags = new ArrayList<>();
        if (row.get("video_tag") instanceof List<?> l)
            for (Object t : l)
                for (Map<String, Object> tag : b.content("video_tags").where("tag_id", t))
                    tags.add(obj("tag_id", str(tag.get("tag_id")), "tag_color", tag.get("tag_color"),
                            "tag_name", tag.get("tag_name")));
        return obj("post_id", str(row.get("id")), "user_id", str(row.get("user_id")),
                "user_name", owner == null ? "" : owner.userName,
                "display_name", owner == null ? "" : owner.displayName,
                "display_picture", owner == null ? "" : owner.displayPicture,
                "verified", owner == null ? 0 : owner.verification,
                "is_following", viewer != null && owner != null && viewer.following.contains(String.valueOf(owner.id)) ? 1 : 0,
                "thumbnail", url("compressed-image/", row.get("post_picture")),
                "video_url", url("content-file-video/", row.get("video_url")),
                "caption", str(row.get("post_description")),
                "time_stamp", stamp(row.get("time")), "current_time", now(),
                "view_count", viewCount(b, id), "like_count", likeCount(b, id), "comment_count", commentCount(b, id),
                "share_count", shareCount(b, id), "is_liked", liked(b, id, viewer) ? 1 : 0, "tag", tags);
    }

    /** The video feed gives media as URLs of the stand-in's media (a stored name, or a URL as is). */
    static String url(String folder, Object name) {
        String n = str(name);
        return n.isEmpty() || n.startsWith("http") ? n : "https://storage.example/media-main/" + folder + n;
    }

    public static int likeCount(Backend b, String postId) {
        return b.likes.where("post_id", postId).size();
    }

    public static int commentCount(Backend b, String postId) {
        return b.comments.where("post_id", postId).size();
    }

    public static int viewCount(Backend b, String postId) {
        return b.views.where("post_id", postId).size();
    }

    /** Shares counted as reposts of the post. */
    public static int shareCount(Backend b, String postId) {
        return b.posts.where("reposted_post_id", postId).size();
    }

    public static boolean liked(Backend b, String postId, User viewer) {
        return viewer != null && !b.likes.where(r -> postId.equals(str(r.get("post_id")))
                && String.valueOf(viewer.id).equals(str(r.get("user_id")))).isEmpty();
    }

    /** Whether the viewer may see the post in lists: not archived, owner present, no block either way. */
    public static boolean visible(Backend b, Map<String, Object> row, User viewer) {
        if (Boolean.TRUE.equals(row.get("archived")) || b.user(str(row.get("user_id"))) == null) return false;
        if (viewer == null) return true;
        String me = String.valueOf(viewer.id), other = str(row.get("user_id"));
        return !blocked(b, me, other);
    }

    /** True when either user blocked the other ({@code b.blocks} rows {user_id, other_user_id}). */
    public static boolean blocked(Backend b, String a, String c) {
        return !b.blocks.where(r -> (a.equals(str(r.get("user_id"))) && c.equals(str(r.get("other_user_id"))))
                || (c.equals(str(r.get("user_id"))) && a.equals(str(r.get("other_user_id"))))).isEmpty();
    }

    /** The posts that match, newest first. */
    public static List<Map<String, Object>> newestFirst(Backend b, java.util.function.Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = b.posts.where(p);
        l.sort(Comparator.comparingLong((Map<String, Object> r) -> num(r.get("id"), 0)).reversed());
        return l;
    }

    /** Hashtags of a Base64 caption (lower case, no '#'). */
    public static List<String> hashtags(String base64Caption) {
        Set<String> tags = new LinkedHashSet<>();
        Matcher m = HASHTAG.matcher(decode(base64Caption));
        while (m.find()) tags.add(m.group(1).toLowerCase());
        return new ArrayList<>(tags);
    }

    /** A Base64 text as the app sends captions and comments (line breaks allowed); the text itself if not Base64. */
    public static String decode(String base64) {
        if (base64 == null) return "";
        try {
            return new String(Base64.getMimeDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return base64;
        }
    }

    // ---- users ----

    /**
     * A user card as lists of people give it (friend recommendations, followers, likers, search, tagged...): both
     * names the callers use for the display name ("display_name", "name") and the verified flag ("verified",
     * "is_verified", "user_verified"). viewer may be null.
     */
    public static Map<String, Object> user(Backend b, User u, User viewer) {
        return obj("user_id", String.valueOf(u.id), "user_name", u.userName,
                "display_name", u.displayName, "name", u.displayName,
                "display_picture", u.displayPicture, "display_status", u.displayStatus,
                "picture_frame", u.pictureFrame, "fcm_id", u.fcmId,
                "verified", u.verification, "is_verified", u.verification, "user_verified", u.verification,
                "is_following", viewer != null && viewer.following.contains(String.valueOf(u.id)) ? 1 : 0,
                "is_follower", viewer != null && u.following.contains(String.valueOf(viewer.id)) ? 1 : 0);
    }

    /** The users who follow u. */
    public static List<User> followers(Backend b, User u) {
        List<User> l = new ArrayList<>();
        for (User other : b.allUsers()) if (other.following.contains(String.valueOf(u.id))) l.add(other);
        return l;
    }

    // ---- stories ----

    /**
     * One story as the stories rows give it (stories[], story_data[] entries), with its viewers and its owner's
     * verified flag and frame (a story shared in a chat is read as one flat object).
     */
    public static Map<String, Object> story(Backend b, Map<String, Object> row) {
        User owner = b.user(str(row.get("user_id")));
        List<Object> viewers = new ArrayList<>();
        for (Map<String, Object> v : b.storyViews.where("story_id", storyId(row.get("id")))) {
            User u = b.user(str(v.get("user_id")));
            if (u != null) viewers.add(obj("user_id", String.valueOf(u.id), "display_name", u.displayName,
                    "display_picture", u.displayPicture));
        }
        return obj("story_id", storyId(row.get("id")), "user_id", str(row.get("user_id")),
                "story_image", str(row.get("story_image")), "story_video", str(row.get("story_video")),
                "story_type", str(row.get("story_type")), "story_time", stamp(row.get("time")),
                "time_stamp", stamp(row.get("time")), "current_time", now(), "story_view", viewers,
                "verified", owner == null ? 0 : owner.verification, "picture_frame", owner == null ? "" : owner.pictureFrame);
    }

    /** A story's id as every reader takes it: its row id, digits (TokenCodec encodes digits only; FeedJsonMapper parses
     *  it as an int; StoryListUtils.parseStoryId skips its first five characters, see Backend.stories). */
    public static String storyId(Object rowId) {
        return str(rowId);
    }

    /** The story row of an id, or null. */
    public static Map<String, Object> storyRow(Backend b, String storyId) {
        return b.stories.get(storyId);
    }

    /** Stories of the last 24 hours. */
    public static boolean storyLive(Map<String, Object> row) {
        return ((Number) row.get("time")).longValue() > System.currentTimeMillis() / 1000 - 24 * 3600;
    }

    // ---- values ----

    /** Epoch seconds as the app reads times: yyyyMMddHHmmss, local time. */
    public static String stamp(Object epochSeconds) {
        long s = epochSeconds instanceof Number n ? n.longValue() : System.currentTimeMillis() / 1000;
        return STAMP.format(Instant.ofEpochSecond(s).atZone(ZoneId.systemDefault()));
    }

    public static String now() {
        return stamp(System.currentTimeMillis() / 1000);
    }

    public static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public static int num(Object o, int def) {
        if (o instanceof Number n) return n.intValue();
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
