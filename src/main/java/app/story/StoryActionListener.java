/*
 * Callback contract through which a story screen tells its host about caption, position, closing,
 * user selection, ad clicks, updates, deletion and refresh requests.
 */
package app.story;

import com.daltetec.sestyc.Objects.StoryAd;
import com.daltetec.sestyc.Objects.StoryData;

public interface StoryActionListener {

    void onCaptionChanged(String caption);

    void onPositionChanged(int position);

    void onStoryClosed();

    void onUserSelected(String userId);

    void onAdClicked(StoryAd storyAd);

    void onStoryUpdated(StoryData story, String storyId, String state);

    void onStoryDeleted();

    void onRefresh();
}
