// Stand-in for the app's backend: the scripts of part feed (../shared/jobs/feed.md), on the shared stores of Backend.
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static backend.Json.obj;

final class FeedScripts {
    private FeedScripts() {}

    /** Posts per home-feed page. */
    static final int PAGE = 10;

    static void register(Backend b) {
        // Home feed, first page: Recommended = every visible post, Following = the viewer's and followed users'
        // posts; newest first. no_latest_post = 1 once the page holds the last of them.
        b.on("moments/v2/moment_init_script.php", r -> home(b, r.user(), false, Set.of(), 0));
        b.on("moments/v2/moment_init_following_script.php", r -> home(b, r.user(), true, Set.of(), 0));
        // Next pages: posts older than lowest_post_id, none of loaded_post (",'0','12','15'").
        b.on("moments/v2/moment_get_extention.php", r ->
                page(b, r.user(), false, loaded(r.p("loaded_post")), r.i("lowest_post_id", 0)));
        b.on("moments/v2/moment_get_extention_following.php", r ->
                page(b, r.user(), true, loaded(r.p("loaded_post")), r.i("lowest_post_id", 0)));

        // Background prefetch (PrefetchJobService; key_owner/session_key, no signature): the home feed's first page
        // (Recommended) with its stories and live rows, recently_active_data = the followed users, no ads; explore:
        // main_explore_data = Base64 JSON text {explore_data: the newest visible posts with a picture, ads_data: []}.
        b.on("app/prefetch_home_screen.php", r -> {
            User u = r.user();
            Map<String, Object> m = home(b, u, false, Set.of(), 0);
            List<Object> active = new ArrayList<>();
            for (User f : b.allUsers()) if (u != null && u.following.contains(String.valueOf(f.id))) active.add(Shapes.user(b, f, u));
            m.put("recently_active_data", active);
            m.put("ads_data", Json.arr());
            return m;
        });
        b.on("app/prefetch_explore.php", r -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> row : Shapes.newestFirst(b, p -> Shapes.visible(b, p, r.user())
                    && !Shapes.str(p.get("post_picture")).isEmpty()))
                if (data.size() < 30) data.add(Shapes.post(b, row, r.user()));
            String text = Json.write(obj("explore_data", data, "ads_data", Json.arr()));
            return obj("main_explore_data", java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        });

        // Discover pages (DiscoverContentActivity; page_url of the home-screen config): posts with a picture the viewer
        // may see, 30 at most. For you: of users the viewer does not follow; Latest (discover_content_1): newest first;
        // Trending: most liked first.
        b.on("home/discover_content_for_you_script.php", r -> discover(b, r.user(), row -> r.user() != null
                && !inFollowing(r.user(), Shapes.str(row.get("user_id"))), false));
        b.on("home/discover_content_1_script.php", r -> discover(b, r.user(), row -> true, false));
        b.on("home/discover_content_trending_script.php", r -> discover(b, r.user(), row -> true, true));

        // In-house ads (AdLoader2): an ad of content "ads" with that ad_type (rows hold ad_data's fields), else
        // result 0 = no fill.
        b.on("ads/request_ad.php", r -> {
            List<Map<String, Object>> ads = b.content("ads").where("ad_type", r.p("ad_type"));
            if (ads.isEmpty()) return obj("result", 0);
            return obj("result", 1, "ad_data", ads.get((int) (Math.random() * ads.size())));
        });

        // Ad events the app reports (app.ads.AdManager.reportAction), kept in b.analytics; the reply is not read.
        b.on("ads/action_call.php", r -> {
            b.analytics.add(obj("name", "ad_action", "value", r.p("action"), "user_id", r.p("user_id")));
            return obj("result", 1);
        });

