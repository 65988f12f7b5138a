package people;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the popularity ranking (popularityRankingInit, ranking[]). A missing field throws
 * JSONException, so a malformed entry fails the whole ranking rather than showing half a row.
 */
public class RankingModel implements Serializable {

    private final String userId;
    private final String username;
    private final String displayName;
    private final String displayPicture;
    private final String displayPictureFrame;
    private final int popularity;

    /**
     * Reads user_id, user_name, display_name, display_picture, picture_frame and popularity. The
     * picture and frame are file names; an empty one means the user has none.
     */
    public RankingModel(JSONObject rankingObject) throws JSONException {
        userId = rankingObject.getString("user_id");
        username = rankingObject.getString("user_name");
        displayName = rankingObject.getString("display_name");
        displayPicture = rankingObject.getString("display_picture");
        displayPictureFrame = rankingObject.getString("picture_frame");
        popularity = rankingObject.getInt("popularity");
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getDisplayPictureFrame() {
        return displayPictureFrame;
    }

    public int getPopularity() {
        return popularity;
    }
}
