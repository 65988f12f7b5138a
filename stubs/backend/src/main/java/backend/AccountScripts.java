// Stand-in for the app's backend: the start and account scripts (register, login with its device check, Google e-mail
// check, password recovery, session check, logout, account deletion, profile edits, app version, FCM token refresh) and
// the settings screens (chat on/off, privacy, blocked users, verified badge, creator programme, birthday, picture frame,
// help centre, ads, problem reports), shared links to profiles and live streams, web login and referrals.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Json.obj;

public class AccountScripts {
    /** What android_version / get_current_app_version report; the app is version 233, so 233 = no update. */
    public int latestVersion = 233, requiredMinVersion = 0, requiredMaxVersion = 0, urgent = 0, stallDayCount = 0;

    private final Backend b;
    private final Random random = new Random();
    /** Verified-badge requests {user_id, full_name, account_category, image_file_name}; problem reports {user_id,
     *  report_message, report_image}; referrals {user_id, referral_user_name, fcm_id, device_id}; web sessions opened
     *  by the web client, whose QR code the app scans {session_key, web_fcm_id, user_id (once logged in), datas,
     *  messages}. */
    public final Store verificationRequests = new Store(1), problemReports = new Store(1), referrals = new Store(1),
            webSessions = new Store(1);

    AccountScripts(Backend b) {
        this.b = b;
    }

