// Stand-in for the app's backend: the start and account scripts (register, login with its device check, Google e-mail
// check, password recovery, session check, logout, account deletion, profile edits, app version, FCM token refresh).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import static backend.Json.obj;

public class AccountScripts {
    /** What android_version / get_current_app_version report; the app is version 233, so 233 = no update. */
    public int latestVersion = 233, requiredMinVersion = 0, requiredMaxVersion = 0, urgent = 0, stallDayCount = 0;

    private final Backend b;
    private final Random random = new Random();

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
            User u = b.userByName(r.p("user_name"));
            if (u == null) return obj("success", 0);
            mail(u, newCode());
            return obj("success", 1);
        });
        b.open("api/verify_recovery_code_script.php", r -> {
            User u = b.userByName(r.p("user_name"));
            return obj("result", u != null && r.p("recover_code").equals(b.lastCode(u.userName)) ? 1 : 0);
        });
        b.open("app/reset_password_script.php app/reset_password_secondary_script.php", r -> {
            User u = b.userByName(r.p("user_name"));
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
        // 0 changed, 1 wrong password, 2 name taken or empty.
        b.on("account/edit_user_name_script.php app/edit_user_name_script.php", obj("result", 3), r -> {
            User u = r.user();
            if (u == null) return obj("result", 3);
            if (!u.password.equals(r.p("password"))) return obj("result", 1);
            User other = b.userByName(r.p("user_name"));
            if (r.p("user_name").isBlank() || (other != null && other != u)) return obj("result", 2);
            u.userName = r.p("user_name").trim();
            return obj("result", 0);
        });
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

    private String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private void mail(User u, String code) {
        b.mailbox.put(u.userName.toLowerCase(), code);
        System.err.println("backend: code for " + u.userName + " <" + u.email + ">: " + code);
    }

    private static Map<String, Object> lang(String eng, String id) {
        return obj("eng", eng, "id", id);
    }
}
