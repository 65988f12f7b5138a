// Stand-in for the app's backend: the scripts of part profile (../shared/jobs/profile.md), on the shared stores of Backend.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Json.obj;

final class ProfileScripts {
    private ProfileScripts() {}

    /** Posts per profile grid page. */
    static final int PAGE = 12;
    /** The kinds the photos grid shows (profile2.MomentGridAdapter): photos, carousels, reposts. */
    static final Set<Integer> IMAGES = Set.of(Shapes.PHOTO, Shapes.CAROUSEL, Shapes.REPOST);

    static void register(Backend b) {
        // Whether the caller follows other_user_id; can_follow = not self and no block either way.
        b.on("global/profile/is_following.php", r -> {
            User u = r.user(), other = b.user(r.p("other_user_id"));
            if (u == null || other == null) return obj("is_following", 0, "can_follow", 0);
            String me = String.valueOf(u.id), id = String.valueOf(other.id);
            return obj("is_following", u.following.contains(id) ? 1 : 0,
                    "can_follow", other != u && !Shapes.blocked(b, me, id) ? 1 : 0);
        });
        // The users the caller follows (FetchFollowingListService keeps them in the chat database).
        b.on("service/following_list_script.php", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            if (u != null)
                for (String id : u.following) {
                    User f = b.user(id);
                    if (f != null) l.add(Shapes.user(b, f, u));
                }
            return l;
        });
        // Photos grid of a profile (PostsFragment): newest first; the extension goes on below last_loaded_post_id.
        b.on("profile/profile_post_images_init_script.php", r ->
                grid(b, r.user(), r.p("profile_user_id"), IMAGES, 0));
        b.on("profile/profile_post_images_extension_script.php", r ->
                grid(b, r.user(), r.p("profile_user_id"), IMAGES, r.i("last_loaded_post_id", 0)));
    }

    /** One page of a user's posts of the given kinds, below lastLoaded (0 = from the newest); remaining_post = how many more. */
    static Map<String, Object> grid(Backend b, User viewer, String ownerId, Set<Integer> kinds, int lastLoaded) {
        List<Map<String, Object>> rows = Shapes.newestFirst(b, p -> ownerId.equals(Shapes.str(p.get("user_id")))
                && kinds.contains(Shapes.num(p.get("type"), 0)) && Shapes.visible(b, p, viewer)
                && (lastLoaded <= 0 || Shapes.num(p.get("id"), 0) < lastLoaded));
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < PAGE; i++) data.add(Shapes.post(b, rows.get(i), viewer));
        return obj("remaining_post", Math.max(0, rows.size() - PAGE), "post_data", data);
    }
}
