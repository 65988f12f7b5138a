/*
 * Classifies a push content value. Each comment, reply, like and tag check accepts both a plain
 * and a repost variant.
 */
package app.push;

public class NotificationTypeChecker {


    /**
     * Unlike the other checks there is no null guard, so a null content throws
     * NullPointerException. Callers must pass a non-null value.
     */
    public static boolean isPushUrlType(String content) {
        return content.equals("pushUrl");
    }

    public static boolean isCommentType(String content) {
        if (content == null) return false;
        return content.equals("postRepostComment") || content.equals("postComment");
    }

    public static boolean isCommentReplyType(String content) {
        if (content == null) return false;
        return content.equals("commentReplyRepost") || content.equals("commentReply");
    }

    public static boolean isLikeType(String content) {
        if (content == null) return false;
        return content.equals("postLike") || content.equals("postLikeRepost");
    }

    public static boolean isMomentTaggedType(String content) {
        if (content == null) return false;
        return content.equals("momentTagged") || content.equals("momentTaggedRepost");
    }

}
