/*
 * Orders and edits the list of story entries shown in the story strip. orderStories first runs
 * sortStories, which moves out the entries that are not type 101 and sorts the user stories by the
 * numeric id of their last item. It then groups the result into other entries, the signed-in
 * user's unseen stories, live entries of type 102, others' unseen stories and seen stories.
 * sortStories empties the list it is given, so the lists passed to orderStories and addStoryToList
 * end up empty and only the returned list holds the entries.
 */
package app.story;

import android.content.Context;

import app.util.UserPrefs;

import com.daltetec.sestyc.Objects.StoryAd;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;

import java.util.ArrayList;

public class StoryListUtils {

    /**
     * Non-101 entries are removed first, walking backwards so that removals do not shift indices
     * still to be visited; this also collects them in reverse order. The 101 entries are then
     * moved out one at a time by repeatedly selecting the highest parsed id.
     */
    private static ArrayList<StoryData> sortStories(ArrayList<StoryData> storyData) {
        try {
            ArrayList<StoryData> completedStory = new ArrayList<>();
            ArrayList<StoryData> adStories = new ArrayList<>();
            ArrayList<StoryData> storiesTemp = new ArrayList<>();

            int i;
            for (i = storyData.size() - 1; i >= 0; i--) {
                if (storyData.get(i).getType() != 101) {
                    adStories.add(storyData.get(i));
                    storyData.remove(i);
                }
            }

            while (storyData.size() > 0) {
                int lastHighestIndex = 0, lastHighestStoryId = 0;
                for (i = 0; i < storyData.size(); i++) {
                    // A best id of 0 means there is no candidate yet, so an entry whose id parses
                    // to 0 is replaced by the next entry. On ties the earlier entry wins, because
                    // only a strictly higher id takes over. Ids parsing to 7, 3 and 9 come out as
                    // 9, 7, 3.
                    if (lastHighestStoryId == 0) {
                        lastHighestStoryId = parseStoryId(lastStoryId(storyData.get(i)));
                        lastHighestIndex = i;
                    } else {
                        int currentStoryId = parseStoryId(lastStoryId(storyData.get(i)));

                        //find highest storyId
                        if (currentStoryId > lastHighestStoryId) {
                            lastHighestIndex = i;
                            lastHighestStoryId = currentStoryId;
                        }
                    }
                }

                storiesTemp.add(storyData.get(lastHighestIndex));
                storyData.remove(lastHighestIndex);
            }

            // The result is the non-101 entries in reverse order, followed by the user stories
            // from highest to lowest id.
            completedStory.addAll(adStories);
            completedStory.addAll(storiesTemp);

            return completedStory;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storyData;
    }

    /**
     * If an exception occurs after sorting, such as a null user id, the sorted list is returned
     * without the grouping.
     */
    public static ArrayList<StoryData> orderStories(Context context, ArrayList<StoryData> stories) {
        try {
            //sorting the stories
            stories = sortStories(stories);

            ArrayList<StoryData> unseenMyStories = new ArrayList<>();
            ArrayList<StoryData> videoStories = new ArrayList<>();
            ArrayList<StoryData> orderedStories = new ArrayList<>();
            ArrayList<StoryData> unseenStories = new ArrayList<>();
            ArrayList<StoryData> seenStories = new ArrayList<>();

            for (int i = 0; i < stories.size(); i++) {
                StoryData story = stories.get(i);
                if (story.getType() == 101) {
                    if (hasUnseenStory(story)) {
                        if (story.getUserId().equals(UserPrefs.getStoredUserId(context))) {
                            unseenMyStories.add(story);
                        } else {
                            unseenStories.add(story);
                        }
                    } else {
                        seenStories.add(story);
                    }

                } else if (story.getType() == 102) {
                    videoStories.add(story);
                } else {
                    // Entries that are neither 101 nor 102, such as types 0 or 103, go first and
                    // keep their sorted order.
                    orderedStories.add(story);
                }
            }

            // The user's own seen stories land with everyone else's seen stories. Only the
            // signed-in user's unseen stories are placed ahead of the live entries.
            orderedStories.addAll(unseenMyStories);
            orderedStories.addAll(videoStories);
            orderedStories.addAll(unseenStories);
            orderedStories.addAll(seenStories);


            return orderedStories;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stories;
    }

    /**
     * Any unviewed item counts as unseen, and an exception also counts as unseen.
     */
    private static boolean hasUnseenStory(StoryData story) {
        try {
            ArrayList<StoryList> storyLists = story.getStoryList();

            for (int i = 0; i < storyLists.size(); i++) {
                if (!storyLists.get(i).isViewed()) return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * An empty or null item list yields an empty id, which parseStoryId turns into 0 because
     * substring(5) throws.
     */
    private static String lastStoryId(StoryData story) {
        try {

            StoryList storyList = story.getStoryList().get(story.getStoryList().size() - 1);

            return storyList.getStoryId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Parses the characters from index 5 onward as an integer, so an id with 42 after its first
     * five characters gives 42. Anything shorter or non-numeric gives 0.
     */
    private static int parseStoryId(String missingId) {

        try {
            return Integer.parseInt(missingId.substring(5));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static ArrayList<StoryData> addStoryToList(Context context, ArrayList<StoryData> currentList, StoryList newStory) {
        UserPrefs session = new UserPrefs(context);

        boolean added = false;

        // The loop does not stop at the first match, so every type 101 entry owned by the stored
        // user id gets the new item.
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getType() == 101 && currentList.get(i).getUserId().equals(UserPrefs.getStoredUserId(context))) {
                currentList.get(i).getStoryList().add(newStory);
                added = true;
            }
        }

        if (!added) {
            //story of current session account did'nt exist, create one
            ArrayList<StoryList> storyList = new ArrayList<>();
            storyList.add(newStory);

            // Builds a new entry for the signed-in user from the session. It is given type 101 so
            // orderStories groups it with the user stories.
            StoryData story = new StoryData();
            story.setUserId(session.getUserId());
            story.setDisplayName(session.getDisplayName());
            story.setUserName(session.getUsername());
            story.setDisplayPicture(session.getDisplayPicture());
            story.setStoryList(storyList);
            story.setType(101);

            currentList.add(story);
        }

        // sortStories leaves currentList empty, so callers must use the returned copy.
        return new ArrayList<>(orderStories(context, currentList));
    }

    /**
     * One ad follows each entry whose index is at or above the threshold, for as long as ads
     * remain. Ads are taken from the front of the given list, which loses them. With four entries,
     * threshold 1 and two ads, the result is S0, S1, A0, S2, A1, S3; with a threshold past the
     * end, no ad is added.
     */
    public static ArrayList<StoryData> insertAds(ArrayList<StoryData> currentList, ArrayList<StoryAd> ads, int insertAtPositionGreaterThan) {
        ArrayList<StoryData> insertedStories = new ArrayList<>();
        for (int i = 0; i < currentList.size(); i++) {
            insertedStories.add(currentList.get(i));
            if (i >= insertAtPositionGreaterThan && ads.size() > 0) {
                insertedStories.add(new StoryData(ads.get(0)));
                ads.remove(0);
            }
        }

        return insertedStories;
    }
}
