/*
 * Converts server JSON into model objects for moments, comments with their replies, profile
 * gallery posts, friends, recently active users, user profiles and story groups. Each parser reads
 * fields with the strict org.json getters, so a missing required key throws JSONException to the
 * caller. The Context given to the constructor is shared by the helpers. With it they build
 * elapsed-time text through DateFormatter, look up a moment's like state in the app preferences,
 * and compare story viewers against the stored user id. Base64-encoded captions, comments and
 * replies are decoded while parsing.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltetec.sestyc.Moments.MomentCommentReply;
import com.daltetec.sestyc.Moments.MomentRepost;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Objects.MomentComment;
import com.daltetec.sestyc.Objects.MomentTaggedPeople;
import com.daltetec.sestyc.Objects.ProfileGallery;
import com.daltetec.sestyc.Objects.RecentlyActive;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps server JSON payloads to local model objects.
 */
public class FeedJsonMapper {
    /**
     * Used by timeAgo, translateTime and preferences(). parseMoment treats a null value as "not
     * liked" instead of reading preferences.
     */
    final Context context;
    /**
     * Used for comments and replies. An empty elapsed-time string becomes "-", and a result that
     * starts with a space loses that one space, so " x" becomes "x".
     */
    private String timeAgo(String previous, String current){
        DateFormatter timeAgoFormatter = new DateFormatter(context);
        String timeAgo = timeAgoFormatter.formatElapsedTime(previous, current);
        return (timeAgo.length() == 0) ? "-" : (String.valueOf(timeAgo.charAt(0)).equals(" ")) ? timeAgo.substring(1) : timeAgo;
    }
    public FeedJsonMapper(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() { return AppPreferences.sharedPreferences(context); }

    // Parses the stories, then orders them ascending by their numeric id
    private ArrayList<StoryList> parseSortedStories(Context context, JSONArray storyArray) throws JSONException {
        ArrayList<StoryList> storyLists = new ArrayList<>();
        ArrayList<StoryList> sortedStoryList = new ArrayList<>();
        for (int i = 0; i < storyArray.length(); i++) {
            JSONObject storiesObject = storyArray.getJSONObject(i);
            StoryList tempStory = new StoryList();
            tempStory.setStoryId(storiesObject.getString("story_id"));
            tempStory.setStoryImage(storiesObject.getString("story_image"));
            tempStory.setStoryVideo(storiesObject.getString("story_video"));
            tempStory.setStoryType(storiesObject.getString("story_type"));
            tempStory.setStoryTime(storiesObject.getString("story_time"));
            tempStory.setCurrentTime(storiesObject.getString("current_time"));
            tempStory.addStoryViews(parseStoryViews(storiesObject.getJSONArray("story_view")));
            // A story counts as viewed when the stored user id appears among its parsed viewers;
            // this parsing is the same as in parseStories.
            tempStory.setViewed(isViewedByUser(context, tempStory.getStoryViewList()));
            storyLists.add(tempStory);
        }

        // Repeatedly move the entry with the smallest id to the sorted list
        int index = 0, older = 0;
        // Each pass scans the remaining stories, keeping the smallest id in older and its position
        // in index. older being 0 marks a new pass, so the first entry becomes the starting
        // minimum. Example: ids 7, 3, 9. Pass one picks 3 at index 1, pass two picks 7, pass three
        // picks 9, giving 3, 7, 9. Equal ids keep their input order because only a strictly
        // smaller id replaces the minimum. The work grows quadratically with the number of
        // stories.
        while (storyLists.size() > 0) {
            for (int i = 0; i < storyLists.size(); i++) {
                // story_id must be an integer string. Otherwise Integer.parseInt throws
                // NumberFormatException, which is not a JSONException.
                int newer = Integer.parseInt(storyLists.get(i).getStoryId());
                if (older == 0) {
                    older = newer;
                    index = 0;
                } else {
                    if (newer < older) {
                        older = newer;
                        index = i;
                    }
                }
            }
            sortedStoryList.add(storyLists.get(index));
            storyLists.remove(index);
            // Reset so the next pass starts again from the first remaining entry.
            older = 0;
        }
        return sortedStoryList;
    }

    /**
     * Keeps the server's order. parseStoryData uses this method; parseSortedStoryData uses the
     * sorted variant.
     */
    private ArrayList<StoryList> parseStories(Context context, JSONArray storyArray) throws JSONException {
        ArrayList<StoryList> storyLists = new ArrayList<>();
        for (int i = 0; i < storyArray.length(); i++) {
            JSONObject storiesObject = storyArray.getJSONObject(i);
            StoryList tempStory = new StoryList();
            tempStory.setStoryId(storiesObject.getString("story_id"));
            tempStory.setStoryImage(storiesObject.getString("story_image"));
            tempStory.setStoryVideo(storiesObject.getString("story_video"));
            tempStory.setStoryType(storiesObject.getString("story_type"));
            tempStory.setStoryTime(storiesObject.getString("story_time"));
            tempStory.setCurrentTime(storiesObject.getString("current_time"));
            tempStory.addStoryViews(parseStoryViews(storiesObject.getJSONArray("story_view")));
            tempStory.setViewed(isViewedByUser(context, tempStory.getStoryViewList()));
            storyLists.add(tempStory);
        }
        return storyLists;
    }

    /**
     * Each viewer entry needs user_id, display_name and display_picture. An empty array gives an
     * empty list.
     */
    private ArrayList<StoryView> parseStoryViews(JSONArray storyViewArray) throws JSONException {
        ArrayList<StoryView> storyViews = new ArrayList<>();
        for (int i = 0; i < storyViewArray.length(); i++) {
            JSONObject storyViewObject = storyViewArray.getJSONObject(i);
            StoryView storyView = new StoryView();
            storyView.setUserId(storyViewObject.getString("user_id"));
            storyView.setDisplayName(storyViewObject.getString("display_name"));
            storyView.setDisplayPicture(storyViewObject.getString("display_picture"));
            storyViews.add(storyView);
        }
        return storyViews;
    }

    /**
     * Unlike timeAgo, this passes the formatter's result through unchanged, including an empty
     * string or a leading space. Gallery posts, moments and friends use it.
     */
    private String translateTime(String previous, String current){
        DateFormatter timeAgoFormatter = new DateFormatter(context);
        return timeAgoFormatter.formatElapsedTime(previous, current);
    }
    /**
     * Linear scan that returns true as soon as a viewer's id equals the stored user id, and false
     * for an empty list. The stored id is read again on every iteration.
     */
    private boolean isViewedByUser(Context context, ArrayList<StoryView> storyViewList) {
        for (int i = 0; i < storyViewList.size(); i++) {
            if (storyViewList.get(i).getUserId().equals(UserPrefs.getStoredUserId(context))) {
                return true;
            }
        }

        return false;
    }
    /**
     * Tagged people use camelCase keys (userId, displayName, displayPicture), unlike the
     * snake_case keys in the rest of the payloads.
     */
    private ArrayList<MomentTaggedPeople> parseTaggedPeople(JSONArray json) throws JSONException {
        ArrayList<MomentTaggedPeople> taggedPeople = new ArrayList<>();
        for(int i = 0; i < json.length(); i++){
            JSONObject jsonObject = json.getJSONObject(i);
            MomentTaggedPeople tagPerson = new MomentTaggedPeople();
            tagPerson.setUserId(jsonObject.getString("userId"));
            tagPerson.setDisplayName(jsonObject.getString("displayName"));
            tagPerson.setDisplayPicture(jsonObject.getString("displayPicture"));
            taggedPeople.add(tagPerson);
        }
        return taggedPeople;
    }

    /**
     * Builds a gallery entry from a post. The status is always "stranger", and the view count
     * comes from view_time.
     */
    public ProfileGallery parseProfileGallery(JSONObject object) throws JSONException {
        String videoUrl = object.getString("video_url");
        // Fails early when post_id is missing or not a number
        object.getInt("post_id");
        String timeEpoch = object.getString("posted_time");
        String timeCurrent = object.getString("current_time");

        ProfileGallery gallery = new ProfileGallery();
        // Only a non-empty video_url is copied; otherwise the gallery keeps its default video URL.
        if(!((videoUrl == null) | videoUrl.equals(""))){
            gallery.setVideoUrl(videoUrl);
        }
        gallery.setPostId(String.valueOf(object.getInt("post_id")));
        gallery.setOwner(object.getString("owner"));
        gallery.setDisplayName(object.getString("display_name"));
        gallery.setDisplayPicture(object.getString("display_picture"));
        gallery.setPostPicture(object.getString("post_picture"));
        gallery.setPostDescription(object.getString("post_description"));
        gallery.setTimeStamp(translateTime(timeEpoch, timeCurrent));
        gallery.setLikeCount(object.getInt("like_count"));
        gallery.setCommentCount(object.getInt("comment_count"));
        gallery.setStatus("stranger");
        gallery.setFcmId(object.getString("fcm_id"));
        gallery.setLink(object.getString("link"));
        gallery.setViewCount(object.getInt("view_time"));
        gallery.setVerified(object.getString("verified").equals("1"));
        // tagged_people is read as a string and parsed again as a JSONArray, so the server sends
        // it as JSON text inside the object. Malformed text throws JSONException.
        gallery.setTaggedPeopleArrayList(parseTaggedPeople(new JSONArray(object.getString("tagged_people"))));
        return gallery;
    }

    /**
     * The integer flags user_verified and is_liked are true only when equal to 1. Comment text is
     * Base64-decoded, and the timestamp goes through timeAgo with its "-" fallback.
     */
    public MomentComment parseMomentComment(JSONObject jsonObject) throws JSONException {
        MomentComment tempObject = new MomentComment();
        tempObject.setCommentId(jsonObject.getString("comment_id"));
        tempObject.setUserId(jsonObject.getString("user_id"));
        tempObject.setUserName(jsonObject.getString("user_name"));
        tempObject.setDisplayName(jsonObject.getString("display_name"));
        tempObject.setDisplayPicture(jsonObject.getString("display_picture"));
        tempObject.setUserVerified(jsonObject.getInt("user_verified") == 1);
        tempObject.setComment(Base64Utils.decodeBase64Safe(jsonObject.getString("comment")));
        tempObject.setTimeStamp(timeAgo(jsonObject.getString("time_stamp"), jsonObject.getString("current_time")));
        tempObject.setCommentSticker(jsonObject.getString("comment_sticker"));
        tempObject.setCommentType(jsonObject.getInt("comment_type"));
        tempObject.setPictureFrame(jsonObject.getString("picture_frame"));
        tempObject.setLikeCount(jsonObject.getInt("like_count"));
        tempObject.setLiked(jsonObject.getInt("is_liked") == 1);

        // comment_replies is required, but an empty array gives an empty reply list. Each reply
        // follows the same rules as the comment: flags equal to 1, Base64-decoded text and timeAgo
        // timestamps.
        JSONArray replyArray = jsonObject.getJSONArray("comment_replies");
        ArrayList<MomentCommentReply> replyList = new ArrayList<>();
        for(int j = 0; j < replyArray.length(); j++){
            JSONObject replyObject = replyArray.getJSONObject(j);
            MomentCommentReply tempReply = new MomentCommentReply();
            tempReply.setUserId(replyObject.getString("user_id"));
            tempReply.setUserName(replyObject.getString("user_name"));
            tempReply.setDisplayName(replyObject.getString("display_name"));
            tempReply.setDisplayPicture(replyObject.getString("display_picture"));
            tempReply.setUserVerified(replyObject.getInt("user_verified") == 1);
            tempReply.setCommentReply(Base64Utils.decodeBase64Safe(replyObject.getString("comment_reply")));
            tempReply.setCommentReplyId(replyObject.getString("comment_reply_id"));
            tempReply.setPictureFrame(replyObject.getString("picture_frame"));
            tempReply.setTimeStamp(timeAgo(replyObject.getString("time_stamp"), replyObject.getString("current_time")));
            tempReply.setLikeCount(replyObject.getInt("like_count"));
            tempReply.setLiked(replyObject.getInt("is_liked") == 1);
            replyList.add(tempReply);
        }
        tempObject.setCommentReplies(replyList);
        return tempObject;
    }

    public Moment parseMoment(JSONObject object) throws JSONException {
        Moment moment = new Moment();
        String postCaption = object.getString("post_description");
        String postLink = object.getString("link");
        // An empty link is stored as ""; any other link text is kept as sent.
        postLink = (postLink == null) ? "" : (object.getString("link").length() < 1) ? "" : object.getString("link");
        // type arrives as a string and is parsed to an int, so a non-numeric value throws
        // NumberFormatException. Types 104 and 105 keep post_description as sent, and every other
        // type is Base64-decoded. For example, type 101 decodes its caption while type 105 keeps
        // it raw.
        int postType = Integer.parseInt(object.getString("type"));
        if(!((postType == 104) || (postType == 105))){
            postCaption = Base64Utils.decodeBase64Safe(postCaption);
        }
        // For type 105 the raw post_description is also given to MomentRepost, so that one field
        // carries the reposted data.
        if(postType == 105){
            moment.setMomentRepost(new MomentRepost(object.getString("post_description")));
        }

        String timeEpoch = object.getString("posted_time");
        String timeCurrent = object.getString("current_time");
        moment.setPostId(String.valueOf(object.getInt("post_id")));
        moment.setUserId(object.getString("owner"));
        moment.setDisplayName(object.getString("display_name"));
        moment.setDisplayPicture(object.getString("display_picture"));
        moment.setPostPicture(object.getString("post_picture"));
        moment.setPostCaption(postCaption);
        moment.setTimeStamp(translateTime(timeEpoch, timeCurrent));
        moment.setPostLikes(object.getInt("like_count"));
        moment.setPostComments(object.getInt("comment_count"));
        moment.setFcmId(object.getString("fcm_id"));
        moment.setPostVideo(object.getString("video_url"));
        moment.setPostLink(postLink);
        moment.setPostType(postType);

        // The like state is kept locally under "moment_like_" plus the post id, with the value
        // "liked". Post 42, for example, reads key moment_like_42. A missing key gives "", which
        // means not liked.
        if (context != null) {
            SharedPreferences sharedPreferences = preferences();
            String likeStatus = sharedPreferences.getString("moment_like_" + object.getInt("post_id"), "");
            Objects.requireNonNull(likeStatus);
            moment.setLiked(likeStatus.equals("liked"));
        } else {
            moment.setLiked(false);
        }
        moment.setUserName(object.getString("owner_user_name"));
        moment.setVerified(object.getString("owner_verified").equals("1"));
        moment.setPostViews(object.getInt("view_time"));
        moment.setTaggedPeople(parseTaggedPeople(new JSONArray(object.getString("tagged_people"))));
        moment.setRecommended(object.getInt("recommended_post") == 1);
        moment.setDisplayPictureFrame(object.getString("picture_frame"));
        // These two keys are optional. If is_long_video is missing, the exception also skips
        // is_premium_content, and both flags stay at the Moment defaults instead of failing the
        // whole moment.
        try{
            moment.setLongVideo(object.getInt("is_long_video") == 1);
            moment.setPremiumContent(object.getInt("is_premium_content") == 1);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return moment;
    }

    /**
     * The context parameter only decides whether the status text is built; translateTime itself
     * uses the constructor's context. With a null parameter, or an IllegalStateException while
     * building, the display status stays empty.
     */
    public FriendList parseFriend(JSONObject object, Context context) throws JSONException {
        String friendUserId = object.getString("user_id");
        String friendDisplayName = object.getString("display_name");
        String friendDisplayPicture = object.getString("display_picture");
        String friendFcmId = object.getString("fcm_id");
        String timeAgo = object.getString("time_stamp");
        String currentTime = object.getString("current_time");
        String timeStamp = "";
        if (context != null) {
            try{
                // The status reads as the localized visited-you string, a space, then the elapsed
                // time.
                timeStamp = context.getString(R.string.visited_you) + " " + translateTime(timeAgo, currentTime);
            } catch (IllegalStateException ignored) {}
        }

        FriendList friendList = new FriendList();
        friendList.setName(friendDisplayName);
        friendList.setDisplayPicture(friendDisplayPicture);
        friendList.setDisplayStatus(timeStamp);
        friendList.setFcmId(friendFcmId);
        friendList.setUserId(friendUserId);
        friendList.setVerified(object.getString("verified").equals("1"));
        friendList.setPictureFrame(object.getString("picture_frame"));
        return friendList;
    }

    /**
     * One recently active user of the prefetched home data. verified may come as a number or a
     * string; only 1 counts.
     */
    public RecentlyActive parseRecentlyActive(JSONObject object) throws JSONException {
        RecentlyActive recentlyActive = new RecentlyActive();
        recentlyActive.setUserId(object.getString("user_id"));
        recentlyActive.setDisplayName(object.getString("display_name"));
        recentlyActive.setDisplayPicture(object.getString("display_picture"));
        recentlyActive.setFcmId(object.getString("fcm_id"));
        recentlyActive.setPictureFrame(object.getString("picture_frame"));
        recentlyActive.setVerified(object.getString("verified").equals("1"));
        return recentlyActive;
    }

    /**
     * Unlike the other parsers, this reads verified with getInt, so a non-numeric value throws
     * instead of counting as false.
     */
    public UserProfile parseUser(JSONObject object) throws JSONException {
        String userId = object.getString("user_id");
        String userName = object.getString("user_name");
        String displayName = object.getString("display_name");
        String displayPicture = object.getString("display_picture");
        String pictureFrame = object.getString("picture_frame");
        boolean verified = object.getInt("verified") == 1;

        UserProfile userProfile = new UserProfile();
        userProfile.setUserId(userId);
        userProfile.setUserName(userName);
        userProfile.setDisplayName(displayName);
        userProfile.setDisplayPicture(displayPicture);
        userProfile.setPictureFrame(pictureFrame);
        userProfile.setVerified(verified);
        return userProfile;
    }

    /**
     * Same as parseStoryData except the stories are ordered by ascending numeric story_id. Both
     * mark the result with type 101.
     */
    public StoryData parseSortedStoryData(Context context, JSONObject jsonObject) throws JSONException{
        String userId = jsonObject.getString("user_id");
        String username = jsonObject.getString("user_name");
        String displayName = jsonObject.getString("display_name");
        String displayPicture = jsonObject.getString("display_picture");
        boolean verified = jsonObject.getString("verified").equals("1");
        // Stories are parsed before picture_frame is read, so one bad story fails the whole group.
        ArrayList<StoryList> storyLists = parseSortedStories(context, jsonObject.getJSONArray("stories"));
        String pictureFrame = jsonObject.getString("picture_frame");
        StoryData storyData = new StoryData();
        storyData.setUserId(userId);
        storyData.setUserName(username);
        storyData.setDisplayName(displayName);
        storyData.setDisplayPicture(displayPicture);
        storyData.setVerified(verified);
        storyData.setStoryList(storyLists);
        storyData.setPictureFrame(pictureFrame);
        storyData.setType(101);
        return storyData;
    }

    public StoryData parseStoryData(Context context, JSONObject jsonObject) throws JSONException{
        String userId = jsonObject.getString("user_id");
        String username = jsonObject.getString("user_name");
        String displayName = jsonObject.getString("display_name");
        String displayPicture = jsonObject.getString("display_picture");
        boolean verified = jsonObject.getString("verified").equals("1");
        ArrayList<StoryList> storyLists = parseStories(context, jsonObject.getJSONArray("stories"));
        String pictureFrame = jsonObject.getString("picture_frame");
        StoryData storyData = new StoryData();
        storyData.setUserId(userId);
        storyData.setUserName(username);
        storyData.setDisplayName(displayName);
        storyData.setDisplayPicture(displayPicture);
        storyData.setVerified(verified);
        storyData.setStoryList(storyLists);
        storyData.setPictureFrame(pictureFrame);
        storyData.setType(101);
        return storyData;
    }
}