        // Start-up prompts (MainActivity's chain), each from what the stores hold; b.prompts keeps what was shown.
        // Profile visits teaser: the visitors (b.visits {user_id visitor, other_user_id visited}) since the last one.
        b.on("get_profile_visit_script.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            long since = lastPrompt(b, u, "profile_visit");
            Set<String> pictures = new java.util.LinkedHashSet<>();
            for (Map<String, Object> v : b.visits.where("other_user_id", u.id)) {
                User visitor = b.user(Shapes.str(v.get("user_id")));
                if (visitor != null && ((Number) v.get("time")).longValue() >= since) pictures.add(visitor.displayPicture);
            }
            if (pictures.isEmpty()) return obj("result", 0);
            b.prompts.add(obj("user_id", String.valueOf(u.id), "prompt", "profile_visit"));
            return obj("result", 1, "title_eng", "Someone visited your profile", "title_ind", "Seseorang mengunjungi profilmu",
                    "message_eng", pictures.size() + " people visited your profile. See who they are!",
                    "message_ind", pictures.size() + " orang mengunjungi profilmu. Lihat siapa mereka!",
                    "display_pictures", new ArrayList<>(pictures));
        });
        // Review: asked once, of a user who has posted; texts from content "review_texts".
        b.on("review/review_init.php", r -> {
            User u = r.user();
            List<Map<String, Object>> texts = b.content("review_texts").all();
            boolean ask = u != null && !texts.isEmpty() && lastPrompt(b, u, "review") == 0
                    && !b.posts.where("user_id", u.id).isEmpty();
            Map<String, Object> m = obj("should_request_review", ask ? 1 : 0);
            if (ask) {
                b.prompts.add(obj("user_id", String.valueOf(u.id), "prompt", "review"));
                m.putAll(texts.get(0));
                m.remove("id");
                m.remove("time");
            }
            return m;
        });
        // Lucky spin: once a day, one of content "lucky_spin_prizes" {id, prize} drawn as prize_id.
        b.on("lucky_spin/init.php", r -> {
            User u = r.user();
            List<Map<String, Object>> prizes = b.content("lucky_spin_prizes").all();
            if (u == null || prizes.isEmpty() || lastPrompt(b, u, "lucky_spin") > System.currentTimeMillis() / 1000 - 24 * 3600)
                return obj("lucky_spin_available", 0, "confirmed", 0);
            Map<String, Object> prize = prizes.get((int) (Math.random() * prizes.size()));
            b.prompts.add(obj("user_id", String.valueOf(u.id), "prompt", "lucky_spin", "prize_id", prize.get("id")));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : prizes) list.add(obj("id", p.get("id"), "prize", p.get("prize")));
            return obj("lucky_spin_available", 1, "confirmed", 0, "prize_id", prize.get("id"), "prize_list", list,
                    "message", obj("eng", "Spin the wheel for today's prize!", "id", "Putar roda untuk hadiah hari ini!"));
        });
        // The answer to the rating prompt (review_type GOOD_RATING / BAD_RATING), kept in b.prompts.
        b.on("review/review_input.php", r -> {
            User u = r.user();
            b.prompts.add(obj("user_id", String.valueOf(u.id), "prompt", "review_input", "review_type", r.p("review_type"),
                    "feedback_title", r.p("feedback_title"), "feedback", r.p("feedback")));
            return obj("result", 1);
        });
        // The spin's result: today's drawn prize, claimable once; the highest prize of the list is the jackpot,
        // claimed after a share. claim_prize marks the day's prize claimed.
        b.on("lucky_spin/confirm_prize.php", r -> {
            Map<String, Object> spin = todaysSpin(b, r.user());
            if (spin == null || Boolean.TRUE.equals(spin.get("confirmed"))) return obj("can_claim", 0);
            spin.put("confirmed", Boolean.TRUE);
            Map<String, Object> prize = b.content("lucky_spin_prizes").get(spin.get("prize_id"));
            int top = 0;
            for (Map<String, Object> p : b.content("lucky_spin_prizes").all()) top = Math.max(top, Shapes.num(p.get("prize"), 0));
            int value = Shapes.num(prize == null ? null : prize.get("prize"), 0);
            return obj("can_claim", 1, "prize", obj("prize", value, "is_jackpot", value == top ? 1 : 0),
                    "share", obj("url", obj("eng", "https://share.example/lucky-spin", "ind", "https://share.example/lucky-spin"),
                            "quote", obj("eng", "I won " + value + " today!", "ind", "Aku menang " + value + " hari ini!"),
                            "hashtag", obj("eng", "#sestyc", "ind", "#sestyc")));
        });
        b.on("lucky_spin/claim_prize.php", r -> {
            Map<String, Object> spin = todaysSpin(b, r.user());
            if (spin == null || Boolean.TRUE.equals(spin.get("claimed"))) return obj("result", 0);
            spin.put("claimed", Boolean.TRUE);
            return obj("result", 1, "claimed_message", obj("eng", "Your prize is on its way.", "ind", "Hadiahmu sedang dikirim."));
        });
        // The birthday dialog was shown (get_birthday is answered by the account part); kept in b.prompts.
        b.on("global/profile/birthday_celebrated.php", r -> {
            b.prompts.add(obj("user_id", String.valueOf(r.user().id), "prompt", "birthday"));
            return obj("result", 1);
        });
        // Premium (purchases rows {user_id, item "premium", premium_until epoch seconds}); the offer once a week.
        b.on("global/premium/is_premium_active.php", r -> obj("is_premium", premium(b, r.user()) ? 1 : 0));
        b.on("global/premium/check_premium_offering.php", r -> {
            User u = r.user();
            boolean show = u != null && !premium(b, u)
                    && lastPrompt(b, u, "premium_offer") < System.currentTimeMillis() / 1000 - 7 * 24 * 3600;
            if (show) b.prompts.add(obj("user_id", String.valueOf(u.id), "prompt", "premium_offer"));
            return obj("show_offer_dialog", show ? 1 : 0);
        });
        // Upload sheet: a user may post up to content "upload_allowance" daily_limit posts a day; texts per language.
        b.on("moments/check_upload_availability.php", r -> {
            User u = r.user();
            List<Map<String, Object>> rows = b.content("upload_allowance").all();
            if (u == null || rows.isEmpty()) return obj("can_upload", 0);
            Map<String, Object> a = rows.get(0);
            long since = System.currentTimeMillis() / 1000 - 24 * 3600;
            long today = b.posts.where(p -> Shapes.str(p.get("user_id")).equals(String.valueOf(u.id))
                    && ((Number) p.get("time")).longValue() >= since).size();
            if (today >= Shapes.num(a.get("daily_limit"), 0)) return obj("can_upload", 0);
            return obj("can_upload", 1, "title", a.get("title"), "message", a.get("message"),
                    "title_text", a.get("title_text"), "title_photo", a.get("title_photo"), "title_video", a.get("title_video"));
        });
        // Download of a post the viewer may see: its video, else its picture (a carousel's first), under a file name.
        b.on("moments/download_content.php", r -> {
            Map<String, Object> row = b.posts.get(r.p("post_id"));
            if (row == null || !Shapes.visible(b, row, r.user())) return obj("result", 0);
            String video = Shapes.str(row.get("video_url")), picture = Shapes.str(row.get("post_picture"));
            if (picture.startsWith("[") && Json.parse(picture) instanceof List<?> l) picture = l.isEmpty() ? "" : Shapes.str(l.get(0));
            String name = video.isEmpty() ? picture : video;
            if (name.isEmpty()) return obj("result", 0);
            String url = video.isEmpty() ? Shapes.url("content-file/", picture) : Shapes.url("content-file-video/", video);
            return obj("result", 1, "content_download_url", url,
                    "result_file_name", "sestyc_" + row.get("id") + name.substring(Math.max(0, name.lastIndexOf('.'))));
        });
        // The profile tab's lock (ProfileFragment asks at the host root; settings ask app/... of the account part).
        b.on("get_private_account_status.php", r -> obj("private_account", r.user().privateAccount ? "1" : "0"));
        // Account search (UserSearchFragment; the search tab's page_url, else its default): users whose user name or
        // display name holds the keyword, not the viewer nor blocked ones; the keyword comes back as asked.
        b.on("home/search_people_script.php search/search_people_script.php", r -> {
            User viewer = r.user();
            String k = r.p("keyword").toLowerCase();
            List<Object> data = new ArrayList<>();
            for (User u : b.allUsers()) {
                if (k.isEmpty() || u == viewer || data.size() == 30
                        || Shapes.blocked(b, String.valueOf(viewer.id), String.valueOf(u.id))) continue;
                if (u.userName.toLowerCase().contains(k) || Shapes.str(u.displayName).toLowerCase().contains(k))
                    data.add(Shapes.user(b, u, viewer));
            }
            return obj("keyword", r.p("keyword"), "data", data);
        });
    }

    /** A discover page: moment_data of the visible posts with a picture that pass the filter. */
    private static Map<String, Object> discover(Backend b, User viewer, Predicate<Map<String, Object>> filter, boolean byLikes) {
        List<Map<String, Object>> rows = Shapes.newestFirst(b, row -> Shapes.visible(b, row, viewer)
                && !Shapes.str(row.get("post_picture")).isEmpty() && filter.test(row));
        if (byLikes) rows.sort((x, y) -> Shapes.likeCount(b, Shapes.str(y.get("id"))) - Shapes.likeCount(b, Shapes.str(x.get("id"))));
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < 30; i++) data.add(Shapes.post(b, rows.get(i), viewer));
        return obj("moment_data", data);
    }

    /** When the prompt was last shown to the user (epoch seconds), 0 if never. */
    static long lastPrompt(Backend b, User u, String prompt) {
        long last = 0;
        for (Map<String, Object> p : b.prompts.where("user_id", u.id))
            if (prompt.equals(p.get("prompt"))) last = Math.max(last, ((Number) p.get("time")).longValue());
        return last;
    }

    /** The user's lucky-spin draw of the last day (b.prompts row), null if none. */
    static Map<String, Object> todaysSpin(Backend b, User u) {
        if (u == null) return null;
        Map<String, Object> last = null;
        for (Map<String, Object> p : b.prompts.where("user_id", u.id))
            if ("lucky_spin".equals(p.get("prompt")) && ((Number) p.get("time")).longValue() > System.currentTimeMillis() / 1000 - 24 * 3600)
                last = p;
        return last;
    }

    /** A premium purchase still running. */
    static boolean premium(Backend b, User u) {
        if (u == null) return false;
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> p : b.purchases.where("user_id", u.id))
            if ("premium".equals(p.get("item")) && p.get("premium_until") instanceof Number n && n.longValue() > now)
                return true;
        return false;
    }

    private static Map<String, Object> home(Backend b, User viewer, boolean following, Set<String> loaded, int lowest) {
        Map<String, Object> m = page(b, viewer, following, loaded, lowest);
        m.put("story_data", storyRow(b, viewer));
        m.put("live_stream_data", liveRow(b, viewer));
        m.put("friend_recommendation", recommendations(b, viewer));
        List<Object> videos = new ArrayList<>();
        for (Map<String, Object> row : Shapes.newestFirst(b, p -> Shapes.num(p.get("type"), 0) == Shapes.VIDEO
                && Shapes.visible(b, p, viewer))) {
            if (videos.size() == PAGE) break;
            videos.add(Shapes.video(b, row, viewer));
        }
        m.put("jalrerix_content", videos);
        return m;
    }

    private static Map<String, Object> page(Backend b, User viewer, boolean following, Set<String> loaded, int lowest) {
        Predicate<Map<String, Object>> p = row -> Shapes.visible(b, row, viewer)
                && !loaded.contains(Shapes.str(row.get("id")))
                && (lowest <= 0 || Shapes.num(row.get("id"), 0) < lowest)
                && (!following || inFollowing(viewer, Shapes.str(row.get("user_id"))));
        List<Map<String, Object>> rows = Shapes.newestFirst(b, p);
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < PAGE; i++) data.add(Shapes.post(b, rows.get(i), viewer));
        return obj("no_latest_post", rows.size() <= PAGE ? 1 : 0, "moment_data", data);
    }

    private static boolean inFollowing(User viewer, String ownerId) {
        return viewer != null && (ownerId.equals(String.valueOf(viewer.id)) || viewer.following.contains(ownerId));
    }

    /** The stories row: the viewer's and followed users' stories of the last day, one entry per user. */
    static List<Object> storyRow(Backend b, User viewer) {
        List<Object> row = new ArrayList<>();
        for (User u : b.allUsers()) {
            if (!inFollowing(viewer, String.valueOf(u.id)) || (viewer != null && Shapes.blocked(b, String.valueOf(viewer.id), String.valueOf(u.id))))
                continue;
            List<Object> stories = new ArrayList<>();
            for (Map<String, Object> s : b.stories.where("user_id", u.id))
                if (Shapes.storyLive(s)) stories.add(Shapes.story(b, s));
            if (stories.isEmpty()) continue;
            Map<String, Object> entry = Shapes.user(b, u, viewer);
            entry.put("stories", stories);
            row.add(entry);
        }
        return row;
    }

    /** The live streams (LiveScripts' rows "stream", status 1) of the users the viewer follows. */
    static List<Object> liveRow(Backend b, User viewer) {
        List<Object> row = new ArrayList<>();
        for (Map<String, Object> s : LiveScripts.rows(b, "stream", x -> LiveScripts.num(x.get("status")) == 1)) {
            User u = b.user(String.valueOf(s.get("user_id")));
            if (u != null && viewer != null && viewer.following.contains(String.valueOf(u.id)))
                row.add(obj("user_id", String.valueOf(u.id), "user_name", u.userName, "display_name", u.displayName,
                        "picture_frame", u.pictureFrame, "display_picture", u.displayPicture, "is_verified", u.verification));
        }
        return row;
    }

    /** Up to 10 users the viewer does not follow (nor self, nor blocked). */
    static List<Object> recommendations(Backend b, User viewer) {
        List<Object> l = new ArrayList<>();
        if (viewer == null) return l;
        for (User u : b.allUsers()) {
            String id = String.valueOf(u.id);
            if (l.size() == 10) break;
            if (u != viewer && !viewer.following.contains(id) && !Shapes.blocked(b, String.valueOf(viewer.id), id))
                l.add(Shapes.user(b, u, viewer));
        }
        return l;
    }

    private static Set<String> loaded(String param) {
        Set<String> s = new HashSet<>();
        for (String id : param.split(",")) {
            id = id.replace("'", "").trim();
            if (!id.isEmpty()) s.add(id);
        }
        return s;
    }
}
