/*
 * Builds two public API URLs by appending the given language or user id, exactly as passed, to a
 * fixed query string.
 */
package app.links;

public class ApiLinks {

    public static String gifListUrl(String language) {
        return "https://app-host.example/app/apis/public/get_gif_list.php?lang=" + language;
    }

    public static String userVerifiedUrl(String userId) {
        return "https://app-host.example/app/apis/public/is_user_verified.php?user_id=" + userId;
    }

}
