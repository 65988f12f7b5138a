// Stand-in for the app's backend: one account of the stand-in server's in-memory store.
package backend;

import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;

public class User {
    public final int id;
    public String userName, email;
    /** As the app sends it (already encoded on the device): compared as is. */
    public String password;
    public String displayName, displayPicture = "", displayStatus = "", displayUrl = "";
    public int verification;
    /** Sestyc coins (shop, gifts, Call Me balloons). */
    public int coins;
    /** The picture frame shown around the display picture ("" = none). */
    public String pictureFrame = "";
    /** Current FCM token: pushes for this user are queued under it. */
    public String fcmId = "";
    /** The login key the app sends as session_key; null = not known yet (accept any), "" = logged out. */
    public String loginKey;
    /** FCM tokens of the devices this account logged in from; a login from another one answers result 3. */
    public final Set<String> devices = new LinkedHashSet<>();
    /** Ids the user follows, post ids liked and saved (get_user_data_script65). */
    public final Set<String> following = new LinkedHashSet<>(), momentLikes = new LinkedHashSet<>(),
            savedPosts = new LinkedHashSet<>();
    /** Account settings: chat on/off, private account, hidden popularity, e-mail verified, and the optional sign-up
     *  data (birthday yyyyMMdd, gender, account type). */
    public boolean chatEnabled = true, privateAccount, popularityHidden, emailVerified;
    public String birthday = "", gender = "", accountType = "";
    /** Part money: terms agreed (wallet, nft, rewarded_task) and answers given (task gender/age, creator sign-up). */
    public final java.util.Map<String, String> money = new java.util.LinkedHashMap<>();

    public User(int id, String userName, String email, String password) {
        this.id = id;
        this.userName = userName;
        this.email = email;
        this.password = password;
        this.displayName = userName;
    }

    /** The app's login key for a token (ReverseEncoder): Base64(token + reverse(token)). */
    public static String loginKeyFor(String fcm) {
        String s = fcm + new StringBuilder(fcm).reverse();
        return Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Compares keys without the line breaks Android's Base64.DEFAULT puts in. */
    public static boolean sameKey(String a, String b) {
        return a != null && b != null && a.replaceAll("\\s", "").equals(b.replaceAll("\\s", ""));
    }
}
