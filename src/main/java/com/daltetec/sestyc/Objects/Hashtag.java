/*
 * Mutable pair of a hashtag name and an integer count, set and read through plain accessors; the
 * count starts at 0.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class Hashtag implements Serializable {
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
