package com.daltetec.sestyc.Activities.NearbyPeople;

/**
 * One person found near the user: who it is and how far away, in metres.
 */
public class LocationObjects {

    private final String userId;
    private final String userName;
    private final String displayName;
    private final String displayPicture;
    private final boolean verified;
    private final int distance;

    public LocationObjects(String userId, String userName, String displayName, String displayPicture, boolean verified, int distance) {
        this.userId = userId;
        this.userName = userName;
        this.displayName = displayName;
        this.displayPicture = displayPicture;
        this.verified = verified;
        this.distance = distance;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The stored picture name; "" when the user has none.
     */
    public String getDisplayPicture() {
        return displayPicture;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getDistance() {
        return distance;
    }
}
