package ads;

import java.io.Serializable;

/**
 * The app's own ad that a feed or gallery row can carry in place of a post: the advertiser's
 * display picture and the ad content. Content types 101 (image) and 102 (video) carry one media
 * URL; the other types carry a JSON array of URLs.
 */
public class SestycAdsData implements Serializable {

    private String displayPicture;
    private Content content;
    private int impressions;

    public SestycAdsData() {
    }

    public SestycAdsData(String displayPicture, Content content) {
        this.displayPicture = displayPicture;
        this.content = content;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public Content getContent() {
        return content;
    }

    /** Counts one more showing of this ad. */
    public void recordImpression() {
        impressions++;
    }

    public static class Content implements Serializable {
        private final int contentType;
        private final String mediaUrl;

        public Content(int contentType, String mediaUrl) {
            this.contentType = contentType;
            this.mediaUrl = mediaUrl;
        }

        public int getContentType() {
            return contentType;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }
    }
}
