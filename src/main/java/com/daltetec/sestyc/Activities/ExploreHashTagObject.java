/*
 * Serializable value pairing a hashtag name with an integer count; ExploreTrendingTagActivity
 * fills a list of these from MomentStorage.readTrendingHashTags and hands it to HashTagAdapter.
 */
package com.daltetec.sestyc.Activities;

import java.io.Serializable;

public class ExploreHashTagObject implements Serializable {

    String hashTagName;
    int hashTagCount;

    public String getHashTagName() {
        return hashTagName;
    }

    public int getHashTagCount() {
        return hashTagCount;
    }

    public void setHashTagName(String hashTagName) {
        this.hashTagName = hashTagName;
    }

    public void setHashTagCount(int hashTagCount) {
        this.hashTagCount = hashTagCount;
    }
}
