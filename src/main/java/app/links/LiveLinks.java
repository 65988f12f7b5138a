/*
 * Builds the live-stream URLs for a channel: an RTMP address with the user id and stream key as
 * query parameters, and an HLS playlist path.
 */
package app.links;

public class LiveLinks {

    public static String rtmpStreamUrl(String channelId, String userId, String streamKey) {
        return "rtmp://live.app-host.example:1935/app/" + channelId + "?user_id=" + userId + "&stream_key=" + streamKey;
    }

    public static String hlsUrl(String channelId) {
        return "https://live.app-host.example/hls/" + channelId + ".m3u8";
    }

}
