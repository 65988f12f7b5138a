// Stand-in for the app's backend: the scripts of part upload (../shared/jobs/upload.md), on the shared stores of Backend.
package backend;

import java.util.Map;

import static backend.Json.obj;

final class UploadScripts {
    private UploadScripts() {}

    static void register(Backend b) {
        // Photo post (UploadLoadingActivity TYPE 1): post_picture = the stored name from upload/uploadImage, Base64
        // caption, link, tagged_people (JSON array text), comment_disabled, allow_repost.
        b.on("moments/v3/insert_moment_script.php", r -> {
            User u = r.user();
            if (u == null || !r.has("post_picture")) return obj("result", 0);
            Map<String, Object> row = b.posts.add(obj("user_id", String.valueOf(u.id), "type", Shapes.PHOTO,
                    "post_picture", r.p("post_picture"), "post_description", r.p("post_description"),
                    "hashtags", Shapes.hashtags(r.p("post_description")), "link", r.p("link"),
                    "tagged_people", r.has("tagged_people") ? r.p("tagged_people") : "[]",
                    "comment_disabled", r.has("comment_disabled") ? r.p("comment_disabled") : "0",
                    "allow_repost", r.has("allow_repost") ? r.p("allow_repost") : "1", "video_url", "",
                    "archived", false));
            return obj("result", 1, "post_id", String.valueOf(row.get("id")));
        });
    }
}
