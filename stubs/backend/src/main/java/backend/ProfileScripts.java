// Stand-in for the app's backend: the scripts of part profile (../shared/jobs/profile.md): profiles (own and others'),
// follows and follow requests, follower lists and recommendations, visitors, the profile post tabs, saved and archived
// posts, tag removal, popularity, people lookups and blocks, on the shared stores of Backend.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Json.obj;
import static backend.Shapes.str;

/**
 * Follows are {@link User#following}; follow requests {@code b.followRequests} rows {user_id requester, other_user_id
 * the private account}; visits {@code b.visits} {user_id visitor, other_user_id visited} (one row per visitor, the
 * latest); blocks {@code b.blocks} {user_id, other_user_id} (user reports: ChatScripts). A follow or a request queues the app's push (newFollower / followBack /
 * followRequest) and an inbox row {@code b.notifications} {user_id recipient, other_user_id actor, content_type}.
 * Popularity = likes on the user's posts + followers (0 to others while the user hides it). Lists page newest first
 * below last_loaded_post_id ({@link #PAGE} posts), people by id above last_loaded_user_id ({@link #PEOPLE}). Texts by
 * language are objects {eng, id}. Operator content: "popularity_faq" {title, message}, each {eng, id} of Base64 text.
 */
final class ProfileScripts {
    private ProfileScripts() {}

    /** Posts per profile grid page. */
    static final int PAGE = 12;
    /** People per follower-list page. */
    static final int PEOPLE = 20;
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
        profiles(b);
        follows(b);
        posts(b);
        collections(b);
        popularity(b);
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

    // ---- profiles ----

    private static void profiles(Backend b) {
        // Another user's profile; opening it counts as a visit. Blocked either way = not found.
        b.on("profile/other_profile_init_script.php", r -> {
            User me = r.user(), u = b.user(r.p("profile_user_id"));
            if (me == null || u == null || Shapes.blocked(b, id(me), id(u))) return obj("user_found", 0);
            if (me != u) {
                b.visits.removeIf(v -> id(me).equals(str(v.get("user_id"))) && id(u).equals(str(v.get("other_user_id"))));
                b.visits.add(obj("user_id", id(me), "other_user_id", id(u)));
            }
            Map<String, Object> m = obj("user_found", 1, "user_name", u.userName, "display_name", u.displayName,
                    "display_picture", u.displayPicture, "display_status", u.displayStatus, "display_url", u.displayUrl,
                    "picture_frame", u.pictureFrame, "is_verified", u.verification, "post_count", postCount(b, u),
                    "followers", Shapes.followers(b, u).size(), "followings", followings(b, u).size(),
                    "popularity", u.popularityHidden && me != u ? 0 : popularity(b, u),
                    "private_account", u.privateAccount ? 1 : 0,
                    "is_following", me.following.contains(id(u)) ? 1 : 0, "is_follower", u.following.contains(id(me)) ? 1 : 0,
                    "follow_request", requested(b, me, u) ? 1 : 0, "can_chat", u.chatEnabled ? 1 : 0);
            m.putAll(share(u));
            return m;
        });
        // The caller's own profile header (MyProfileActivity, ProfileFragment).
        b.on("profile/profile_init_script.php", r -> {
            User u = r.user();
            Map<String, Object> m = obj("followers", Shapes.followers(b, u).size(), "followings", followings(b, u).size(),
                    "is_verified", u.verification, "picture_frame", u.pictureFrame, "popularity", popularity(b, u),
                    "post_count", postCount(b, u));
            m.putAll(share(u));
            return m;
        });
        // Another user's birthday (yyyyMMdd): should_celebrate on the day.
        b.on("global/profile/get_birthday_other.php", r -> {
            User u = b.user(r.p("other_user_id"));
            if (u == null || u.birthday.length() != 8) return obj("result", 0);
            boolean today = u.birthday.substring(4).equals(java.time.LocalDate.now()
                    .format(java.time.format.DateTimeFormatter.ofPattern("MMdd")));
            return obj("result", 1, "should_celebrate", today ? 1 : 0);
        });
        // Who visited the caller's profile, latest first.
        b.on("profile/profile_visit_init_script.php", r -> {
            User me = r.user();
            List<Map<String, Object>> rows = b.visits.where("other_user_id", id(me));
            List<Object> out = new ArrayList<>();
            for (int i = rows.size() - 1; i >= 0; i--) {
                User v = b.user(str(rows.get(i).get("user_id")));
                if (v == null || Shapes.blocked(b, id(me), id(v))) continue;
                Map<String, Object> m = Shapes.user(b, v, me);
                m.put("time_stamp", Shapes.stamp(rows.get(i).get("time")));
                m.put("current_time", Shapes.now());
                out.add(m);
            }
            return obj("profile_visits", out);
        });
        // @mention and id lookups: status 0 = found.
        b.on("app/get_user_data_user_name.php", r -> found(b, b.userByName(r.p("user_name")), r.user()));
        b.on("app/get_user_data_user_id.php", r -> found(b, b.user(r.p("other_user_id")), r.user()));
        // Blocking drops the follows and requests both ways; the blocked user leaves lists and profiles.
        b.on("user_action/block_user_script.php", r -> {
            User me = r.user(), other = b.user(r.p("other_user_id"));
            if (me == null || other == null || me == other) return obj("result", 0);
            if (!Shapes.blocked(b, id(me), id(other))) b.blocks.add(obj("user_id", id(me), "other_user_id", id(other)));
            me.following.remove(id(other));
            other.following.remove(id(me));
            b.followRequests.removeIf(x -> pair(x, me, other) || pair(x, other, me));
            return obj("result", 1);
        });
    }