    void register() {
        // register_script: 0 ok, 1 user name taken, 2 e-mail taken, 3 missing data. The password comes as user_name_2.
        b.open("app/register_script.php", r -> {
            String name = r.p("user_name").trim(), email = r.p("email").trim(), password = r.p("user_name_2");
            if (name.isEmpty() || password.isEmpty()) return obj("result", 3);
            if (b.userByName(name) != null) return obj("result", 1);
            if (!email.isEmpty() && b.userByEmail(email) != null) return obj("result", 2);
            b.createUser(name, email, password, r.p("fcm_id"));
            return obj("result", 0);
        });
        // register_login_script: 1 ok (right after register, from the same device).
        b.open("app/register_login_script.php", r -> {
            User u = b.userByName(r.p("user_name"));
            if (u == null || !u.password.equals(r.p("password"))) return obj("result", 0);
            Map<String, Object> m = obj("result", 1);
            m.putAll(profile(u));
            return m;
        });
        // main login: 0 ok, 1 no such user, 2 wrong password, 3 device not known (LoginAuthFailedActivity verifies it).
        b.open("api/main_login_script_88.php", r -> {
            User u = b.userByName(r.p("user_name"));
            if (u == null) return obj("result", 1);
            if (!u.password.equals(r.p("password"))) return obj("result", 2);
            String fcm = r.p("fcm_token");
            if (!fcm.isEmpty() && !u.devices.isEmpty() && !u.devices.contains(fcm)) return obj("result", 3);
            return loggedIn(u, fcm, r.p("session_key"));
        });
        // Google sign-in: 0 = the e-mail has an account (logged in), 1 = free (the app goes on to register).
        b.open("app/google_email_check_script.php api/google_email_check_script.php", r -> {
            User u = b.userByEmail(r.p("email"));
            return u == null ? obj("result", 1) : loggedIn(u, r.p("fcm_token"), r.p("session_key"));
        });

        // Device check after result 3: init "e-mails" a code, resend sends it again, reset with the code trusts the
        // device. Each carries abc = Base64(fcm_id + time_stamp).
        b.open("api/login_failed_auth_init.php app/login_failed_auth_init.php", r -> {
            User u = deviceCheckUser(r);
            if (u == null) return obj("result", 0);
            mail(u, newCode());
            return obj("result", 1, "email", u.email == null ? "" : u.email);
        });
        b.open("api/login_failed_auth_resend.php app/login_failed_auth_resend.php", r -> {
            User u = deviceCheckUser(r);
            if (u == null) return obj("result", 0);
            String code = b.lastCode(u.userName);
            mail(u, code == null ? newCode() : code);
            return obj("result", 1);
        });
        b.open("api/login_failed_auth_reset.php app/login_failed_auth_reset.php", r -> {
            User u = deviceCheckUser(r);
            if (u == null || !r.p("verification_code").equals(b.lastCode(u.userName))) return obj("result", 0);
            b.mailbox.remove(u.userName.toLowerCase());
            u.devices.add(r.p("fcm_id"));
            return obj("result", 1);
        });

        // Password recovery: a 6-digit code is "e-mailed" (Backend.lastCode), checked, then used to set the password.
        b.open("api/recover_password_script_new.php", r -> {
            User u = recovering(r);
            if (u == null) return obj("success", 0);
            mail(u, newCode());
            return obj("success", 1);
        });
        b.open("api/verify_recovery_code_script.php", r -> {
            User u = recovering(r);
            return obj("result", u != null && r.p("recover_code").equals(b.lastCode(u.userName)) ? 1 : 0);
        });
        b.open("app/reset_password_script.php app/reset_password_secondary_script.php", r -> {
            User u = recovering(r);
            if (u == null || r.p("new_password").isEmpty() || !r.p("recover_code").equals(b.lastCode(u.userName)))
                return obj("success", 0);
            b.mailbox.remove(u.userName.toLowerCase());
            u.password = r.p("new_password");
            return obj("success", 1);
        });

        // Follows, likes and saved posts, read right after login.
        b.on("app/get_user_data_script65.php api/get_user_data_script65.php", r -> {
            User u = r.user();
            return obj("following", u == null ? Json.arr() : new ArrayList<>(u.following),
                    "moment_like", u == null ? Json.arr() : new ArrayList<>(u.momentLikes),
                    "saved_post", u == null ? Json.arr() : new ArrayList<>(u.savedPosts));
        });
        // Session check of MainActivity: result 0 logs the app out (unknown user, other login key, bad signature).
        b.open("get_user_char.php", r -> {
            User u = r.user();
            boolean ok = u != null && b.authOk(r) && (!r.has("user_name") || u.userName.equals(r.p("user_name")));
            return obj("result", ok ? 1 : 0);
        });
        // Logout always answers 1 (also after delete_account, whose screen logs out next); the key stops working.
        b.open("app/logout_script.php service/logout_script.php", r -> {
            User u = r.user();
            if (u != null && b.authOk(r)) {
                u.loginKey = "";
                u.fcmId = "";
            }
            return obj("result", 1);
        });
        // 1 deleted, 2 wrong password.
        b.on("account/delete_account.php", r -> {
            User u = r.user();
            if (u == null) return obj("result", 0);
            if (!u.password.equals(r.p("password"))) return obj("result", 2);
            b.deleteUser(u);
            return obj("result", 1);
        });
        b.on("account/refresh_fcm_id.php", r -> {
            User u = r.user();
            if (u != null && r.has("fcm_id")) {
                u.fcmId = r.p("fcm_id");
                u.devices.add(u.fcmId);
            }
            return obj("result", 1);
        });

        b.open("public/android_version.php", r -> obj("latest_version", latestVersion,
                "required_min_version", requiredMinVersion, "required_max_version", requiredMaxVersion,
                "urgent", urgent, "stall_day_count", stallDayCount,
                "update_info", obj("title", lang("New version available", "Versi baru tersedia"),
                        "message", lang("Update the app to get the latest features.",
                                "Perbarui aplikasi untuk mendapatkan fitur terbaru."),
                        "update_button", lang("Update", "Perbarui"), "cancel_button", lang("Later", "Nanti"))));
        b.open("app/get_current_app_version.php", r -> obj("current_version", latestVersion,
                "title_eng", "New version available", "message_eng", "Update the app to get the latest features.",
                "title_ind", "Versi baru tersedia", "message_ind", "Perbarui aplikasi untuk mendapatkan fitur terbaru."));

        // Profile edits.
        for (String f : new String[] {"display_name", "display_picture", "display_status", "display_url"})
            b.on("account/edit_" + f + "_script.php", r -> {
                User u = r.user();
                if (u == null) return obj("result", 0);
                String v = r.p(f);
                switch (f) {
                    case "display_name" -> u.displayName = v;
                    case "display_picture" -> u.displayPicture = v;
                    case "display_status" -> u.displayStatus = v;
                    default -> u.displayUrl = v;
                }
                return obj("result", 1);
            });
        settings();
        b.on("account/edit_email_script.php", r -> {
            User u = r.user(), other = b.userByEmail(r.p("email"));
            if (u == null || !r.has("email") || (other != null && other != u)) return obj("result", 0);
            u.email = r.p("email").trim();
            return obj("result", 1);
        });
        // Plain text "success" when changed.
        b.on("account/edit_password_script.php app/edit_password_script.php", "failed", r -> {
            User u = r.user();
            if (u == null || !u.password.equals(r.p("old_password")) || !r.has("password")) return "failed";
            u.password = r.p("password");
            return "success";
        });
        // 0 changed, 1 wrong password, 3 name taken or empty (the screens read any code but 0-2 as "not available").
        b.on("account/edit_user_name_script.php app/edit_user_name_script.php", obj("result", 3), r -> {
            User u = r.user();
            if (u == null) return obj("result", 3);
            if (!u.password.equals(r.p("password"))) return obj("result", 1);
            User other = b.userByName(r.p("user_name"));
            if (r.p("user_name").isBlank() || (other != null && other != u)) return obj("result", 3);
            u.userName = r.p("user_name").trim();
            return obj("result", 0);
        });
    }

