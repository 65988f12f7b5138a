// Stand-in for the app's backend: the scripts of part upload (../shared/jobs/upload.md), on the shared stores of Backend.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Json.obj;
import static backend.Shapes.str;

/**
 * Posts (photo, carousel, text, short video) go into {@code b.posts} in the row shape of {@link Shapes}; stories into
 * {@code b.stories} {user_id, story_image, story_video, story_type}. The media names they carry are those
 * {@link Media} gave the uploads. Video tags are the operator's content "video_tags" (the app sends their names, the
 * row keeps their ids).
 */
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

        // Legacy photo post (UploadMomentImageService): post_picture = the Base64 image itself, stored here as media;
        // answers plain text.
        b.on("moments/insert_moment_script.php", r -> {
            User u = r.user();
            byte[] image;
            try {
                image = java.util.Base64.getMimeDecoder().decode(r.p("post_picture"));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (u == null || image.length == 0) return "failed";
            b.posts.add(obj("user_id", String.valueOf(u.id), "type", Shapes.PHOTO,
                    "post_picture", b.media.store("content", ".jpg", image), "post_description", r.p("post_description"),
                    "hashtags", Shapes.hashtags(r.p("post_description")), "link", r.p("link"),
                    "share_type", r.p("share_type"), "tagged_people", r.has("tagged_people") ? r.p("tagged_people") : "[]",
                    "comment_disabled", r.has("comment_disabled") ? r.p("comment_disabled") : "0",
                    "allow_repost", r.has("allow_repost") ? r.p("allow_repost") : "1", "video_url", "",
                    "archived", false));
            return "success";
        });

        // Legacy carousel (UploadMomentCarouselService): post_picture = JSON array text of names from
        // app/upload_image_script.php; answers plain text.
        b.on("moments/insert_moment_carousel_script.php", r -> {
            User u = r.user();
            List<?> names = r.has("post_picture") ? (List<?>) Json.parse(r.p("post_picture")) : List.of();
            if (u == null || names.isEmpty()) return "failed";
            b.posts.add(obj("user_id", String.valueOf(u.id), "type", Shapes.CAROUSEL, "post_picture", r.p("post_picture"),
                    "post_description", r.p("post_description"), "hashtags", Shapes.hashtags(r.p("post_description")),
                    "link", r.p("link"), "tagged_people", "[]",
                    "comment_disabled", r.has("comment_disabled") ? r.p("comment_disabled") : "0",
                    "allow_repost", r.has("allow_repost") ? r.p("allow_repost") : "1", "video_url", "",
                    "archived", false));
            return "success";
        });

        // Legacy video post (UploadMomentVideoService): post_picture = the Base64 thumbnail itself (stored here as
        // media), video_url = stored video name, long/premium flags and price.
        b.on("moments/insert_moment_video_script.php", r -> {
            User u = r.user();
            if (u == null || !r.has("video_url")) return obj("result", 0);
            byte[] thumb;
            try {
                thumb = java.util.Base64.getMimeDecoder().decode(r.p("post_picture"));
            } catch (IllegalArgumentException e) {
                thumb = new byte[0];
            }
            Map<String, Object> row = b.posts.add(obj("user_id", String.valueOf(u.id), "type", Shapes.VIDEO,
                    "post_picture", thumb.length == 0 ? "" : b.media.store("content", ".jpg", thumb), "video_url", r.p("video_url"),
                    "post_description", r.p("post_description"), "hashtags", Shapes.hashtags(r.p("post_description")),
                    "link", r.p("link"), "share_type", r.p("share_type"), "tagged_people", "[]",
                    "comment_disabled", r.has("comment_disabled") ? r.p("comment_disabled") : "0",
                    "allow_repost", r.has("allow_repost") ? r.p("allow_repost") : "1",
                    "is_long_video", r.i("is_long_video", 0), "is_premium_content", r.i("is_premium_content", 0),
                    "content_price", r.i("content_price", 0), "video_tag", new ArrayList<>(), "archived", false));
            return obj("result", 1, "post_id", String.valueOf(row.get("id")));
        });

        // Exclusive (priced) videos (MomentSetupVideoActivity): creators are the verified users, as the creator
        // programme has them; a clip must last video_length_min ms.
        b.on("api/content_creator_check.php", r -> {
            User u = r.user();
            return obj("result", 1, "is_content_creator", u != null && u.verification > 0 ? 1 : 0,
                    "video_length_min", 60000, "message_eng", "You can set a price for this video.",
                    "message_ind", "Kamu bisa memasang harga untuk video ini.");
        });

        // Carousel (UploadCarouselLoadingActivity): photo_images = JSON array text of stored names in tap order,
        // Base64 caption.
        b.on("moments/v2/insert_moment_carousel_script.php", r -> {
            User u = r.user();
            List<?> names = r.has("photo_images") ? (List<?>) Json.parse(r.p("photo_images")) : List.of();
            if (u == null || names.isEmpty() || names.contains(null)) return obj("result", 0);
            Map<String, Object> row = b.posts.add(obj("user_id", String.valueOf(u.id), "type", Shapes.CAROUSEL,
                    "post_picture", r.p("photo_images"), "post_description", r.p("caption"),
                    "hashtags", Shapes.hashtags(r.p("caption")), "link", r.p("link"), "tagged_people", "[]",
                    "comment_disabled", r.has("comment_disabled") ? r.p("comment_disabled") : "0",
                    "allow_repost", r.has("allow_repost") ? r.p("allow_repost") : "1", "video_url", "",
                    "archived", false));
            return obj("result", 1, "post_id", String.valueOf(row.get("id")));
        });

        // Text post (UploadLoadingActivity TYPE 2; the legacy DiscoverTextUploadActivity and
        // SelectMediaUploadActivityNew): Base64 text and font index 0..4, kept as {"text","font_family"}.
        b.on("moments/v2/insert_moment_text_script.php moments/insert_moment_text_script.php", r -> {
            User u = r.user();
            if (u == null || Shapes.decode(r.p("post_description")).isBlank()) return obj("result", 0);
            String body = Json.write(obj("text", r.p("post_description"),
                    "font_family", r.has("font_family") ? r.p("font_family") : "0"));
            Map<String, Object> row = b.posts.add(obj("user_id", String.valueOf(u.id), "type", Shapes.TEXT,
                    "post_picture", "", "post_description", body, "hashtags", Shapes.hashtags(r.p("post_description")),
                    "link", "", "tagged_people", "[]", "comment_disabled", "0", "allow_repost", "1", "video_url", "",
                    "archived", false));
            return obj("result", 1, "post_id", String.valueOf(row.get("id")));
        });

        // Friends to tag (MomentTagActivity): the users the caller follows.
        b.on("app/following_list_script.php", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            if (u != null) for (String id : u.following) {
                User f = b.user(id);
                if (f != null) out.add(Shapes.user(b, f, u));
            }
            return out;
        });

        // Video categories (SelectVideoCategoryActivity), with the number of videos under each.
        b.on("jalrerix/jalrerix_get_tag_list.php", r -> {
            List<Object> tags = new ArrayList<>();
            for (Map<String, Object> t : b.content("video_tags").all())
                tags.add(obj("tag_id", str(t.get("tag_id")), "tag_name", t.get("tag_name"), "tag_color", t.get("tag_color"),
                        "video_count", b.posts.where(p -> p.get("video_tag") instanceof List<?> l
                                && l.contains(str(t.get("tag_id")))).size()));
            return obj("result", 1, "tag_list", tags);
        });

        // Short video (UploadVideoLoadingActivity): video_url = stored video name, video_thumbnail = stored image name
        // ("" if its upload failed), Base64 caption, video_tag = JSON array text of tag names.
        b.on("jalrerix/v2/jalrerix_upload_content.php", r -> {
            User u = r.user();
            if (u == null || !r.has("video_url")) return obj("result", 0);
            List<Object> tagIds = new ArrayList<>();
            if (r.has("video_tag")) for (Object name : (List<?>) Json.parse(r.p("video_tag")))
                for (Map<String, Object> t : b.content("video_tags").all())
                    if (t.get("tag_name") instanceof Map<?, ?> m && m.containsValue(name)) tagIds.add(str(t.get("tag_id")));
            Map<String, Object> row = b.posts.add(obj("user_id", String.valueOf(u.id), "type", Shapes.VIDEO,
                    "post_picture", r.p("video_thumbnail"), "video_url", r.p("video_url"),
                    "post_description", r.p("caption"), "hashtags", Shapes.hashtags(r.p("caption")),
                    "video_tag", tagIds, "link", "", "tagged_people", "[]", "comment_disabled", "0",
                    "allow_repost", "1", "archived", false));
            return obj("result", 1, "jalrerix_content", Shapes.video(b, row, u));
        });

        // Story (UploadStoryImageService, UploadStoryVideoService): image_url = stored image (a video's thumbnail),
        // video_url = stored video or "", story_type image_story | video_story.
        b.on("story/upload_story_script.php", r -> {
            User u = r.user();
            if (u == null || !r.has("story_type")) return obj("result", 0);
            Map<String, Object> row = b.stories.add(obj("user_id", String.valueOf(u.id),
                    "story_image", r.p("image_url"), "story_video", r.p("video_url"), "story_type", r.p("story_type")));
            return obj("result", 1, "story_id", Shapes.storyId(row.get("id")));
        });
    }
}
