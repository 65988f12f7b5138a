// Stand-in for the app's backend: the scripts of part stories (../shared/jobs/stories.md), on the shared stores of Backend:
// story views, likes and replies {story_id, user_id[, comment]} (one view and one like per user), deletion by the
// owner, the owner's insight and story history. Stories themselves are written by the upload scripts.
package backend;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static backend.Json.obj;

final class StoriesScripts {
    private StoriesScripts() {}

    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    static void register(Backend b) {
        b.on("story/view_story_script.php", r -> react(b, b.storyViews, r, null));
        b.on("story/like_story_script.php", r -> react(b, b.storyLikes, r, "storyLike"));
        b.on("story/comment_story_script.php", r -> {
            Map<String, Object> story = Shapes.storyRow(b, r.p("story_id"));
            if (story == null || r.user() == null || !r.has("comment")) return obj("result", 0);
            b.storyReplies.add(obj("story_id", Shapes.storyId(story.get("id")), "user_id", String.valueOf(r.user().id),
                    "comment", r.p("comment")));
            return obj("result", 1);
        });
        // Only the owner deletes; the story's views, likes and replies go with it.
        b.on("story/delete_story_script.php app/delete_story_script.php", r -> {
            Map<String, Object> story = own(b, r, r.p("story_id"));
            if (story == null) return obj("result", 0);
            String id = Shapes.storyId(story.get("id"));
            b.stories.remove(story.get("id"));
            for (Store s : new Store[] {b.storyViews, b.storyLikes, b.storyReplies})
                s.removeIf(row -> id.equals(Shapes.str(row.get("story_id"))));
            return obj("result", 1);
        });
        // The owner's insight of one story.
        b.on("story/get_story_data_script.php app/get_story_data_script.php", r -> {
            Map<String, Object> story = own(b, r, r.p("story_id"));
            if (story == null) return obj("result", 0);
            Map<String, Object> m = withReactions(b, story);
            m.put("result", 1);
            return m;
        });
        // The older "my story" screen: today's stories, and the older ones with the months they fall in, newest first.
        b.on("app/get_my_story_script.php", r -> {
            User me = r.user();
            if (me == null) return obj("result", 0);
            List<Object> today = new ArrayList<>(), history = new ArrayList<>();
            TreeSet<String> months = new TreeSet<>();
            for (Map<String, Object> row : b.stories.where("user_id", me.id)) {
                if (Shapes.storyLive(row)) today.add(withReactions(b, row));
                else {
                    history.add(withReactions(b, row));
                    months.add(Shapes.stamp(row.get("time")).substring(0, 6));
                }
            }
            return obj("current_date", LocalDate.now(ZoneId.systemDefault()).format(MONTH), "current_time", Shapes.now(),
                    "date_array", new ArrayList<Object>(months.descendingSet()), "is_verified", me.verification,
                    "picture_frame", me.pictureFrame, "story_data", today, "story_data_history", history);
        });
        // Whether a story may still be shared (ShareStoryActivity): it exists. story_id comes encoded as the app
        // encodes ids (app.util.TokenCodec).
        b.on("app/get_story_status.php", r -> obj("result", b.stories.get(ChatScripts.decodeId(r.p("story_id"))) == null ? 0 : 1));
    }

    /** A view or like of the caller on a story, kept once per user; a like is pushed to the owner. */
    private static Map<String, Object> react(Backend b, Store store, Req r, String push) {
        Map<String, Object> story = Shapes.storyRow(b, r.p("story_id"));
        User me = r.user();
        if (story == null || me == null) return obj("result", 0);
        String id = Shapes.storyId(story.get("id")), uid = String.valueOf(me.id);
        if (store.count(row -> id.equals(Shapes.str(row.get("story_id"))) && uid.equals(row.get("user_id"))) == 0) {
            store.add(obj("story_id", id, "user_id", uid));
            User owner = b.user(Shapes.str(story.get("user_id")));
            if (push != null && owner != null && owner != me)
                b.push(owner, Map.of("content", push, "story_id", id, "user_id", uid,
                        "display_name", me.displayName, "display_picture", me.displayPicture));
        }
        return obj("result", 1);
    }

    /** The story if it exists and belongs to the caller, else null. */
    private static Map<String, Object> own(Backend b, Req r, String storyId) {
        Map<String, Object> story = Shapes.storyRow(b, storyId);
        User me = r.user();
        return story != null && me != null && String.valueOf(me.id).equals(Shapes.str(story.get("user_id"))) ? story : null;
    }

    /** A story (Shapes.story) with its likes and replies, as the owner's insight and history give it. */
    static Map<String, Object> withReactions(Backend b, Map<String, Object> story) {
        Map<String, Object> m = Shapes.story(b, story);
        List<Object> likes = new ArrayList<>(), comments = new ArrayList<>();
        for (Map<String, Object> l : b.storyLikes.where("story_id", Shapes.storyId(story.get("id")))) {
            User u = b.user(Shapes.str(l.get("user_id")));
            if (u != null) likes.add(obj("user_id", String.valueOf(u.id), "user_name", u.userName,
                    "display_name", u.displayName, "display_picture", u.displayPicture));
        }
        for (Map<String, Object> c : b.storyReplies.where("story_id", Shapes.storyId(story.get("id")))) {
            User u = b.user(Shapes.str(c.get("user_id")));
            if (u != null) comments.add(obj("user_id", String.valueOf(u.id), "display_name", u.displayName,
                    "display_picture", u.displayPicture, "comment", c.get("comment")));
        }
        m.put("story_likes", likes);
        m.put("story_comments", comments);
        return m;
    }
}