    void reset() {
        for (Store st : new Store[] {verificationRequests, problemReports, referrals, webSessions}) st.clear();
        latestVersion = 233;
        requiredMinVersion = requiredMaxVersion = urgent = stallDayCount = 0;
    }

    /** The settings screens, shared links, web login and referral. */
    private void settings() {
        b.on("app/get_greet_setting.php", r -> obj("chat_enabled", r.user().chatEnabled ? 1 : 0));
        b.on("app/save_chat_setting.php", r -> {
            r.user().chatEnabled = r.p("chat_enabled").equals("1");
            return obj("result", 1);
        });
        b.on("app/get_private_account_status.php", r -> obj("private_account", r.user().privateAccount ? "1" : "0",
                "popularity_hidden", r.user().popularityHidden ? "1" : "0"));
        b.on("app/set_private_account_status.php", r -> {
            r.user().privateAccount = r.p("param").equals("1");
            return obj("status", 1);
        });
        b.on("app/set_popularity_hidden.php", r -> {
            r.user().popularityHidden = r.p("param").equals("1");
            return obj("status", 1);
        });

        // Blocks are rows {user_id, other_user_id} of b.blocks.
        b.on("user_action/get_blocked_user_list.php", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> row : b.blocks.where("user_id", r.user().id)) {
                User o = b.user(String.valueOf(row.get("other_user_id")));
                if (o != null) out.add(Shapes.user(b, o, r.user()));
            }
            return out;
        });
        b.on("user_action/unblock_user_script.php", r -> {
            String me = String.valueOf(r.user().id), other = r.p("other_user_id");
            int before = b.blocks.all().size();
            b.blocks.removeIf(x -> me.equals(String.valueOf(x.get("user_id"))) && other.equals(String.valueOf(x.get("other_user_id"))));
            return obj("result", b.blocks.all().size() < before ? 1 : 0);
        });

        // Verified badge: one open request per user (result 0 with a message while it waits).
        b.on("creator/request_verification_init_script.php", r -> {
            User u = r.user();
            boolean waiting = !verificationRequests.where("user_id", u.id).isEmpty();
            return obj("feature_available", 1, "is_verified", u.verification, "result", waiting ? 0 : 1,
                    "message_eng", "Your request is being reviewed.", "message_ind", "Permintaanmu sedang ditinjau.");
        });
        b.on("creator/request_verification_script.php", r -> {
            if (!r.has("full_name") || !r.has("image_file_name")) return obj("result", 0);
            verificationRequests.add(obj("user_id", r.user().id, "full_name", r.p("full_name"),
                    "account_category", r.p("account_category"), "image_file_name", r.p("image_file_name")));
            return obj("result", 1, "message_eng", "Your request is being reviewed.",
                    "message_ind", "Permintaanmu sedang ditinjau.");
        });

        // Creator programme: verified users are creators; earnings are b.transactions rows {ledger "creator", user_id,
        // amount, status}; the creators' group is the operator's content "creator_group", joined through b.members.
        b.on("creator/init.php", r -> {
            User u = r.user();
            if (u.verification <= 0) return obj("result", 0, "title", "Not a creator yet",
                    "message", Json.arr("Creators are verified accounts.", "Request a verified badge first."),
                    "can_request", 1);
            Map<String, Object> g = creatorGroup();
            boolean member = !b.members.where(x -> String.valueOf(u.id).equals(String.valueOf(x.get("user_id")))
                    && String.valueOf(g.get("group_id")).equals(String.valueOf(x.get("room_id")))).isEmpty();
            return obj("result", 1, "message", Json.arr("Thank you for creating on Sestyc."), "banner_image_url", "",
                    "banner_action_url", "https://social.example", "estimated_earning", creatorEarnings(u, false),
                    "estimated_earning_title", "Estimated earning", "join_group_title", lang("Creators' group", "Grup kreator"),
                    "join_group_message", lang("Meet other creators.", "Bertemu kreator lain."),
                    "creator_group_picture", g.get("group_picture"), "creator_group_name", lang(g.get("group_name"), g.get("group_name")),
                    "creator_group_description", lang("For creators", "Untuk kreator"), "is_group_member", member ? 1 : 0,
                    "group_action", member ? lang("Open", "Buka") : lang("Join", "Gabung"),
                    "group_data", obj("group_id", g.get("group_id"), "group_name", g.get("group_name"),
                            "group_picture", g.get("group_picture")));
        });
        b.on("group/join_group_by_creator.php", r -> {
            User u = r.user();
            if (u.verification <= 0) return obj("result", 0);
            Map<String, Object> g = creatorGroup();
            b.members.add(obj("room_id", g.get("group_id"), "user_id", String.valueOf(u.id)));
            return obj("result", 1, "group_data", obj("group_id", g.get("group_id"), "group_name", g.get("group_name"),
                    "group_picture", g.get("group_picture")));
        });
        b.on("creator/earning_init.php", r -> {
            // The first entry is the header's total (the screen shows it above the history).
            List<Object> history = Json.arr(obj("earning", creatorEarnings(r.user(), false) + creatorEarnings(r.user(), true),
                    "time_stamp", "", "transferred", 0));
            for (Map<String, Object> t : creatorRows(r.user()))
                history.add(obj("earning", t.get("amount"), "time_stamp", Shapes.stamp(t.get("time")),
                        "transferred", "transferred".equals(t.get("status")) ? 1 : 0));
            return obj("title", lang("Earnings", "Pendapatan"), "message", lang("Paid monthly.", "Dibayar bulanan."),
                    "earning_history", history);
        });

        // Saved posts (User.savedPosts) and the user's archived posts (post rows with archived true).
        b.on("moments/get_saved_post_script.php", r -> {
            List<Object> out = new ArrayList<>();
            for (String id : r.user().savedPosts) {
                Map<String, Object> row = b.posts.get(id);
                if (row != null && Shapes.visible(b, row, r.user())) out.add(Shapes.post(b, row, r.user()));
            }
            return out;
        });
        b.on("moments/get_archived_post_script.php", r -> {
            String me = String.valueOf(r.user().id);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> row : Shapes.newestFirst(b, x -> me.equals(Shapes.str(x.get("user_id")))
                    && Boolean.TRUE.equals(x.get("archived")))) out.add(Shapes.post(b, row, r.user()));
            return out;
        });

        // Birthday (yyyyMMdd), kept on the user; set also by the optional sign-up data. Gift messages go Base64.
        b.on("global/profile/get_birthday.php", r -> {
            User u = r.user();
            boolean today = u.birthday.length() == 8
                    && u.birthday.substring(4).equals(java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MMdd")));
            return obj("result", u.birthday.isEmpty() ? 0 : 1, "birthday", u.birthday, "should_celebrate", today ? 1 : 0,
                    "gift", obj("gift_url", "", "message", LifestyleScripts.base64(lang("Happy birthday!", "Selamat ulang tahun!"))));
        });
        b.on("global/profile/set_birthday.php", r -> {
            if (!r.p("birthday").matches("\\d{8}")) return obj("result", 0);
            r.user().birthday = r.p("birthday");
            return obj("result", 1);
        });
        b.on("app/submit_additional_data_script.php", r -> {
            User u = r.user();
            if (r.has("birthday")) u.birthday = r.p("birthday");
            u.gender = r.p("gender");
            u.accountType = r.p("account_type");
            return obj("result", 1);
        });

        // Picture frames: owned = b.purchases rows {kind frame, user_id, item_id} of the shop's content "shop_frames".
        b.on("global/app_shop/get_display_picture_frame.php", r -> obj("picture_frame", r.user().pictureFrame));
        b.on("global/shop/get_owned_picture_frame.php", r -> new ArrayList<Object>(ownedFrames(r.user())));
        b.on("global/shop/save_picture_frame.php", r -> {
            String f = r.p("frame_url");
            if (!f.isEmpty() && !ownedFrames(r.user()).contains(f)) return obj("result", 0);
            r.user().pictureFrame = f;
            return obj("result", 1);
        });

        // E-mail verification: the link is "mailed" as codes are (Backend.lastCode); opening it (a GET) sets emailVerified.
        b.on("app/verify/check_email_verified_script.php", r -> {
            User u = r.user();
            return obj("verifiedEmail", u.emailVerified && u.email != null && u.email.equalsIgnoreCase(r.p("email")) ? 1 : 0);
        });
        b.on("app/verify/send_email_verification_script.php", r -> {
            mail(r.user(), "https://api.example/app/verify/verify_email.php?user_id=" + r.user().id + "&code=" + newCode());
            return obj("result", 1);
        });
        b.open("app/verify/verify_email.php", r -> {
            User u = b.user(r.p("user_id"));
            if (u == null || !String.valueOf(b.lastCode(u.userName)).endsWith("&code=" + r.p("code"))) return "invalid link";
            u.emailVerified = true;
            return "e-mail verified";
        });

        // Help centre: the operator's content "help_center_faq" {title, message}, each {eng, id} of Base64 text.
        b.on("global/help_center/faq.php", r -> obj("faqs", new ArrayList<Object>(b.content("help_center_faq").all())));
        // Ads: available when the operator's content "ads_redirect" has a link.
        b.on("app/app_ads_check.php", r -> {
            List<Map<String, Object>> ads = b.content("ads_redirect").all();
            return ads.isEmpty() ? obj("available", 0) : obj("available", 1, "redirect_link", ads.get(0).get("redirect_link"));
        });
        b.on("user_action/report_script.php", r -> {
            if (!r.has("report_message")) return obj("result", 0);
            problemReports.add(obj("user_id", r.user().id, "report_message", r.p("report_message"),
                    "report_image", r.p("report_image")));
            return obj("result", 1);
        });
        b.on("app/process_referral.php", r -> {
            referrals.add(obj("user_id", r.user().id, "referral_user_name", r.p("referral_user_name"),
                    "fcm_id", r.p("fcm_id"), "device_id", r.p("device_id")));
            return obj("result", 1);
        });

        // Shared profile link: status 0 = found.
        b.on("app/get_user_profile.php", r -> {
            User o = b.userByName(r.p("user_name"));
            return o == null ? obj("status", 1) : obj("status", 0, "user_id", String.valueOf(o.id),
                    "display_name", o.displayName, "display_picture", o.displayPicture);
        });

        // Shared live link (the stream id is the streamer's user name): result 1 while the stream is live.
        b.on("live_stream/get_live_stream_data.php", r -> {
            Map<String, Object> s = LiveScripts.liveStream(b, r.p("stream_id"));
            User o = s == null ? null : b.user(String.valueOf(s.get("user_id")));
            return o == null ? obj("result", 0) : obj("result", 1, "user_name", o.userName, "display_name", o.displayName,
                    "display_picture", o.displayPicture, "is_verified", o.verification);
        });

        // Web login: the scanned QR code is the key of a session the web client opened (webSessions); the app
        // joins it, the web client is told by push ("webLoggedIn"), then the app uploads its chat list.
        // Open: its session_key is the web session's, not the login key.
        b.open("app/web_login_script.php", r -> {
            Map<String, Object> w = webSession(r.p("session_key"));
            if (w == null || r.user() == null) return obj("result", 0);
            w.put("user_id", String.valueOf(r.user().id));
            b.push(r.user(), Map.of("content", "web_login_confirmation", "message", "logged in on the web"));
            return obj("result", 1, "web_fcm_id", w.get("web_fcm_id"));
        });
        b.open("app/upload_data_to_server_script.php", r -> {
            Map<String, Object> w = webSession(r.p("session_key"));
            if (w == null || w.get("user_id") == null || !String.valueOf(w.get("web_fcm_id")).equals(r.p("web_fcm_id")))
                return obj("result", 0);
            w.put("datas", r.p("datas"));
            w.put("messages", r.p("messages"));
            return obj("result", 1);
        });
    }

    private Map<String, Object> webSession(String key) {
        List<Map<String, Object>> l = webSessions.where("session_key", key);
        return key.isEmpty() || l.isEmpty() ? null : l.get(0);
    }

    private List<String> ownedFrames(User u) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> p : b.purchases.where(x -> "frame".equals(x.get("kind"))
                && String.valueOf(u.id).equals(String.valueOf(x.get("user_id")))))
            for (Map<String, Object> f : b.content("shop_frames").where("frame_id", p.get("item_id")))
                out.add(String.valueOf(f.get("frame_url")));
        return out;
    }

    private Map<String, Object> creatorGroup() {
        List<Map<String, Object>> g = b.content("creator_group").all();
        return g.isEmpty() ? obj("group_id", "0", "group_name", "", "group_picture", "") : g.get(0);
    }

    private List<Map<String, Object>> creatorRows(User u) {
        return b.transactions.where(x -> "creator".equals(x.get("ledger")) && String.valueOf(u.id).equals(String.valueOf(x.get("user_id"))));
    }

    private int creatorEarnings(User u, boolean transferred) {
        int sum = 0;
        for (Map<String, Object> t : creatorRows(u))
            if ("transferred".equals(t.get("status")) == transferred) sum += ((Number) t.get("amount")).intValue();
        return sum;
    }

    private Map<String, Object> loggedIn(User u, String fcm, String sessionKey) {
        if (!fcm.isEmpty()) {
            u.fcmId = fcm;
            u.devices.add(fcm);
        }
        u.loginKey = !sessionKey.isEmpty() ? sessionKey : fcm.isEmpty() ? null : User.loginKeyFor(fcm);
        Map<String, Object> m = obj("result", 0, "user_id", u.id, "user_name", u.userName,
                "email", u.email == null ? "" : u.email, "verification", u.verification);
        m.putAll(profile(u));
        return m;
    }

    private static Map<String, Object> profile(User u) {
        return obj("user_id", u.id, "display_name", u.displayName, "display_picture", u.displayPicture,
                "display_status", u.displayStatus, "display_url", u.displayUrl);
    }

    /** The user of a device-check request whose abc is Base64(fcm_id + time_stamp), else null. */
    private User deviceCheckUser(Req r) {
        User u = b.userByName(r.p("user_name"));
        try {
            String abc = new String(Base64.getMimeDecoder().decode(r.p("abc")), StandardCharsets.UTF_8);
            return abc.equals(r.p("fcm_id") + r.p("time_stamp")) ? u : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The account a recovery request names: its user_name is the user name or the e-mail, as typed. */
    private User recovering(Req r) {
        User u = b.userByName(r.p("user_name"));
        return u != null ? u : b.userByEmail(r.p("user_name"));
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** "E-mails" the user a new code (as the recovery script does) and returns it; for tests that start at the code. */
    public String mailCode(User u) {
        String code = newCode();
        mail(u, code);
        return code;
    }

    private void mail(User u, String code) {
        b.mailbox.put(u.userName.toLowerCase(), code);
        System.err.println("backend: code for " + u.userName + " <" + u.email + ">: " + code);
    }

    private static Map<String, Object> lang(Object eng, Object id) {
        return obj("eng", eng, "id", id);
    }
}