    private static Map<String, Object> found(Backend b, User u, User viewer) {
        if (u == null || (viewer != null && Shapes.blocked(b, id(viewer), id(u)))) return obj("status", 1);
        return obj("status", 0, "user_id", id(u), "display_name", u.displayName, "display_picture", u.displayPicture);
    }

    // ---- follows ----

    private static void follows(Backend b) {
        // Plain text "success"; myUserId must be the caller.
        b.on("user_action/following_script.php", "failed", r -> {
            User me = r.user(), other = b.user(r.p("otherUserId"));
            if (me == null || other == null || me == other || !id(me).equals(r.p("myUserId"))
                    || Shapes.blocked(b, id(me), id(other))) return "failed";
            follow(b, me, other);
            return "success";
        });
        b.on("user_action/unfollowing_script.php", r -> {
            User me = r.user(), other = b.user(r.p("other_user_id"));
            if (me == null || other == null) return obj("result", 0);
            me.following.remove(id(other));
            return obj("result", 1);
        });
        // Requests to private accounts: status 1 = sent / withdrawn.
        b.on("user_action/v2/send_follow_request_script.php", r -> {
            User me = r.user(), other = b.user(r.p("other_user_id"));
            if (me == null || other == null || me == other || Shapes.blocked(b, id(me), id(other))) return obj("status", 0);
            if (!requested(b, me, other) && !me.following.contains(id(other))) {
                b.followRequests.add(obj("user_id", id(me), "other_user_id", id(other)));
                notify(b, other, me, "followRequest");
            }
            return obj("status", 1);
        });
        b.on("user_action/v2/cancel_follow_request_script.php", r -> {
            User me = r.user(), other = b.user(r.p("other_user_id"));
            if (me == null || other == null || !requested(b, me, other)) return obj("status", 0);
            b.followRequests.removeIf(x -> pair(x, me, other));
            return obj("status", 1);
        });
        // The owner of the private account (my_user_id) confirms (the requester follows) or deletes a request.
        b.on("app/confirm_follow_request_script.php", r -> {
            User me = r.user(), other = b.user(r.p("other_user_id"));
            if (me == null || other == null || !requested(b, other, me)) return obj("result", 0);
            b.followRequests.removeIf(x -> pair(x, other, me));
            other.following.add(id(me));
            return obj("result", 1);
        });
        b.on("app/delete_follow_request_script.php", r -> {
            User me = r.user(), other = b.user(r.p("other_user_id"));
            if (me == null || other == null || !requested(b, other, me)) return obj("result", 0);
            b.followRequests.removeIf(x -> pair(x, other, me));
            return obj("result", 1);
        });

        // People to follow: not followed, not requested, not blocked; those who follow the caller first, then those
        // followed by people the caller follows, then the newest accounts.
        b.on("profile/friend_recommendation.php", r -> {
            User me = r.user();
            List<Object> out = new ArrayList<>();
            List<User> all = b.allUsers();
            all.sort(Comparator.comparingInt((User u) -> u.following.contains(id(me)) ? 0 : via(b, me, u) != null ? 1 : 2)
                    .thenComparing(Comparator.comparingInt((User u) -> u.id).reversed()));
            for (User u : all) {
                if (u == me || me.following.contains(id(u)) || requested(b, me, u) || Shapes.blocked(b, id(me), id(u)))
                    continue;
                User friend = via(b, me, u);
                Map<String, Object> m = Shapes.user(b, u, me);
                m.put("reason", u.following.contains(id(me)) ? lang("Follows you", "Mengikutimu")
                        : friend != null ? lang("Followed by " + friend.displayName, "Diikuti oleh " + friend.displayName)
                        : lang("New on Sestyc", "Baru di Sestyc"));
                out.add(m);
                if (out.size() == 20) break;
            }
            Map<String, Object> m = obj("friend_recommendation", out);
            m.putAll(share(me));
            return m;
        });

        // Follower and following lists of a profile (FollowerFragment, FollowingFragment): keyword searches names.
        b.on("profile/profile_follower_init_script.php", r ->
                people(b, r.user(), b.user(r.p("profile_user_id")), true, r.p("keyword"), 0));
        b.on("profile/profile_follower_extension_script.php", r ->
                people(b, r.user(), b.user(r.p("profile_user_id")), true, "", r.i("last_loaded_user_id", 0)));
        b.on("profile/profile_following_init_script.php", r ->
                people(b, r.user(), b.user(r.p("profile_user_id")), false, r.p("keyword"), 0));
        b.on("profile/profile_following_extension_script.php", r ->
                people(b, r.user(), b.user(r.p("profile_user_id")), false, "", r.i("last_loaded_user_id", 0)));
        // The older people list (FollowerListActivity): user_id's followers / follows, whole (the caller is key_owner).
        b.on("api/follower_list_script.php", r -> {
            User u = b.user(r.p("user_id"));
            return u == null || !canSee(r.user(), u) ? new ArrayList<>() : cards(b, r.user(), Shapes.followers(b, u));
        });
        b.on("api/following_list_script.php", r -> {
            User u = b.user(r.p("user_id"));
            return u == null || !canSee(r.user(), u) ? new ArrayList<>() : cards(b, r.user(), followings(b, u));
        });
    }

    private static void follow(Backend b, User me, User other) {
        b.followRequests.removeIf(x -> pair(x, me, other));
        if (me.following.add(id(other))) notify(b, other, me, other.following.contains(id(me)) ? "followBack" : "newFollower");
    }

    /** The push the app shows for a follow or a request, and the recipient's inbox row. */
    private static void notify(Backend b, User to, User from, String content) {
        b.push(to, Map.of("content", content, "user_id", id(from), "display_name", from.displayName,
                "display_picture", from.displayPicture, "fcm_id", from.fcmId));
        b.notifications.add(obj("user_id", id(to), "other_user_id", id(from), "content_type", content));
    }

    /** Someone the viewer follows who follows u, or null. */
    private static User via(Backend b, User viewer, User u) {
        for (String f : viewer.following) {
            User friend = b.user(f);
            if (friend != null && friend != u && friend.following.contains(id(u))) return friend;
        }
        return null;
    }

    private static Map<String, Object> people(Backend b, User viewer, User owner, boolean followers, String keyword,
                                              int after) {
        List<User> all = owner == null || !canSee(viewer, owner) ? new ArrayList<>()
                : followers ? Shapes.followers(b, owner) : followings(b, owner);
        String k = keyword.trim().toLowerCase();
        all.removeIf(u -> u.id <= after || (viewer != null && Shapes.blocked(b, id(viewer), id(u)))
                || !(u.userName.toLowerCase().contains(k) || u.displayName.toLowerCase().contains(k)));
        all.sort(Comparator.comparingInt(u -> u.id));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < all.size() && i < PEOPLE; i++) {
            User u = all.get(i);
            out.add(obj("user_id", id(u), "user_name", u.userName, "display_name", u.displayName,
                    "display_picture", u.displayPicture, "display_picture_frame", u.pictureFrame,
                    "is_verified", u.verification, "is_private", u.privateAccount ? 1 : 0,
                    "is_following", viewer != null && viewer.following.contains(id(u)) ? 1 : 0));
        }
        int last = out.isEmpty() ? after : all.get(out.size() - 1).id;
        return obj("follower_list", out, "last_loaded_user_id", String.valueOf(last),
                "remaining_user", Math.max(0, all.size() - PEOPLE));
    }

    private static List<Object> cards(Backend b, User viewer, List<User> users) {
        List<Object> out = new ArrayList<>();
        for (User u : users) out.add(Shapes.user(b, u, viewer));
        return out;
    }

    // ---- post tabs ----

    private static void posts(Backend b) {
        b.on("profile/profile_post_images_expanded_script.php", r ->
                tab(b, r, p -> IMAGES.contains(Shapes.num(p.get("type"), 0)), false));
        b.on("profile/profile_post_quotes_init_script.php", r ->
                tab(b, r, p -> Shapes.num(p.get("type"), 0) == Shapes.TEXT, true));
        b.on("profile/profile_post_quotes_extension_script.php", r ->
                tab(b, r, p -> Shapes.num(p.get("type"), 0) == Shapes.TEXT, false));
        b.on("profile_v2/profile_post_videos_init_script.php profile_v2/profile_post_videos_extension_script.php", r -> {
            User owner = b.user(r.p("profile_user_id"));
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> rows = owner == null || !canSee(r.user(), owner) ? List.of()
                    : below(b, r, p -> str(p.get("user_id")).equals(id(owner)) && Shapes.num(p.get("type"), 0) == Shapes.VIDEO);
            for (int i = 0; i < rows.size() && i < PAGE; i++) out.add(Shapes.video(b, rows.get(i), r.user()));
            return obj("remaining_post", Math.max(0, rows.size() - PAGE), "jalrerix_content", out);
        });
        // Posts the profile's user is tagged in (any owner).
        b.on("profile/profile_tagged_init_script.php profile/profile_tagged_extension_script.php"
                + " profile/profile_tagged_expanded_script.php", r -> {
            User owner = b.user(r.p("profile_user_id"));
            if (owner == null || !canSee(r.user(), owner)) return page(b, r, List.of());
            return page(b, r, below(b, r, p -> tagged(p, id(owner))));
        });
        // Removes the caller from the tags of the posts listed ("(1,2)").
        b.on("global/moment/delete_tag_from_post_multiple.php", r -> {
            User me = r.user();
            List<String> ids = ids(r.p("post_ids"));
            if (ids.isEmpty()) return obj("result", 0);
            for (String id : ids) {
                Map<String, Object> row = b.posts.get(id);
                if (row == null || !tagged(row, id(me))) continue;
                List<Object> left = new ArrayList<>();
                for (Object t : taggedPeople(row))
                    if (!(t instanceof Map<?, ?> m && id(me).equals(str(m.get("userId"))))) left.add(t);
                row.put("tagged_people", Json.write(left));
            }
            return obj("result", 1);
        });
    }

    /** A profile tab's page of the profile_user_id's posts that match (init: from the newest). */
    private static Map<String, Object> tab(Backend b, Req r, java.util.function.Predicate<Map<String, Object>> kind,
                                           boolean init) {
        User owner = b.user(r.p("profile_user_id"));
        if (owner == null || !canSee(r.user(), owner)) return page(b, r, List.of());
        return page(b, r, Shapes.newestFirst(b, p -> str(p.get("user_id")).equals(id(owner)) && kind.test(p)
                && Shapes.visible(b, p, r.user()) && (init || below(p, r))));
    }

    /** Visible posts that match, newest first, below the request's last_loaded_post_id (if any). */
    private static List<Map<String, Object>> below(Backend b, Req r, java.util.function.Predicate<Map<String, Object>> p) {
        return Shapes.newestFirst(b, x -> p.test(x) && Shapes.visible(b, x, r.user()) && below(x, r));
    }

    private static boolean below(Map<String, Object> row, Req r) {
        int last = r.i("last_loaded_post_id", 0);
        return last <= 0 || Shapes.num(row.get("id"), 0) < last;
    }

    private static Map<String, Object> page(Backend b, Req r, List<Map<String, Object>> rows) {
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < PAGE; i++) data.add(Shapes.post(b, rows.get(i), r.user()));
        return obj("remaining_post", Math.max(0, rows.size() - PAGE), "post_data", data);
    }

    private static List<Object> taggedPeople(Map<String, Object> row) {
        try {
            return Json.parse(str(row.get("tagged_people"))) instanceof List<?> l ? new ArrayList<>(l) : new ArrayList<>();
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    private static boolean tagged(Map<String, Object> row, String userId) {
        for (Object t : taggedPeople(row)) if (t instanceof Map<?, ?> m && userId.equals(str(m.get("userId")))) return true;
        return false;
    }

    // ---- saved and archived ----

    private static void collections(Backend b) {
        // Saved posts (User.savedPosts), newest first: photos, text posts, videos.
        b.on("moments/collection/get_saved_images.php moments/collection/get_saved_images_extension.php"
                + " moments/collection/get_saved_images_expanded.php", r ->
                page(b, r, below(b, r, p -> saved(r, p) && IMAGES.contains(Shapes.num(p.get("type"), 0)))));
        b.on("moments/collection/get_saved_quotes.php moments/collection/get_saved_quotes_extension.php", r ->
                page(b, r, below(b, r, p -> saved(r, p) && Shapes.num(p.get("type"), 0) == Shapes.TEXT)));
        b.on("moments/collection/get_saved_videos.php moments/collection/get_saved_videos_extension.php", r -> {
            List<Map<String, Object>> rows = below(b, r, p -> saved(r, p) && Shapes.num(p.get("type"), 0) == Shapes.VIDEO);
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < rows.size() && i < PAGE; i++) out.add(Shapes.video(b, rows.get(i), r.user()));
            return obj("remaining_post", Math.max(0, rows.size() - PAGE), "jalrerix_content", out);
        });
        b.on("moments/collection/moment_unsave_multiple_script.php", r -> {
            boolean any = false;
            for (String id : ids(r.p("post_id"))) any |= r.user().savedPosts.remove(id);
            return obj("result", any ? 1 : 0);
        });

        // The caller's archived posts (archived true), newest first, and expired stories.
        b.on("moments/archived/get_archived_photos.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> row : archived(b, r.user(), false)) out.add(Shapes.post(b, row, r.user()));
            return out;
        });
        b.on("moments/archived/get_archived_videos.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> row : archived(b, r.user(), true)) out.add(Shapes.video(b, row, r.user()));
            return out;
        });
        b.on("moments/archived/get_archived_story.php", r -> {
            User u = r.user();
            List<Object> stories = new ArrayList<>();
            for (Map<String, Object> s : b.stories.where("user_id", id(u))) if (!Shapes.storyLive(s)) stories.add(Shapes.story(b, s));
            return obj("data", obj("user_id", id(u), "user_name", u.userName, "display_name", u.displayName,
                    "display_picture", u.displayPicture, "picture_frame", u.pictureFrame, "verified", u.verification,
                    "stories", stories));
        });
        b.on("moments/unarchive_moment_script.php", r -> {
            boolean any = false;
            for (String id : ids(r.p("post_id"))) {
                Map<String, Object> row = b.posts.get(id);
                if (row != null && id(r.user()).equals(str(row.get("user_id"))) && Boolean.TRUE.equals(row.get("archived"))) {
                    row.put("archived", Boolean.FALSE);
                    any = true;
                }
            }
            return obj("result", any ? 1 : 0);
        });
    }

    private static boolean saved(Req r, Map<String, Object> row) {
        return r.user() != null && r.user().savedPosts.contains(str(row.get("id")));
    }

    private static List<Map<String, Object>> archived(Backend b, User u, boolean videos) {
        return Shapes.newestFirst(b, p -> id(u).equals(str(p.get("user_id"))) && Boolean.TRUE.equals(p.get("archived"))
                && (Shapes.num(p.get("type"), 0) == Shapes.VIDEO) == videos);
    }

    // ---- popularity ----

    private static void popularity(Backend b) {
        b.on("popularity/popularityInit", r -> obj("popularity", popularity(b, r.user())));
        b.on("popularity/popularityOtherInit", r -> {
            User u = b.user(r.p("other_user_id"));
            if (u == null) return obj("result", 0);
            return obj("popularity", u.popularityHidden ? 0 : popularity(b, u), "user_name", u.userName);
        });
        // The most popular users who show their popularity, highest first.
        b.on("popularity/popularityRankingInit", r -> {
            List<User> all = b.allUsers();
            all.removeIf(u -> u.popularityHidden || popularity(b, u) <= 0);
            all.sort(Comparator.comparingInt((User u) -> -popularity(b, u)));
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < all.size() && i < 50; i++) {
                User u = all.get(i);
                out.add(obj("user_id", id(u), "user_name", u.userName, "display_name", u.displayName,
                        "display_picture", u.displayPicture, "picture_frame", u.pictureFrame,
                        "popularity", popularity(b, u)));
            }
            return obj("ranking", out);
        });
        b.on("popularity/faqPopularity", r -> obj("faqs", new ArrayList<Object>(b.content("popularity_faq").all())));
    }

    static int popularity(Backend b, User u) {
        int likes = 0;
        for (Map<String, Object> p : b.posts.where("user_id", id(u))) likes += Shapes.likeCount(b, str(p.get("id")));
        return likes + Shapes.followers(b, u).size();
    }

    // ---- values ----

    private static String id(User u) {
        return String.valueOf(u.id);
    }

    /** The users u follows who still exist. */
    private static List<User> followings(Backend b, User u) {
        List<User> l = new ArrayList<>();
        for (String id : u.following) {
            User f = b.user(id);
            if (f != null) l.add(f);
        }
        return l;
    }

    private static int postCount(Backend b, User u) {
        return b.posts.count(p -> id(u).equals(str(p.get("user_id"))) && !Boolean.TRUE.equals(p.get("archived")));
    }

    /** Whether the viewer may see the owner's posts and people: own, public, or followed. */
    private static boolean canSee(User viewer, User owner) {
        return viewer == owner || !owner.privateAccount || (viewer != null && viewer.following.contains(id(owner)));
    }

    private static boolean requested(Backend b, User from, User to) {
        return !b.followRequests.where(x -> pair(x, from, to)).isEmpty();
    }

    private static boolean pair(Map<String, Object> row, User from, User to) {
        return id(from).equals(str(row.get("user_id"))) && id(to).equals(str(row.get("other_user_id")));
    }

    private static final Pattern DIGITS = Pattern.compile("\\d+");

    /** The ids of a list as the app sends it ("(1,2,3)", "1,2"...). */
    private static List<String> ids(String list) {
        List<String> l = new ArrayList<>();
        Matcher m = DIGITS.matcher(list);
        while (m.find()) l.add(m.group());
        return l;
    }

    /** The share texts of a profile (invite sheet), by language. */
    private static Map<String, Object> share(User u) {
        String url = "https://sestyc.example/" + u.userName;
        return obj("share_content", lang("Follow me on Sestyc: " + url, "Ikuti aku di Sestyc: " + url),
                "share_content_no_link", lang("Follow me on Sestyc: @" + u.userName, "Ikuti aku di Sestyc: @" + u.userName),
                "share_url", lang(url, url));
    }

    private static Map<String, Object> lang(Object eng, Object id) {
        return obj("eng", eng, "id", id);
    }
}
